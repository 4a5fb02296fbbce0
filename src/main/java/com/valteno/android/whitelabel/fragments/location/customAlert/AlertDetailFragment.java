/*
 * Shows one custom alert: its title, expiry and body text, a Google map framed on the alert's
 * bounding box with a location marker, a radar overlay and alert polygons, plus share, audio and
 * store-preview controls. The host passes the alert and location through newInstance. Views are
 * bound in onCreateView, and onActivityCreated wires the buttons and starts the asynchronous map
 * setup; most map work waits for onMapReady to set the map field. Lifecycle callbacks forward to
 * the MapView, keep the playback receiver registered only while resumed, and redraw the text and
 * radar overlay on each resume.
 */
package com.valteno.android.whitelabel.fragments.location.customAlert;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cbcnm.iapp.sld.android.wral.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.valteno.android.application.gui.WDTImageToggleButton;
import com.valteno.android.application.gui.WDTTriStateToggleButton;
import com.valteno.android.core.dates.DateFormatter;
import com.valteno.android.googlemapslib.WDTSwarmManager;
import com.valteno.android.googlemapslib.WDTSwarmOverlay;
import com.valteno.android.location.WDTLocation;
import com.valteno.android.location.feeds.datamodel.locationalert.WDTCustomAlert;
import com.valteno.android.media.audio.AudioPlayer;
import com.valteno.android.media.audio.WDTAudioPlaybackService;
import com.valteno.android.utils.AppResources;
import com.valteno.android.utils.AppUtils;
import com.valteno.android.utils.ColorUtils;
import com.valteno.android.utils.ImageUtils;
import com.valteno.android.utils.LogUtils;
import com.valteno.android.utils.StringUtils;
import com.valteno.android.whitelabel.managers.SettingsManager;
import com.valteno.android.whitelabel.managers.FeatureManager;
import com.valteno.android.whitelabel.store.WDTStorePreviewView;
import com.valteno.android.whitelabel.store.WHTStoreFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.AlertMapFactory;
import unnamed.AlertRepository;
import unnamed.EventAlert;
import unnamed.MapUtils;

public class AlertDetailFragment extends Fragment {
    /**
     * Set only through setAlertAndLocation, and either may be null; the camera, marker, text and
     * audio paths check for that before use.
     */
    protected WDTLocation location;
    protected WDTCustomAlert alert;

    protected MapView mapView;
    /**
     * Null until onMapReady runs; showRadarOverlay and shareSnapshot test it before touching the
     * map.
     */
    protected GoogleMap map;
    /**
     * The radar overlay currently shown. hideRadarOverlay clears it and nulls the field, and
     * showRadarOverlay always hides before creating a new one.
     */
    protected WDTSwarmOverlay swarmOverlay;

    private WDTTriStateToggleButton audioToggle;
    /**
     * Created in onActivityCreated, registered in onResume and unregistered in onPause, so
     * broadcasts reach it only while the fragment is resumed.
     */
    private AudioPlaybackReceiver playbackReceiver;
    /**
     * Key of the clip last started here, kept so that a later uncheck stops that same clip.
     */
    private String audioKey;

    //Alert display fields
    private TextView titleView;
    private TextView expiryView;
    private TextView bodyView;

    private String contentDescription = "";

    /**
     * Handles to what addAlertOverlays placed on the map, kept so clearOverlays can remove them
     * before the next batch is drawn.
     */
    private List<Polygon> polygons;
    private List<Marker> markers;
    private HashMap<Marker, EventAlert> markerAlerts;

    /**
     * Divided by 255f before use, which gives the 0 to 1 alpha fraction that ColorUtils.withAlpha
     * receives.
     */
    private static final int FILL_ALPHA = 102; //40%
    /**
     * The alert and location are stored in fields only; nothing is written to the fragment
     * arguments.
     */
    public static AlertDetailFragment newInstance(WDTCustomAlert alert, WDTLocation location) {
        AlertDetailFragment f = new AlertDetailFragment();

        f.setAlertAndLocation(alert, location);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_locationalert_detail, container, false);

        // Cached for showContent, which skips every text update while titleView is null.
        titleView = (TextView)view.findViewById(R.id.alertTitle);
        expiryView = (TextView)view.findViewById(R.id.alertExpiry);
        bodyView = (TextView)view.findViewById(R.id.alertBody);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Each setup step looks up its views through getView, so these calls rely on onCreateView
        // having returned a view.
        setupShareButton();
        setupStorePreview();
        setupAudioToggle();
        // initMap only requests the map, and the map field stays null until the async callback
        // runs. The showRadarOverlay call below can therefore only clear an earlier overlay when
        // the map is not ready yet.
        initMap(savedInstanceState);

