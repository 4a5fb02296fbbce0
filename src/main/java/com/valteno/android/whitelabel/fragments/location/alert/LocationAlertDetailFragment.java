/*
 * Shows one alert for one location: its title, expiry and body text, a map fixed on the location
 * with a marker and an overlay built from the alert's code, a share button that saves a
 * screenshot, an optional audio toggle and an optional store preview. The alert and location
 * arrive in the fragment arguments and are read in onCreate, which also registers an update
 * listener on the alert. The text views are filled only when that listener fires, through
 * refreshViews. The setup steps in onActivityCreated need the inflated view, and the map pieces
 * wait for the asynchronous onMapReady. The MapView gets the host's lifecycle calls forwarded from
 * the matching fragment callbacks.
 */
package com.valteno.android.whitelabel.fragments.location.alert;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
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
import com.google.android.gms.maps.model.MarkerOptions;
import com.valteno.android.application.gui.WDTImageToggleButton;
import com.valteno.android.application.gui.WDTTriStateToggleButton;
import com.valteno.android.core.dates.DateFormatter;
import com.valteno.android.googlemapslib.WDTSwarmManager;
import com.valteno.android.googlemapslib.WDTSwarmOverlay;
import com.valteno.android.location.WDTLocation;
import com.valteno.android.location.feeds.datamodel.locationalert.WDTAlert;
import com.valteno.android.media.audio.AudioPlayer;
import com.valteno.android.media.audio.WDTAudioPlaybackService;
import com.valteno.android.utils.AppResources;
import com.valteno.android.utils.AppUtils;
import com.valteno.android.utils.ImageUtils;
import com.valteno.android.utils.IntentUtils;
import com.valteno.android.utils.StringUtils;
import com.valteno.android.whitelabel.managers.FeatureManager;
import com.valteno.android.whitelabel.store.WDTStorePreviewView;
import com.valteno.android.whitelabel.store.WHTStoreActivity;

import unnamed.MapUtils;

/**
 * Shows alert details
 */
public class LocationAlertDetailFragment extends Fragment {

    // - Audio playback status receiver

    private AudioPlaybackReceiver audioReceiver;

    // - Data

    /** The location to show. */
    private WDTLocation location;
    /** The alert data to show. */
    private WDTAlert alert;

    // - Map View

    private MapView mapView;
    /**
     * Null until onMapReady runs, so loadSwarmOverlay and captureMapScreenshot do nothing before
     * then.
     */
    private GoogleMap googleMap;
    /**
     * The overlay currently on the map, or null; loadSwarmOverlay replaces it and onPause clears
     * it.
     */
    private WDTSwarmOverlay swarmOverlay;

    private WDTTriStateToggleButton audioToggle;
    /**
     * Kept from the last play call so that unchecking the toggle stops playback under the same
     * key.
     */
    private String audioKey;
    private TextView titleView;
    private TextView expiryView;
    private TextView bodyView;

    /**
     * Use this factory method to create a new instance of this fragment using the provided parameters.
     * @return A new instance of fragment LocationAlertDetailFragment, or null if no location is given.
     */
    public static LocationAlertDetailFragment newInstance(WDTAlert alert, WDTLocation location) {
        // Returns null when location is null; alert may still be null. The data goes in the
        // arguments, so a fragment that the system recreates gets it back in onCreate.
        LocationAlertDetailFragment retVal = null;
        if (location != null) {
            retVal = new LocationAlertDetailFragment();
            Bundle args = new Bundle();
            args.putParcelable("alert", alert);
            args.putParcelable("location", location);
            retVal.setArguments(args);
        }

        return retVal;
    }

    public LocationAlertDetailFragment() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the arguments that newInstance sets. The listener is registered here before any
        // view exists, which is why refreshViews checks getView().
        setAlertData(getArguments().getParcelable("alert"), getArguments().getParcelable("location"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_locationalert_detail, container, false /*attachToRoot*/);

        // Views
        titleView = (TextView) view.findViewById(R.id.alertTitle);
        expiryView = (TextView) view.findViewById(R.id.alertExpiry);
        bodyView = (TextView) view.findViewById(R.id.alertBody);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Each setup call here uses getView(), which exists only after onCreateView has returned.
        setupShareButton();
        setupStorePreview();
        setupAudioToggle();
        initMap(savedInstanceState);
        audioReceiver = new AudioPlaybackReceiver();

        // The map is usually not ready yet, so this call only removes an old overlay; onMapReady
        // calls it again once googleMap is set.
        loadSwarmOverlay();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Passes the map's state along so that mapView.onCreate in initMap can restore it when the
        // fragment is recreated.
        mapView.onSaveInstanceState(outState);
    }

    // - Access

    private void setAlertData(WDTAlert alert, WDTLocation location) {
        this.alert = alert;
        this.location = location;

        registerAlertListener();
    }

    // - Select store preview view

    private void setupStorePreview() {
        WDTStorePreviewView preview = (WDTStorePreviewView) getView().findViewById(R.id.storePreview);

        // When every alert is available the preview is hidden and its buy button loses its
        // listener; otherwise the buy button opens the store.
        if (FeatureManager.getInstance().isAllAlerts()) {
            preview.setBuyButtonOnClickListener(null);
            preview.setVisibility(View.GONE);
        } else {
            preview.setVisibility(View.VISIBLE);
            preview.setBuyButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openStore();
                }

            });
        }
    }

    // - Map

    private void initMap(Bundle savedInstanceState) {
        mapView = (MapView) getView().findViewById(R.id.mapView);
        // A MapView must receive lifecycle calls from its host; onResume, onPause, onLowMemory and
        // onDestroy below pass them on.
        mapView.onCreate(savedInstanceState);

        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                LocationAlertDetailFragment.this.googleMap = googleMap;
                // The swarm manager is bound to this map before any overlay is created, because
                // createAlertOverlay is called only after this point.
                WDTSwarmManager.getInstance().init(LocationAlertDetailFragment.this.getContext(), googleMap, null);

                MapsInitializer.initialize(getActivity());

                // Both the camera move and the marker use the googleMap field set above, so they
                // must come after the assignment.
                moveCameraToLocation();
                addLocationMarker();

                loadSwarmOverlay();

                UiSettings uiSettings = LocationAlertDetailFragment.this.googleMap.getUiSettings();
                // All gestures and controls are turned off, so the map is a fixed view of the
                // location at the zoom set in moveCameraToLocation.
                uiSettings.setScrollGesturesEnabled(false);
                uiSettings.setZoomControlsEnabled(false);
                uiSettings.setZoomGesturesEnabled(false);
                uiSettings.setRotateGesturesEnabled(false);
                uiSettings.setMapToolbarEnabled(false);
            }
        });
    }

    private void moveCameraToLocation() {
        final LatLng location = MapUtils.getLocation(LocationAlertDetailFragment.this.location);

        // Move camera to the location.
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(location)
                .zoom(8.0f)
                .build();
        // Zoom 8 is fixed and does not depend on the alert's area.
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    private void addLocationMarker() {
        final LatLng location = MapUtils.getLocation(LocationAlertDetailFragment.this.location);
        final String title = LocationAlertDetailFragment.this.location.getName();

        // The marker's info title is the location's name.
        googleMap.addMarker(new MarkerOptions()
                .position(location)
                .title(title));
    }

    private void loadSwarmOverlay() {

        // Without an alert code nothing happens, and any existing overlay stays in place.
        if (alert != null && alert.getCode() != null) {

            // Cleanup previous
            removeSwarmOverlay();

            // Without a map only the cleanup runs, and no new overlay is made.
            if (googleMap != null) {
                String radarLayerType = getContext().getString(R.string.radarBaseLayer);
                swarmOverlay = WDTSwarmManager.getInstance().createAlertOverlay(alert.getCode(), radarLayerType);
            }
        }
    }

    private void removeSwarmOverlay() {
        if (swarmOverlay != null) {
            // The field is nulled after clearing so that a second call skips the clear.
            swarmOverlay.clear();
            swarmOverlay = null;
        }
    }

    private void captureMapScreenshot() {
        if (googleMap != null) {
            // The snapshot is taken only after the map reports that it has loaded. A tap before
            // onMapReady does nothing.
            googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    googleMap.snapshot(new GoogleMap.SnapshotReadyCallback() {
                        @Override
                        public void onSnapshotReady(Bitmap snapshot) {
                            Bitmap screenshot = ImageUtils.captureView(getView());
                            Canvas canvas = new Canvas(screenshot);
                            // The map bitmap is drawn over the view capture at the MapView's left
                            // and top offsets, so it covers the map's area in the saved image.
                            canvas.drawBitmap(snapshot, mapView.getLeft(), mapView.getTop(), new Paint());

                            String screenshotTitle = "Alert";
                            // The title falls back to "Alert" unless both the expiration and the
                            // title exist; otherwise it reads "<title> for <location name> until
                            // <expiration>", with the time zone included in the date.
                            if (alert.getExpiration() != null && alert.getTitle() != null) {
                                DateFormatter expirationFormatter = new DateFormatter("M/d/yyyy h:mm a z");
                                String expirationDateText = expirationFormatter.format(alert.getExpiration());
                                screenshotTitle = String.format("%s for %s until %s",
                                        alert.getTitle(),
                                        location.getName(),
                                        expirationDateText);
                            }
                            String screenshotLabel = String.format("%s screenshot", AppUtils.getAppLabel());
                            ImageUtils.saveScreenshot(getActivity(), screenshot, screenshotLabel, screenshotTitle);

                            // The map snapshot is no longer needed once it has been drawn onto the
                            // capture. The composed screenshot is handed to saveScreenshot and is
                            // not recycled here.
                            snapshot.recycle();
                        }
                    });
                }
            });
        }
    }

    // - Store

    private void openStore() {
        // REORDER_TO_FRONT brings an existing store activity forward instead of starting a second
        // one.
        IntentUtils.startActivity(getActivity(), WHTStoreActivity.class, null, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    }

    private void setupShareButton() {
        View shareButton = getView().findViewById(R.id.shareButton);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                captureMapScreenshot();
            }
        });
    }

    private void setupAudioToggle() {
        boolean audioEnabled = FeatureManager.getInstance().isAlertAudio();
        audioToggle = (WDTTriStateToggleButton) getView().findViewById(R.id.playAlertAudio);
        // When the audio feature is off, the toggle is hidden and gets no checked listener.
        audioToggle.setVisibility(audioEnabled ? View.VISIBLE : View.GONE);

        if (audioEnabled) {
            audioToggle.setOnCheckedChangeListener(new WDTImageToggleButton.CheckedChangeListener() {
                @Override
                public void onCheckedChanged(WDTImageToggleButton buttonView, boolean isChecked) {
                    onAudioToggled(buttonView, isChecked);
                }
            });
        } else {
            audioToggle.setOnClickListener(null);
        }
    }

    /**
     * Checking the toggle plays the alert's audio text, and only if it has text; unchecking stops
     * the key from the last play. Nothing happens when alert is null.
     */
    private void onAudioToggled(WDTImageToggleButton buttonView, boolean isChecked) {
        if (alert != null) {
            if (isChecked) {
                String audioUrl = alert.getAudioText();
                if (StringUtils.hasText(audioUrl)) {
                    // The key joins the code and the id with an underscore, for example code "ABC"
                    // and id "7" give "ABC_7".
                    audioKey = String.format("%s_%s", alert.getCode(), alert.getId());

                    AudioPlayer.getInstance().play(audioUrl, audioKey, new AudioPlayer.AudioPlaybackListener() {
                        @Override
                        public void onComplete(String token) {
                            // When playback finishes, the toggle's pressed state is cleared. Its
                            // visual state is otherwise set by the broadcast receiver.
                            audioToggle.setPressed(false);
                        }
                    });
                }
            } else {
                AudioPlayer.getInstance().stop(audioKey);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The overlay is dropped while paused and rebuilt by loadSwarmOverlay in onResume.
        removeSwarmOverlay();
        mapView.onPause();
        // Matches the register call in onResume, so the receiver is active only while the fragment
        // is resumed.
        audioReceiver.unregister();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onResume() {
        super.onResume();

        mapView.onResume();
        audioReceiver.register();
        // The alert listener is registered again on each resume, alongside the one set in
        // onCreate.
        registerAlertListener();
        loadSwarmOverlay();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    // - Alert (listener)

    private void registerAlertListener() {
        // Without an alert no listener is set, so refreshViews never runs and the text views keep
        // their layout defaults.
        if (alert == null) {
            return;
        }
        alert.setUpdateListener(new WDTAlert.AlertUpdateListener() {
            @Override
            public void onAlertUpdated(WDTAlert alert) {
                onAlertChanged();
            }

        });
    }

    private void onAlertChanged() {
        refreshViews();
    }

    /**
     * Refresh data driven views.
     */
    private void refreshViews() {
        // The fragment view may not exist yet.
        View fragmentView = getView();

        // Display text
        if (alert != null && fragmentView != null) {
            // Use default alert body if not defined
            String alertContent = alert.getDetailText();
            if (alertContent == null) {
                // A missing detail text is replaced by a string resource, while a missing title
                // becomes an empty string.
                alertContent = getContext().getString(R.string.getAlertDetailText);
            }

            String titleText = alert.getTitle();
            if (titleText == null) {
                titleText = "";
            }

            DateFormatter expirationFormatter = new DateFormatter("M/d/yy h:mm a");
            // The expiry is shown as "until " followed by the short M/d/yy h:mm a pattern, with no
            // time zone, unlike the screenshot title.
            String expiryText = String.format("until %s", expirationFormatter.format(alert.getExpiration()));
            titleView.setText(titleText);
            expiryView.setText(expiryText);
            bodyView.setText(alertContent);
            // Accessibility services read the audio text for the body instead of the displayed
            // detail text.
            bodyView.setContentDescription(alert.getAudioText());

            // Also set the title label if the layout has one.
            TextView activityTitleTv = (TextView) fragmentView.findViewById(R.id.title);
            // Only some layouts contain a view with this id, so the title is copied there only
            // when one is found.
            if (activityTitleTv != null) {
                activityTitleTv.setText(titleText);
            }
        }
    }

    // ------
    // Audio
    // ------

    class AudioPlaybackReceiver extends BroadcastReceiver {

        public AudioPlaybackReceiver() {

        }

        /**
         * Listens for status and track-changed broadcasts through LocalBroadcastManager on the
         * application context; if AppResources has no context, nothing is registered.
         */
        public void register() {
            IntentFilter audioFilter = new IntentFilter(WDTAudioPlaybackService.ACTION_STATUS);
            audioFilter.addAction(WDTAudioPlaybackService.ACTION_TRACK_CHANGED);
            Context context = AppResources.getContext();
            if (context != null) {
                LocalBroadcastManager.getInstance(context).registerReceiver(this, audioFilter);
            }
        }

        public void unregister() {
            Context context = AppResources.getContext();
            if (context != null) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Only the two actions in the filter reach here; any other action is ignored.
            if (action.equals(WDTAudioPlaybackService.ACTION_STATUS)) {
                handleStatus(intent);
            } else if (action.equals(WDTAudioPlaybackService.ACTION_TRACK_CHANGED)) {
                onTrackChanged(intent);
            }
        }

        private void handleStatus(Intent intent) {
            // The state defaults to 1, shown as stopped, when there is no intent or no "data"
            // extra; 0 shows playing, and any other value leaves the toggle unchanged.
            int state = 1;
            if (intent != null) {
                state = intent.getIntExtra("data", 1);
            }

            switch (state) {
                case 0:
                    audioToggle.showPlaying();
                    break;

                case 1:
                    audioToggle.showStopped();
                    break;

                default:
                    break;
            }
        }

        private void onTrackChanged(Intent intent) {

        }
    }
}