        // Created here so that onResume, which runs later, can register it.
        playbackReceiver = new AudioPlaybackReceiver();

        showRadarOverlay();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // MapView keeps its own state in this bundle, and initMap hands the same bundle back to
        // mapView.onCreate.
        mapView.onSaveInstanceState(outState);
    }

    protected void setAlertAndLocation(WDTCustomAlert alert, WDTLocation location) {
        this.alert = alert;
        this.location = location;
    }

    private void setupStorePreview() {
        WDTStorePreviewView preview = (WDTStorePreviewView)getView().findViewById(R.id.storePreview);

        FeatureManager featureManager = FeatureManager.getInstance();

        // When FeatureManager reports isAllAlerts, the store preview is hidden and its buy button
        // is detached; otherwise the button opens the store screen.
        if (featureManager.isAllAlerts()) {
            preview.setBuyButtonOnClickListener(null);
            preview.setVisibility(View.GONE);

        } else {
            preview.setVisibility(View.VISIBLE);

            preview.setBuyButtonOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AlertDetailFragment.this.openStore();
                }
            });
        }
    }

    private void initMap(Bundle savedInstanceState) {
        mapView = (MapView)getView().findViewById(R.id.mapView);

        //Google Maps requires onCreate to be called to initialize the map.
        //This MUST be called for the map to work!
        mapView.onCreate(savedInstanceState);

        //Initialize the map
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // The field must be set first, because positionCamera, addLocationMarker and
                // showRadarOverlay read the field rather than the callback parameter.
                map = googleMap;

                //Create and initialize swarm manager
                WDTSwarmManager.getInstance().init(AlertDetailFragment.this.getContext(), googleMap, null);

                //Notify Google Maps that it's being displayed within this activity
                MapsInitializer.initialize(getActivity());

                //Position the camera (bounds fitting)
                positionCamera();
                //Add location marker
                addLocationMarker();
                //Show radar overlay if a radarId is present in the alert
                showRadarOverlay();

                // Polygon alerts load asynchronously and are drawn later, through a weak reference
                // to this map.
                addAlertOverlays();

                //Set some basic map settings
                UiSettings uiSettings = map.getUiSettings();

                //Don't allow rotation
                uiSettings.setRotateGesturesEnabled(false);

                // Hides the map toolbar that Google Maps otherwise shows when a marker is tapped.
                uiSettings.setMapToolbarEnabled(false);
            }
        });
    }

    /**
     * Centers on the alert's bounding-box center when those bounds are valid, otherwise on the
     * location, and otherwise on fixed fallback coordinates, always at zoom 8 before any bounds
     * fit.
     */
    private void positionCamera() {
        //Choose the center of the alert (if available) or fallback to the center location
        LatLng center = location != null ? MapUtils.getLocation(location) : new LatLng(35.00, -98.60);

        if (alert != null) {
            //We have an alert. Choose the bounds center over center location
            LatLngBounds bounds = MapUtils.boxToBounds(alert.getBoundingBox());

            if (MapUtils.isValidBounds(bounds)) {
                center = bounds.getCenter();

                // The bounds fit is deferred to the first camera-idle event, after the map has
                // been laid out, because newLatLngBounds without explicit dimensions needs the
                // map's size. The 10 is padding in pixels.
                map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                    @Override
                    public void onCameraIdle() {
                        map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));
                        //Only fit the bounds once
                        map.setOnCameraIdleListener(null);
                    }
                });
            }
        }

        CameraPosition position = new CameraPosition.Builder()
                .target(center).zoom(8.0f).build();

        map.moveCamera(CameraUpdateFactory.newCameraPosition(position));
    }

    private void addLocationMarker() {
        if (location != null) {
            LatLng locationCenter = MapUtils.getLocation(location);
            //Get the location desc
            String desc = location.getName();

            // The marker's title, shown in its info window, is the location name.
            map.addMarker(new MarkerOptions().position(locationCenter).title(desc));
        }
    }

    protected void showRadarOverlay() {
        // Only alerts with a radar id get an overlay. Any existing overlay is removed first even
        // when the map is still null, so a call before onMapReady simply clears.
        if (alert != null && alert.getRadarId() != null) {
            hideRadarOverlay();
            if (map != null) {
                String mapLayerName = getContext().getString(R.string.radarBaseLayer);
                // The overlay uses the radar base layer named in the string resources; onMapReady
                // initializes WDTSwarmManager with the map before it calls this.
                swarmOverlay = WDTSwarmManager.getInstance().createAlertOverlay(alert.getRadarId(), mapLayerName);
            }
        }
    }

    protected void hideRadarOverlay() {
        if (swarmOverlay != null) {
            swarmOverlay.clear();
            swarmOverlay = null;
        }
    }

    /**
     * Builds a share image. Once the map has loaded, it snapshots the map, captures the fragment's
     * view, paints the map bitmap over it at the MapView's left and top offsets, and hands the
     * result to ImageUtils.saveScreenshot. It does nothing while the map is not ready.
     */
    private void shareSnapshot() {

        //Get a snapshot of the map for sharing in a social post
        if (map != null) {

            map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    map.snapshot(new GoogleMap.SnapshotReadyCallback() {
                        @Override
                        public void onSnapshotReady(Bitmap mapBitmap) {
                            //Get the current view bitmap
                            Bitmap screenShot = ImageUtils.captureView(getView());

                            //Create a canvas and draw the map bitmap onto the view bitmap (at the mapView coords)
                            Canvas combinedImage = new Canvas(screenShot);
                            Paint paint = new Paint();

                            combinedImage.drawBitmap(mapBitmap, mapView.getLeft(), mapView.getTop(), paint);

                            String title = "Alert";
                            //Only add alert expiry info if included
                            if (alert.getExpiration() != null && alert.getEventType() != null) {
                                DateFormatter df = new DateFormatter("M/d/yyyy h:mm a z");
                                String expiry = df.format(alert.getExpiration());

                                if (location != null) {
                                    title = String.format("%s for %s until %s", alert.getEventType(), location.getName(), expiry);

                                } else {
                                    title = String.format("%s until %s", alert.getEventType(), expiry);
                                }
                            }

                            // The subject is the app label followed by the word screenshot.
                            String emailSubject = String.format("%s screenshot", AppUtils.getAppLabel());

                            ImageUtils.saveScreenshot(getActivity(), screenShot, emailSubject, title);

                            //Free memory used by the map bitmap
                            mapBitmap.recycle();
                        }
                    });
                }
            });
        }
    }
    
    /**
     * Adds the store fragment over the activity's full-screen layout and hides this one instead of
     * replacing it, so this fragment and its map stay alive. The back-stack entry lets Back remove
     * the store and show this fragment again, and the last two animations play for that reverse
     * move.
     */
    private void openStore() {
        //Display the storefront screen
        WHTStoreFragment f = new WHTStoreFragment();

        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

        ft.setCustomAnimations(R.anim.transition_from_right, R.anim.transition_to_left, R.anim.transition_to_right, R.anim.transition_from_left);

        ft.add(R.id.fullScreenLayout, f);
        ft.hide(this);

        ft.addToBackStack(null);

        ft.commit();
    }

    private void setupShareButton() {
        // Taps call shareSnapshot, which does nothing until the map is ready.
        View shareButton = getView().findViewById(R.id.shareButton);

        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDetailFragment.this.shareSnapshot();
            }
        });
    }

    private void setupAudioToggle() {
        // When FeatureManager turns alert audio off, the toggle is hidden and its click listener
        // is removed.
        boolean enabledAudio = FeatureManager.getInstance().isAlertAudio();
        int visibility = enabledAudio ? View.VISIBLE : View.GONE;

        audioToggle = (WDTTriStateToggleButton)getView().findViewById(R.id.playAlertAudio);

        audioToggle.setVisibility(visibility);

        if (enabledAudio) {

            audioToggle.setOnCheckedChangeListener(new WDTImageToggleButton.CheckedChangeListener() {

                @Override
                public void onCheckedChanged(WDTImageToggleButton button, boolean checked) {

                    AlertDetailFragment.this.toggleAudio(button, checked);
                }
            });
        } else {
            //Prevent interactions with the play button
            audioToggle.setOnClickListener(null);
        }
    }

    /**
     * Playback is keyed by audioKey: checking builds the key from the radar id and alert id and
     * plays the URL, and unchecking stops that key. With no alert nothing happens. A check on an
     * alert whose audio URL has no text plays nothing and leaves audioKey unchanged.
     */
    private void toggleAudio(WDTImageToggleButton button, boolean pressed) {
        if (alert != null) {
            //Toggle has been checked
            if (pressed) {
                //Get the audio media Url to play
                String audioUrl = alert.getAudioUrl();

                //Ensure we have audio to play
                if (StringUtils.hasText(audioUrl)) {

                    //Configure a unique audio key for this alert
                    audioKey = String.format("%s_%s", alert.getRadarId(), alert.getAlertId());

                    //Play the audio, and add a listener to restore the UI when playback is complete.
                    AudioPlayer.getInstance().play(audioUrl, audioKey, new AudioPlayer.AudioPlaybackListener() {
                        @Override
                        public void onComplete(String audioId) {
                            //Set button pressed state to false
                            audioToggle.setPressed(false);
                        }
                    });
                }

            } else {
                //Stop the audio (if playing) by referencing the audioId used to play this audio clip
                AudioPlayer.getInstance().stop(audioKey);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The radar overlay is dropped on pause and rebuilt in onResume, so it is not kept while
        // the fragment is off screen.
        hideRadarOverlay();

        mapView.onPause();

        playbackReceiver.unregister();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        mapView.onLowMemory();
    }

    @Override
    public void onResume() {
        super.onResume();

        // MapView must receive the host's resume, pause, low-memory, destroy and save-state
        // callbacks, which this class forwards.
        mapView.onResume();

        playbackReceiver.register();

        // The text is redrawn on each resume, which also fetches the text again for alerts without
        // an audio URL.
        refreshContent();

        // Before onMapReady this only clears; after it, the overlay removed in onPause comes back.
        showRadarOverlay();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mapView.onDestroy();
    }

    private void refreshContent() {
        updateDescription();
    }

    private void addAlertOverlays() {
        // Runs only when polygon alerts are enabled. The callback holds the map weakly, so results
        // that arrive after the map is gone are dropped.
        if (FeatureManager.getInstance().isPolygonAlerts()) {
            LogUtils.debug("Map: Update Ops Overlays");
            final WeakReference<GoogleMap> mapRef = new WeakReference<GoogleMap>(map);

            // Alerts are fetched for the owner that SettingsManager returns. The callback's
            // polygons and markers parameters shadow this class's fields, hence the
            // AlertDetailFragment.this qualifiers below.
            AlertMapFactory.fetchAlertMaps(SettingsManager.getPolygonAlertOwner(), new AlertMapFactory.AlertMapsCallback() {
                @Override
                public void onAlertMapsLoaded(HashMap<PolygonOptions, EventAlert> polygons, HashMap<MarkerOptions, EventAlert> markers, ArrayList<EventAlert> eventAlerts, ArrayList<WDTCustomAlert> wdtCustomAlerts) {
                    GoogleMap map = mapRef.get();
                    if (map != null) {
                        //Clear previous polygons/markers
                        clearOverlays();

                        // The tracking lists are created on the first load and reused afterwards,
                        // after clearOverlays has emptied them.
                        if (AlertDetailFragment.this.polygons == null) {
                            AlertDetailFragment.this.polygons = new ArrayList<Polygon>();
                        }
                        if (AlertDetailFragment.this.markers == null) {
                            AlertDetailFragment.this.markers = new ArrayList<Marker>();
                        }
                        //Loop over each polygon option
                        for (PolygonOptions options : polygons.keySet()) {
                            //Check if the event maps to our current alert
                            if (alert != null && polygons.get(options).getAlertId().equals(alert.getAlertId())) {
                                //Adjust opacity of fill color
                                options.fillColor(ColorUtils.withAlpha(options.getStrokeColor(), FILL_ALPHA / 255f));
                                //Adjust stroke width of this polygon
                                options.strokeWidth(3);
                            } else {
                                // Polygons for other alerts keep the fill the factory gave them
                                // and get a 1-pixel outline. The current alert's polygon gets a
                                // translucent fill in its own stroke color and a 3-pixel outline.
                                options.strokeWidth(1);
                            }
                            //Place the polygon
                            Polygon p = map.addPolygon(options);
                            //Track the polygon
                            AlertDetailFragment.this.polygons.add(p);
                        }


                        // markerAlerts maps each placed marker back to the event alert it was
                        // built from.
                        if (AlertDetailFragment.this.markerAlerts == null) {
                            AlertDetailFragment.this.markerAlerts = new HashMap<Marker, EventAlert>();
                        }
                        //Loop over each marker
                        for (MarkerOptions options : markers.keySet()) {
                            //Add the marker to the map
                            Marker marker = map.addMarker(options);
                            //Track the marker
                            AlertDetailFragment.this.markers.add(marker);
                            //Map the marker to it's EventAlert
                            AlertDetailFragment.this.markerAlerts.put(marker, markers.get(options));
                        }
                    }
                }
            });
        }
    }

    /**
     * Removes every tracked marker and polygon from the map and empties the tracking collections,
     * so the next load starts fresh. Collections that are still null before the first load are
     * skipped.
     */
    private void clearOverlays() {
        if (markers != null) {
            for (Marker marker : markers) {
                marker.remove();
            }
            markers.clear();
        }
        if (polygons != null) {
            for (Polygon p : polygons) {
                p.remove();
            }
            polygons.clear();
        }

        if (markerAlerts != null) {
            markerAlerts.clear();
        }
    }

    protected void updateDescription() {
        if (alert == null) {
            return;
        }
        String content;

        //Include the audio link when available
        if (alert.getAudioUrl() != null) {
            // With an audio URL, the body is the description, a blank line, then the URL. Without
            // one, a fixed string resource is shown until the alert's text comes from the server
            // (the description if it can't be had).
            content = String.format("%s%s%s%s", alert.getDescription(), StringUtils.lineSeparator, StringUtils.lineSeparator, alert.getAudioUrl());
        } else {
            content = AppResources.getString(R.string.getAlertDetailText);
        }

        showContent(content);

        if (alert.getAudioUrl() == null) {
            // Each call starts a new fetch, so every resume requests the text again.
            AlertRepository.getInstance().fetchAlertText(alert, new AlertRepository.TextCallback() {
                @Override
                public void onTextReady(String text) {
                    // isAdded drops a reply that arrives after the fragment has left its activity,
                    // when its views are no longer in use.
                    if (isAdded()) {
                        showContent(text != null ? text : alert.getDescription());
                    }
                }
            });
        }
    }

    /**
     * Update the description viewer with text
     */
    protected void showContent(String htmlContent) {
        // Nothing is shown until the alert, the cached views and the content are all present; a
        // null alert title is shown as empty.
        if (alert != null && titleView != null && htmlContent != null) {
            String title = StringUtils.nullToEmpty(alert.getTitle());
            DateFormatter df = new DateFormatter("M/d/yy h:mm a");
            // The expiry line reads "until " followed by the expiration in short month/day/year
            // and hour:minute AM/PM form.
            String expires = String.format("until %s", df.format(alert.getExpiration()));

            titleView.setText(title);
            expiryView.setText(expires);
            bodyView.setText(htmlContent);
            bodyView.setContentDescription(contentDescription);

            // Linkify runs after setText, so web URLs in the body, including an appended audio
            // URL, become tappable links.
            Linkify.addLinks(bodyView, Linkify.WEB_URLS);

            //Also set the title bar text, if present
            TextView title2 = (TextView)getView().findViewById(R.id.title);
            if (title2 != null) {
                title2.setText(title);
            }
        }
    }


    /**
     * Listens on the local broadcast bus for the playback service's intents and mirrors the
     * reported state onto the audio toggle's in-transition look.
     */
    class AudioPlaybackReceiver extends BroadcastReceiver {

        public AudioPlaybackReceiver() {
        }

        public void register() {

            IntentFilter intentFilter = new IntentFilter(WDTAudioPlaybackService.ACTION_PLAYBACK_STATE);
            intentFilter.addAction(WDTAudioPlaybackService.ACTION_PLAYBACK_STATUS);

            // Registration uses the application context from AppResources. With no context it is
            // skipped, and unregister skips in the same way.
            Context c = AppResources.getContext();

            if (c != null) {
                LocalBroadcastManager.getInstance(c).registerReceiver(this, intentFilter);
            }
        }

        public void unregister() {
            Context c = AppResources.getContext();

            if (c != null) {
                LocalBroadcastManager.getInstance(c).unregisterReceiver(this);
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (action.equals(WDTAudioPlaybackService.ACTION_PLAYBACK_STATE)) {

                handleState(intent);

            } else if (action.equals(WDTAudioPlaybackService.ACTION_PLAYBACK_STATUS)) {

                handleStatusUpdate(intent);
            }
        }

        private void handleState(Intent intent) {
            // A null intent or a missing "data" extra counts as state 1. State 0 clears the
            // toggle's in-transition look, state 1 sets it, and any other value is ignored.
            int state = intent != null
                    ? intent.getIntExtra("data", 1)
                    : 1;

            switch (state) {
                case 0: {
                    audioToggle.clearInTransition();
                    break;
                }
                case 1: {
                    audioToggle.setInTransition();
                    break;
                }
            }
        }

        private void handleStatusUpdate(Intent intent) {

        }
    }
}
