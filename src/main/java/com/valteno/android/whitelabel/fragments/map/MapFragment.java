/*
 * Hosts a Google Maps view inside a fragment and layers weather imagery, lightning, storm reports,
 * social weather reports and alert polygons on top of it. Settings come from the media config and
 * saved preferences in loadMapSettings. The map is requested asynchronously once the activity
 * exists, and the map-loaded callback positions the camera, adds location markers and triggers the
 * first overlay load. Camera-idle events and two repeating timers keep overlays current, while the
 * checkbox, radio and seek bar callbacks save the user's choices and rebuild layers through
 * reloadOverlays and updateOverlays. Hiding the fragment saves the camera and overlay key and
 * drops the map reference; showing it again requests the map anew.
 */
package com.valteno.android.whitelabel.fragments.map;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cbcnm.iapp.sld.android.wral.R;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.MarkerManager;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.valteno.android.application.gui.WDTImageToggleButton;
import com.valteno.android.core.dates.WDTDate;
import com.valteno.android.googlemapslib.WDTSwarmManager;
import com.valteno.android.googlemapslib.WDTSwarmOverlay;
import com.valteno.android.googlemapslib.WDTSwarmOverlayListener;
import com.valteno.android.location.LocationManager2;
import com.valteno.android.location.WDTLocation;
import com.valteno.android.location.feeds.datamodel.locationalert.WDTCustomAlert;
import com.valteno.android.location.maps.lightning.WDTLightningController;
import com.valteno.android.utils.DateTimeUtils;
import com.valteno.android.utils.IntentUtils;
import com.valteno.android.utils.JsonUtils;
import com.valteno.android.utils.LogUtils;
import com.valteno.android.utils.AppResources;
import com.valteno.android.utils.ScreenUtils;
import com.valteno.android.whitelabel.WHTMainActivity;
import com.valteno.android.whitelabel.fragments.location.customAlert.WHTCustomAlertDetailActivity;
import com.valteno.android.whitelabel.fragments.map.controllers.WHTLightningStrikeClusterer;
import com.valteno.android.whitelabel.fragments.map.controllers.SocialWeatherUpdater;
import com.valteno.android.whitelabel.fragments.map.controllers.StormReportUpdater;
import com.valteno.android.whitelabel.fragments.media.JournalistFeedFactory;
import com.valteno.android.whitelabel.fragments.mediaViewer.MediaViewerFragment;
import com.valteno.android.whitelabel.fragments.mediaViewer.WHTMediaViewerFragment;
import com.valteno.android.whitelabel.fragments.social.WHTSocialWeatherActivity;
import com.valteno.android.whitelabel.gui.WHTHeaderBar;
import com.valteno.android.whitelabel.managers.SettingsManager;
import com.valteno.android.whitelabel.managers.FeatureManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import com.valteno.android.whitelabel.fragments.media.BaseMediaFragment;
import unnamed.AlertMapFactory;
import unnamed.EventAlert;
import com.google.gson.JsonObject;
import unnamed.LightningTiming;
import unnamed.MapUtils;
import unnamed.MediaFeedUploader;
import unnamed.MediaItem2;
import unnamed.MediaItemHolder;
import unnamed.Prefs;
import unnamed.RepeatingTask;
import unnamed.TypedMap;

/**
 * Base class responsible for loading and displaying the Google Maps SDK.  Handles all map
 * initialization as well as the weather/social/storm/ops overlays.  It uses several
 * controllers to help manage the different view layers.
 */
public abstract class MapFragment extends BaseMediaFragment implements DialogInterface.OnDismissListener, CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener,
        SeekBar.OnSeekBarChangeListener, GoogleMap.OnCameraIdleListener, GoogleMap.OnInfoWindowClickListener, WDTImageToggleButton.CheckedChangeListener, WDTSwarmOverlayListener {

    /**
     * Two minutes between weather overlay reloads driven by overlayTimer.
     */
    private final long overlayRefreshMs = DateTimeUtils.MILLIS_PER_MINUTE * 2; // Ovl reload interval
    /**
     * One minute between runs of feedTimer, which reloads the alert polygon overlays rather than
     * the feed.
     */
    private final long feedRefreshMs = DateTimeUtils.MILLIS_PER_MINUTE * 1;

    private final float initialZoom = 3.0f;
    protected GoogleMap googleMap;
    /** Shared by the map's cluster managers, so that each marker reaches the controller that drew it. */
    private MarkerManager markerManager;

    protected MapView mapView;
    protected WDTSwarmOverlay swarmOverlay;

    /**
     * Opacity applied to each new swarm overlay. It starts at 0.5 in onActivityCreated and follows
     * the seek bar, where progress p gives 1 - p/100.
     */
    protected float overlayOpacity;
    /**
     * Whether frame animation is on. The animate toggle flips it, and loadSwarmOverlay copies it
     * onto each new swarm overlay.
     */
    protected boolean animating;
    protected TextView timeStampView;
    /**
     * Base weather layer passed with overlayKey to the swarm manager. It is set from saved prefs,
     * then from config, then by the layer radio group.
     */
    protected String weatherLayer;
    protected String baseProductId;
    /**
     * Severe overlay product key. "wxopshazards" is the only value for which loadOpsOverlays draws
     * alert polygons and markers.
     */
    protected String overlayKey = "overlaynone";
    protected WDTLightningController lightningController;
    private ProgressBar animationProgressBar;
    private RepeatingTask overlayTimer;
    private RepeatingTask feedTimer;
    /**
     * Configured default region. A zero latitude or longitude makes applyInitialCamera skip it.
     */
    private double centerLat;
    private double centerLon;
    private float zoomLevel;
    private boolean allowSocialReports;
    /**
     * Position asked for by centerOnLocation before the map existed. applyInitialCamera reads it
     * when no saved or configured position applies.
     */
    private LatLng targetLatLng;
    private float targetZoom;
    /**
     * Custom alerts from the last ops load. onInfoWindowClick searches them by alert id when an
     * ops marker's info window is tapped.
     */
    private ArrayList<WDTCustomAlert> customAlerts;

    /** Social weather report controller. */
    private SocialWeatherUpdater socialWeatherController;

    /** Storm report controller. */
    private StormReportUpdater stormReportController;

    /** Uploader instance, retrieved from analytics config */
    private MediaFeedUploader journalistFeed;
    /**
     * Ops shapes currently drawn, kept so clearOpsOverlays can remove them before a reload redraws
     * them.
     */
    private List<Marker> opsMarkers;
    private List<Polygon> opsPolygons;
    /**
     * Maps each drawn ops marker to its alert, so onInfoWindowClick can tell ops markers from
     * report markers.
     */
    private HashMap<Marker, EventAlert> markerAlerts;

    /**
     * ************************************************************************
     * Base Lifecycle Methods
     * ************************************************************************
     */

    // onCreateView() is called when Fragment should create its View objects hierarchy,
    // either dynamically or by inflating a layout.
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // The saved layer is read before loadMapSettings so that the config values there can
        // override it. The configured default only applies when this is null.
        weatherLayer = LightningTiming.getSavedWeatherLayer();
        loadMapSettings();
        View view = inflater.
                inflate(loadMediaConfig(),
                        container,
                        false);

        // Both views come from the subclass layout and either may be absent, so every later use
        // checks for null.
        timeStampView = (TextView) view.findViewById(R.id.timeStamp);
        animationProgressBar = (ProgressBar) view.findViewById(R.id.animationProgress);
        return view;
    }

    /** Offset handed to the lightning controller; zero leaves it unset. */
    protected int getLightningOffset() {
        return 0;
    }

    @Override
    public String getMediaKey() {
        return "Map";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The header depends only on allowSocialReports, which loadMapSettings has already set, so
        // it can be built before the map exists.
        updateHeaderBar();

        // createMapOptions runs while googleMap is still null, so applyInitialCamera only computes
        // the starting position here and moves no camera.
        GoogleMapOptions mapOptions = createMapOptions();
        mapView = new MapView(getActivity(), mapOptions);
        // Place map below lightning overlay and tool bar buttons.
        ((ViewGroup) getView()).addView(mapView, 0);
        // MapView needs its own onCreate before getMapAsync is called in ensureMapReady. The
        // lifecycle forwarders further down keep it in step with the fragment.
        mapView.onCreate(savedInstanceState);

        animating = false;
        // Half-transparent default. loadSwarmOverlay applies this value to every overlay it
        // builds.
        overlayOpacity = 0.5f;

        // Needs getView(), which exists by now because onCreateView has returned.
        setupToolbarButtons();
        ensureMapReady();
    }

    protected void updateHeaderBar() {
        // Only the main activity has a header bar; under any other host this method does nothing.
        FragmentActivity act = getActivity();
        if (act instanceof WHTMainActivity) {
            WHTHeaderBar headerBar = ((WHTMainActivity) act).getHeaderBar();

            if (headerBar != null) {
                // This runs again each time the fragment is shown, so the header is reset before
                // the title and the optional report button are added.
                headerBar.reset();
                headerBar.setTitle(AppResources.getString(R.string.mapsTitle));

                if (allowSocialReports) {
                    // Add social weather report button to header bar
                    ImageView button = new ImageView(act);
                    button.setAdjustViewBounds(true);
                    button.setImageResource(com.valteno.android.whitelabel.R.drawable.interface_report_weather);
                    // The button is square: 35 converted to pixels by ScreenUtils for both width
                    // and height.
                    int size = (int) ScreenUtils.toPixels(35f);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                    params.rightMargin = 5;
                    button.setLayoutParams(params);
                    headerBar.addButton(button);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openSocialReports();
                        }
                    });
                }
            }
        }

    }

    public void loadMapSettings() {
        // Without a media config every field keeps its current value, including the layer read
        // from prefs in onCreateView.
        if (mediaConfig != null) {
            String defaultWeatherLayer = mediaConfig.getString("defaultBaseWeatherLayer");
            String savedWeatherLayer = LightningTiming.getSavedWeatherLayer();
            // Only fall back to the configured default when no layer was saved.
            if (defaultWeatherLayer != null && savedWeatherLayer == null) {
                weatherLayer = defaultWeatherLayer;
            }
            // A configured baseWeatherLayer wins over both the saved layer and the configured
            // default.
            String baseWeatherLayer = mediaConfig.getString("baseWeatherLayer");
            if (baseWeatherLayer != null) {
                weatherLayer = baseWeatherLayer;
            }
            baseProductId = mediaConfig.getString("defaultBaseProductIdentifier");
            // Must follow the baseProductId assignment, because getSevereOverlayProduct falls back
            // to it when no product is saved.
            overlayKey = getSevereOverlayProduct();
            allowSocialReports = mediaConfig.getBooleanOrDefault("allowSocialReports", false);

            TypedMap map = mediaConfig.getMap("defaultMapRegion");
            // A missing region gives 0,0, which applyInitialCamera treats as unset. A missing or
            // zero zoom becomes 11; for example, a region with zoomLevel 0 and latitude 35 yields
            // zoom 11.
            centerLat = map != null ? map.getDouble("latitude") : 0d;
            centerLon = map != null ? map.getDouble("longitude") : 0d;
            zoomLevel = map != null && map.getFloat("zoomLevel") != 0 ? map.getFloat("zoomLevel") : 11f;
            // Builds the cached uploader now so that hasCellJournalistFeed and updateOverlays find
            // it.
            getCellJournalistFeed();
        }
    }

    private MediaFeedUploader getCellJournalistFeed() {
        // Built lazily and cached. While the analytics data or its "cellJournalistFeed" entry is
        // absent it stays null, and the lookup is repeated on the next call.
        if (journalistFeed == null) {
            JsonObject analyticsData = getAnalyticsData();
            if (analyticsData != null) {
                JsonObject feedData = JsonUtils.getJsonObject(analyticsData, "cellJournalistFeed");
                if (feedData != null) {
                    journalistFeed = (MediaFeedUploader) JournalistFeedFactory.create(feedData);
                }
            }
        }
        return journalistFeed;
    }

    @Override
    public void setMediaConfig(TypedMap config) {
        super.setMediaConfig(config);
        mediaConfig = config;
        // Settings are recomputed whenever a new config arrives, whether that happens before or
        // after the view exists.
        loadMapSettings();
    }

    public boolean hasCellJournalistFeed() {
        return getCellJournalistFeed() != null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Visibility changes are ignored while the fragment is detached.
        if (isAdded()) {
            if (hidden) {
                // Hiding keeps mapView but releases the map reference. Showing requests the map
                // again, so listeners, camera and overlays are rebuilt in onMapReady and
                // onMapLoaded.
                releaseMap();
            } else {
                updateHeaderBar();
                ensureMapReady();
            }
        }
    }

    private void ensureMapReady() {
        if (mapView != null) {
            initMapAsync();
        }
    }

    private void releaseMap() {
        if (mapView != null) {
            // Only a loaded map has a camera to save; without one, the overlay key is still
            // stored.
            if (googleMap != null) {
                clearSwarmOverlay();
                // Removing these listeners keeps camera-idle and map-loaded callbacks from
                // reaching the hidden fragment.
                googleMap.setOnCameraIdleListener(null);
                googleMap.setOnMapLoadedCallback(null);

                if (animating) {
                    // Ensure animation button is not pressed
                    View view = getView();
                    if (view != null) {
                        // Precondition: while animating, the layout contains animateButton.
                        WDTImageToggleButton button = (WDTImageToggleButton) view.findViewById(R.id.animateButton);
                        button.setPressed(false);
                    }
                }

                CameraPosition pos = googleMap.getCameraPosition();
                LatLng center = pos.target;
                // Stored under getPreferenceKey keys, so applyInitialCamera restores this view
                // when the map comes back.
                saveMapPosition(center.latitude, center.longitude, pos.zoom);
            }

            saveSevereOverlayProduct(overlayKey);
            // With googleMap null, reloadOverlays, hasVisibleArea and getMapType behave as if no
            // map exists until onMapReady runs again.
            googleMap = null;
        }
    }

    protected void loadSwarmOverlay() {
        // When the manager returns null no overlay is shown. The next onCameraIdle then calls
        // reloadOverlays to try again.
        swarmOverlay = WDTSwarmManager.getInstance().createStyledOverlay(overlayKey, weatherLayer);
        if (swarmOverlay != null) {
            // Six frames, plus the current animation and opacity state, so a rebuilt overlay
            // matches what the user last chose.
            swarmOverlay.setFrameCount(6);
            swarmOverlay.setAnimating(animating);
            swarmOverlay.setOpacity(overlayOpacity);
        }
    }

    /**
     * Requests the map and sets it up once it is ready.
     */
    private void initMapAsync() {
        if (mapView != null) {
            mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    // The field is assigned first because every step below, and every later
                    // callback, reads the map through it.
                    MapFragment.this.googleMap = googleMap;
                    MapFragment.this.googleMap.setOnCameraIdleListener(MapFragment.this);
                    // Kept across hide and show, since the controllers hold this manager.
                    if (markerManager == null) {
                        markerManager = new MarkerManager(googleMap);
                    }
                    // Routing info windows and marker clicks through the shared manager lets each
                    // controller handle the markers it drew.
                    googleMap.setInfoWindowAdapter(markerManager);
                    googleMap.setOnMarkerClickListener(markerManager);

                    // The swarm manager gets this fragment as its listener, so progress, time and
                    // error callbacks arrive at onProgress, onTimeChanged and onError.
                    WDTSwarmManager.getInstance().init(getContext(), MapFragment.this.googleMap, MapFragment.this);

                    MapsInitializer.initialize(getActivity());

                    // Retrieve preferred map type, default is normal
                    int mapType = Prefs.getIntOrDefault("mapType", GoogleMap.MAP_TYPE_NORMAL);
                    // The type comes from the "mapType" pref written by the base-map radio group.
                    MapFragment.this.googleMap.setMapType(mapType);

                    // Camera, markers and overlays wait for the loaded callback, when the
                    // projection has real bounds for hasVisibleArea to check.
                    MapFragment.this.googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                        @Override
                        public void onMapLoaded() {
                            MapFragment.this.googleMap.setOnCameraIdleListener(MapFragment.this);
                            // The camera is positioned before hasVisibleArea runs, so the check
                            // sees the restored viewport.
                            applyInitialCamera(MapFragment.this.googleMap);
                            addLocationMarkers(MapFragment.this.googleMap);

                            int mapBottomPadding = getMapBottomPadding();
                            // The subclass padding hook lifts the map's usable bottom edge; it is
                            // zero by default.
                            MapFragment.this.googleMap.setPadding(0, 0, 0, mapBottomPadding);

                            // A zero-sized viewport skips the first load. swarmOverlay is then
                            // still null, so the next onCameraIdle reloads overlays.
                            if (hasVisibleArea()) {
                                reloadOverlays();
                                loadOpsOverlays();
                            }
                        }
                    });
                }
            });
        }
    }

    /** Create initial google map options. */
    protected GoogleMapOptions createMapOptions() {
        GoogleMapOptions mapOptions = new GoogleMapOptions();
        mapOptions.camera(applyInitialCamera(googleMap));
        // Tilt, rotation, zoom buttons and the map toolbar are turned off.
        mapOptions.tiltGesturesEnabled(false);
        mapOptions.zoomControlsEnabled(false);
        mapOptions.rotateGesturesEnabled(false);
        mapOptions.mapToolbarEnabled(false);
        return mapOptions;
    }

    /** Restore and apply initial camera settings. */
    protected CameraPosition applyInitialCamera(GoogleMap googleMap) {

        // These config values are only defaults; one of the three branches below always replaces
        // them.
        double lat = centerLat;
        double lng = centerLon;
        float zoom = zoomLevel;

        double userLat = getMapCenterLat();
        double userLng = getMapCenterLon();
        float userZoom = getMapZoom();

        // The saved position is used only when no centerOnLocation target is pending and both
        // saved coordinates are nonzero. A saved latitude of exactly 0 counts as nothing saved.
        boolean reportingLocation = (targetLatLng == null) && (userLat != 0d && userLng != 0d);
        // The configured region counts only when both of its coordinates are nonzero.
        boolean journalistLocation = (centerLat != 0 && centerLon != 0);

        // Last resort: the pending target and its zoom, or else fixed coordinates with the zoom
        // last saved in preferences.
        double iniLat = targetLatLng != null ? targetLatLng.latitude : 35.3331;
        double iniLng = targetLatLng != null ? targetLatLng.longitude : -97.2778;
        float iniZoom = targetLatLng != null ? targetZoom : Prefs.getFloat("mapZoomv2");

        // Choices: saved position -> configured region -> target or hardcoded val
        if (reportingLocation) {
            lat = userLat;
            lng = userLng;
            zoom = userZoom;
        } else if (journalistLocation) {
            lat = centerLat;
            lng = centerLon;
            zoom = zoomLevel;
        } else {
            lat = iniLat;
            lng = iniLng;
            zoom = iniZoom;
        }

        // Example: saved 0,0 and a config region of 35.8,-78.6 at zoom 9 with no target gives a
        // camera at 35.8,-78.6, zoom 9. A pending target is used only when the config region is
        // also zero.
        LatLng target = new LatLng(lat, lng);
        CameraPosition.Builder camera = new CameraPosition.Builder().target(target).zoom(zoom);
        CameraPosition cameraPosition = camera.build();
        // Callers without a map only want the computed position, as createMapOptions does.
        if (googleMap != null) {
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition((cameraPosition)));
        }
        return cameraPosition;
    }

    /** Add location markers. */
    protected void addLocationMarkers(GoogleMap googleMap) {
        if (googleMap != null) {
            // Adds one plain marker per display location, titled with its name. Nothing here
            // removes markers added by an earlier call.
            List<WDTLocation> displayLocations = LocationManager2.getInstance().getDisplayLocations();
            int locationCount = displayLocations != null ? displayLocations.size() : 0;
            if (locationCount > 0) {
                for (WDTLocation location : displayLocations) {
                    LatLng latLng = MapUtils.toLatLng(location.getCoordinate());
                    String title = location.getName();
                    googleMap.addMarker(new MarkerOptions().position(latLng).title(title));
                }
            }
        }
    }

    /** Creates or removes the social, storm and lightning controllers according to the saved settings. */
    private void updateOverlays() {
        // Setup the social weather report controller
        boolean showSocialWeather = Prefs.getBoolean("showSocialWeatherReports");
        if (showSocialWeather) {
            // Social reports also need a configured uploader. With the pref on but no uploader, no
            // controller is created.
            MediaFeedUploader uploader = getCellJournalistFeed();
            if (uploader != null) {
                // An existing controller is kept, so repeated calls from reloadOverlays do not
                // create duplicates.
                if (socialWeatherController == null) {
                    socialWeatherController = new SocialWeatherUpdater(getActivity(), this);
                    socialWeatherController.setMap(googleMap, markerManager);
                    socialWeatherController.setReportSource(uploader);
                    socialWeatherController.setActive(showSocialWeather);
                }
            }
        } else {
            if (socialWeatherController != null) {
                // The controller is deactivated before its only reference is dropped.
                socialWeatherController.setActive(showSocialWeather);
            }
            socialWeatherController = null;
        }

        // Setup the storm report controller
        boolean showStormReports = Prefs.getBoolean("showStormReports");

        if (showStormReports) {
            if (stormReportController == null) {
                stormReportController = new StormReportUpdater(getActivity());
                stormReportController.setMap(googleMap, markerManager);
                stormReportController.setActive(showStormReports);
            }
        } else {
            if (stormReportController != null) {
                stormReportController.setActive(showStormReports);
            }
            stormReportController = null;
        }
        // Setup the lightning controller
        boolean showLightning = Prefs.getBoolean("showLightning");
        // Lightning needs both the user pref and the feature flag.
        boolean isLightning = FeatureManager.getInstance().isLightning();
        boolean lightningVisible = showLightning && isLightning;

        if (lightningVisible) {
            if (lightningController == null) {
                // Strike rate and offset are set once, when the controller is created.
                int strikeRate = LightningTiming.getStrikeRate();
                lightningController = new WDTLightningController(getActivity());
                lightningController.setStrikeRate(strikeRate);
                int offset = getLightningOffset();
                if (offset != 0) {
                    lightningController.setTimeOffset(offset);
                }
            }
            // A fresh clusterer is built on every call and paired with the current swarmOverlay,
            // which reloadOverlays has just replaced.
            WHTLightningStrikeClusterer clusterer = new WHTLightningStrikeClusterer(getActivity());
            lightningController.setup(clusterer, swarmOverlay);
            lightningController.setActive(showLightning);
        } else {
            if (lightningController != null) {
                lightningController.setActive(showLightning);
            }
            lightningController = null;
        }
        // Requires a non-null googleMap; reloadOverlays checks for one before calling.
        googleMap.setOnInfoWindowClickListener(this);
    }

    /*
   BEGIN maps Lifecycle
    */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Forwarded so the MapView writes its own state into the fragment's bundle.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        // Timers start after the map resumes and stop before it pauses, so no scheduled refresh
        // runs against a paused map.
        startTimers();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopTimers();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // The lightning controller, when present, is also told to release memory.
        mapView.onLowMemory();
        if (lightningController != null) {
            lightningController.onLowMemory();
        }
    }

    protected int getMapBottomPadding() {
        // Subclasses return the number of pixels to pad the bottom of the map; onMapLoaded applies
        // it.
        return 0;
    }


    /**
     * ************************************************************************
     * Other UI Elements and Methods
     * ************************************************************************
     */

    @Override
    public void onInfoWindowClick(Marker marker) {
        if (marker != null) {
            String logline = "";
            // Ops alert markers take priority. Next come markers the storm controller has data
            // for, and any other marker goes to the social controller if one exists.
            if (markerAlerts != null && markerAlerts.get(marker) != null) {
                logline = "Ops Annotation " + marker.toString();
                logline += " " + markerAlerts.get(marker).toString();
                EventAlert eventAlert = markerAlerts.get(marker);
                if (eventAlert == null) { return; }
                WDTCustomAlert customEvent = null;
                LogUtils.debug("customEvent: " + eventAlert.getAlertId());
                // The loop has no break, so if several custom alerts share the id the last one
                // opens; with no match, nothing opens.
                for (WDTCustomAlert alert : customAlerts) {
                    LogUtils.debug("customEvent: " + eventAlert.getAlertTypeId() + " " + eventAlert.getAlertId());
                    if (alert.getAlertId() != null && alert.getAlertId().equals(eventAlert.getAlertId())) {
                        customEvent = alert;
                    }
                }
                if (customEvent != null) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("alert", customEvent);
                    // Started from the base context, which needs FLAG_ACTIVITY_NEW_TASK to launch
                    // an activity.
                    IntentUtils.startActivity(getActivity().getBaseContext(), WHTCustomAlertDetailActivity.class, bundle, Intent.FLAG_ACTIVITY_NEW_TASK);
                }
            } else if (stormReportController != null && stormReportController.getMarkerData(marker) != null) {
                logline = "storm report " + marker.toString();
                stormReportController.onInfoWindowClick(marker);
            } else if (socialWeatherController != null) {
                socialWeatherController.onInfoWindowClick(marker);
            }
            // logline stays empty for social report markers and ops markers are logged with their
            // alert.
            LogUtils.debug("Map: " + logline);
        }
    }

    protected void setupToolbarButtons() {
        // Requires the fragment view, which is why onActivityCreated calls this after
        // onCreateView.
        View view = getView();
        final FragmentActivity activity = getActivity();

        // Sets up the animate button in the toolbar
        final WDTImageToggleButton animateButton = (WDTImageToggleButton) view.findViewById(R.id.animateButton);
        if (animateButton != null) {
            // Toggling is handled by onCheckedChanged(WDTImageToggleButton, boolean), which flips
            // the animation.
            animateButton.setOnCheckedChangeListener(this);
            animateButton.setColorFilter(getResources().getColor(R.color.maptoolbarbutton_color)); // Initializes color
        }

        // Sets up the menu button in the toolbar
        final WDTImageToggleButton infoButton = (WDTImageToggleButton) view.findViewById(R.id.infoButton);
        if (infoButton != null) {
            infoButton.setOnCheckedChangeListener(new WDTImageToggleButton.CheckedChangeListener() {
                @Override
                public void onCheckedChanged(WDTImageToggleButton button, boolean isChecked) {
                    FragmentManager fragMan = activity.getSupportFragmentManager();
                    // The info button only opens the settings dialog. Its checked state is cleared
                    // right after, so it behaves like a plain button.
                    OverlaySettingsDialogFragment dialogFragment = OverlaySettingsDialogFragment.newInstance();
                    dialogFragment.setTargetFragment(MapFragment.this, 0);
                    dialogFragment.show(fragMan, "mapSettingsDialog");

                    // Reset menu button state to default
                    infoButton.setPressed(false);
                    infoButton.setChecked(false);
                }
            });
            infoButton.setColorFilter(getResources().getColor(R.color.maptoolbarbutton_color));
        }
    }

    /*
   BEGIN Timers
    */
    private Runnable overlayRefreshTask = new Runnable() {
        @Override
        public void run() {
            reloadOverlays();
        }
    };

    private Runnable feedRefreshTask = new Runnable() {
        @Override
        public void run() {
            refreshFeed();
        }
    };

    private Runnable opsRefreshTask = new Runnable() {
        @Override
        public void run() {
            loadOpsOverlays();
        }
    };

    /**
     * The first call creates each task; later calls resume the paused ones, so repeated onResume
     * calls never add a second timer.
     */
    private void startTimers() {
        if (overlayTimer == null) {
            overlayTimer = new RepeatingTask(overlayRefreshTask, overlayRefreshMs);
        } else {
            overlayTimer.resume();
        }

        if (feedTimer == null) {
            // This one-minute timer runs opsRefreshTask, which reloads the alert polygons and
            // markers.
            feedTimer = new RepeatingTask(opsRefreshTask, feedRefreshMs);
        } else {
            feedTimer.resume();
        }
    }

    private void stopTimers() {
        if (overlayTimer != null) {
            // Tasks are paused, not discarded, so startTimers can resume the same instances.
            overlayTimer.pause();
        }
        if (feedTimer != null) {
            feedTimer.pause();
        }
    }


    /**
     * ************************************************************************
     * Public Methods
     * ************************************************************************
     */

    public float getOverlayOpacity() {
        return overlayOpacity;
    }

    public String getWeatherLayer() {
        return weatherLayer;
    }

    public int getMapType() {
        // Reports the normal type before the map is ready and after releaseMap.
        return googleMap != null ? googleMap.getMapType() : GoogleMap.MAP_TYPE_NORMAL;
    }

    public void centerOnLocation(WDTLocation location, float zoom) {
        if (location != null) {
            LatLng latLng = MapUtils.toLatLng(location.getCoordinate());
            // Without a map, the request is kept for applyInitialCamera; a later call replaces an
            // earlier pending one.
            if (googleMap != null) {
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, zoom);
                googleMap.moveCamera(cameraUpdate);
            } else {
                this.targetLatLng = latLng;
                this.targetZoom = zoom;
            }
        }
    }

    // Clears and loads weather overlays
    protected void reloadOverlays() {
        // The overlay is cleared even when there is no map, so nothing stale remains. A new
        // overlay and the controller refresh follow only when a map exists.
        clearSwarmOverlay();
        if (googleMap != null) {
            loadSwarmOverlay();
            updateOverlays();
        }
    }

    // Remove WDT weather overlay
    private void clearSwarmOverlay() {
        if (swarmOverlay != null) {
            // Nulling the field tells onCameraIdle there is no overlay, which makes it call
            // reloadOverlays.
            swarmOverlay.clear();
            swarmOverlay = null;
        }
    }

    /*
    BEGIN SOCIAL OVERLAYS
    */

    /**
     * If the most recently fetched report is beyond a certain threshold in time, a refresh is requested to see if
     * there is newer content available.
     */
    private void refreshFeed() {
        MediaFeedUploader feed = getCellJournalistFeed();
        if (feed != null) {
            WDTDate latestDate = feed.getLatestDate();
            boolean dateIsUnknown = latestDate == null;
            boolean dataTooOld = latestDate != null && latestDate.millisToNow() < -100 * WDTDate.MILLIS_PER_SECOND;
            if (dateIsUnknown || dataTooOld) {
                feed.refresh(true);
            }
        }
    }

    /** remove ops markers and polygons */
    protected void clearOpsOverlays() {
        // Each shape is removed from the map, and the lists are emptied but kept for reuse.
        if (opsMarkers != null) {
            for (Marker marker : opsMarkers) {
                marker.remove();
            }
            opsMarkers.clear();
        }
        if (opsPolygons != null) {
            for (Polygon polygon : opsPolygons) {
                polygon.remove();
            }
            opsPolygons.clear();
        }
        if (markerAlerts != null) {
            markerAlerts.clear();
        }
    }

    /** load ops overlay data */
    protected void loadOpsOverlays() {
        // only the ops hazards overlay shows alert polygons and markers
        boolean useOps = "wxopshazards".equals(overlayKey);
        // Example: with overlayKey "wxopshazards" and the polygon feature on, alerts are fetched.
        // Any other key leaves the existing ops shapes untouched.
        boolean pgonOverlays = useOps && FeatureManager.getInstance().isPolygonAlerts();
        if (useOps && pgonOverlays) {
            LogUtils.debug("Map: Update Ops Overlays");
            // The map in use when the request is made is held weakly for the callback.
            final WeakReference<GoogleMap> mapRef = new WeakReference<>(googleMap);
            String owner = SettingsManager.getPolygonAlertOwner();
            AlertMapFactory.fetchAlertMaps(owner, new AlertMapFactory.AlertMapsCallback() {
                @Override
                public void onAlertMapsLoaded(HashMap<PolygonOptions, EventAlert> polygonOptionsEventAlertHashMap, HashMap<MarkerOptions, EventAlert> markerOptionsEventAlertHashMap, ArrayList<EventAlert> eventAlertArrayList, ArrayList<WDTCustomAlert> customEventArrayList) {
                    // If that map has been collected, the result is dropped and the drawn shapes
                    // stay as they were.
                    GoogleMap map = mapRef.get();
                    if (map != null) {
                        // overwrite existing markers and polygons
                        clearOpsOverlays();
                        if (opsPolygons == null) {
                            opsPolygons = new ArrayList<>();
                        }
                        if (opsMarkers == null) {
                            opsMarkers = new ArrayList<>();
                        }

                        // load polygon opts
                        for (PolygonOptions opts : polygonOptionsEventAlertHashMap.keySet()) {
                            // Only the polygon keys are used; the alerts paired with polygons are
                            // not kept.
                            Polygon polygon = map.addPolygon(opts);
                            opsPolygons.add(polygon);

                        }
                        if (markerAlerts == null) {
                            markerAlerts = new HashMap<>();
                        }
                        // load marker opts
                        for (MarkerOptions opts : markerOptionsEventAlertHashMap.keySet()) {
                            Marker marker = map.addMarker(opts);
                            opsMarkers.add(marker);
                            // Stored so onInfoWindowClick can find the alert behind a tapped
                            // marker.
                            markerAlerts.put(marker, markerOptionsEventAlertHashMap.get(opts));
                        }
                        // Replaced in the same pass as the markers, so the id lookup matches the
                        // current set.
                        customAlerts = customEventArrayList;
                    }
                }
            });
        }
    }

    /*
    Utilities
     */
    private boolean hasVisibleArea() {
        boolean result = false;
        if (googleMap != null) {
            VisibleRegion region = googleMap.getProjection().getVisibleRegion();
            LatLng northeast = region.latLngBounds.northeast;
            LatLng southwest = region.latLngBounds.southwest;
            double deltaLat = northeast.latitude - southwest.latitude;
            double deltaLon = northeast.longitude - southwest.longitude;
            // Both spans must be positive. A viewport crossing the 180th meridian, for example
            // southwest longitude 170 and northeast -170, gives deltaLon -340 and counts as not
            // visible.
            result = (deltaLat > 0 && deltaLon > 0);
        }
        return result;
    }

    /*
    BEGIN OverlaySettingsDialogFragment
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
    }

    /*
    BEGIN RadioGroup.OnCheckedChangeListener
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (group.getId() == R.id.segmentBaseMap) {
            int mapType = GoogleMap.MAP_TYPE_NORMAL;
            String baseMap = "";
            // A checked id other than the two buttons keeps the normal type and records an empty
            // base map name.
            switch (checkedId) {
                case R.id.satellite:
                    // The satellite choice uses the hybrid type.
                    mapType = GoogleMap.MAP_TYPE_HYBRID;
                    baseMap = "hybrid";
                    break;
                case R.id.standard:
                    baseMap = "standard";
                    break;
            }

            googleMap.setMapType(mapType);
            // Prefs puts take the value first and the key second; initMapAsync reads this key
            // back.
            Prefs.putInt(mapType, "mapType");
            Prefs.apply();

            JsonObject attr = new JsonObject();
            attr.addProperty("wdtBaseMap", baseMap);
            trackEventData("baseMapChanged", attr);
        } else if (group.getId() == R.id.segmentWeatherLayer) {
            View radarLegend = getView().findViewById(R.id.radarLegend);
            View satelliteLegend = getView().findViewById(R.id.satelliteLegend);
            switch (checkedId) {
                case R.id.radar:
                    // Radar and clouds each show their own legend and hide the other, where the
                    // layout has them.
                    weatherLayer = SettingsManager.getRadarMapLayer();
                    if (radarLegend != null) {
                        radarLegend.setVisibility(View.VISIBLE);
                    }
                    if (satelliteLegend != null) {
                        satelliteLegend.setVisibility(View.GONE);
                    }
                    break;
                case R.id.clouds:
                    weatherLayer = getString(R.string.cloudsBaseLayer);
                    if (radarLegend != null) {
                        radarLegend.setVisibility(View.GONE);
                    }
                    if (satelliteLegend != null) {
                        satelliteLegend.setVisibility(View.VISIBLE);
                    }
                    break;
            }

            // The layer is saved even when neither button matched, and overlays are then rebuilt
            // with it.
            Prefs.putString(weatherLayer, "iMapBaseLayer");
            Prefs.apply();

            JsonObject attr = new JsonObject();
            attr.addProperty("$weatherLayer", weatherLayer);
            trackEventData("weatherLayerChanged", attr);

            // Rebuilds the swarm overlay for the new layer and re-runs updateOverlays.
            reloadOverlays();
        }
    }

    /*
    BEGIN CompoundButton.OnCheckChangeListener
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each checkbox saves its pref first, because updateOverlays reads the prefs rather than
        // isChecked.
        switch (buttonView.getId()) {
            case R.id.checkboxLightning:
                Prefs.putBoolean(isChecked, "showLightning");
                Prefs.apply();
                updateOverlays();
                break;
            case R.id.checkboxSocialWeatherReports:
                Prefs.putBoolean(isChecked, "showSocialWeatherReports");
                Prefs.apply();
                updateOverlays();
                break;
            case R.id.checkboxStormReports:
                Prefs.putBoolean(isChecked, "showStormReports");
                Prefs.apply();
                updateOverlays();
                break;
        }
    }

    /*
    BEGIN WDTImageToggleButton.CheckedChangeListener
     */
    @Override
    public void onCheckedChanged(WDTImageToggleButton button, boolean isChecked) {
        if (button.getId() == R.id.animateButton) {
            // The stored flag is flipped instead of reading isChecked, so flag and button must
            // stay in step; the flag starts false in onActivityCreated.
            animating = !animating;
            // Stopping hides the progress bar that onProgress may have left visible mid-cycle.
            if (!animating && animationProgressBar != null) {
                animationProgressBar.setVisibility(View.INVISIBLE);
            }

            if (swarmOverlay != null) {
                swarmOverlay.setFrameCount(6);
                swarmOverlay.setAnimating(animating);
            }
        }
    }

    /*
    BEGIN SeekBar.OnSeekBarChangeListener
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Example: progress 30 gives 1 - 0.3 = 0.7 opacity. The overlay only receives the value
        // when tracking stops.
        overlayOpacity = 1.0f - (progress / 100.0f);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // no-op
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (swarmOverlay != null) {
            // Applied once per drag rather than on every progress step, and the final value is
            // tracked as an event.
            swarmOverlay.setOpacity(overlayOpacity);
        }

        JsonObject attrs = new JsonObject();
        attrs.addProperty("$weatherOpacity", Float.toString(overlayOpacity));
        trackEventData("weatherOpacityChanged", attrs);
    }

    /*
    BEGIN GoogleMap.OnCameraIdleListener
     */
    @Override
    public void onCameraIdle() {
        // Reads googleMap directly; releaseMap removes this listener before nulling the field.
        CameraPosition cameraPosition = googleMap.getCameraPosition();

        if (socialWeatherController != null) {
            socialWeatherController.handleCameraIdle(cameraPosition);
        }

        if (stormReportController != null) {
            stormReportController.handleCameraIdle(cameraPosition);
        }

        if (lightningController != null) {
            lightningController.handleCameraIdle(cameraPosition);
        }

        // An existing overlay receives the new camera. Without one, reloadOverlays builds it and
        // refreshes the controllers.
        if (swarmOverlay != null) {
            swarmOverlay.onCameraChanged(cameraPosition);
        } else {
            reloadOverlays();
        }
    }

    /**
     * ************************************************************************
     * WDTSwarmOverlayListener callbacks
     * ************************************************************************
     */

    @Override
    public void onProgress(int position, int frameCount) {
        if (animationProgressBar != null && swarmOverlay != null) {
            // Position 0 starts a cycle: the bar is shown and scaled to frameCount, and reaching
            // frameCount hides it. With 6 frames it shows at 0 and hides at 6.
            if (position == 0) {
                animationProgressBar.setVisibility(View.VISIBLE);
                animationProgressBar.setMax(frameCount);
            }

            animationProgressBar.setProgress(position);

            if (position == frameCount) {
                animationProgressBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onTimeChanged(Calendar timestamp) {
        if (timeStampView != null) {
            // The text is only updated while the label is visible.
            boolean visible = timeStampView.getVisibility() == View.VISIBLE;
            if (visible) {
                String time = DateTimeUtils.formatCalendar(timestamp, "%l:%M %p");
                timeStampView.setText(time);
            }
        }
    }

    @Override
    public void onError(String error) {
        // Reapplies the same key, which clears the overlay so the next camera idle rebuilds it.
        onOverlayChanged(overlayKey);
    }

    public void onOverlayChanged(String newOverlay) {
        // Sets the key and clears the overlay without reloading. The new product appears on the
        // next reloadOverlays, and releaseMap saves it.
        overlayKey = newOverlay;
        clearSwarmOverlay();
    }

    /*
    BEGIN Media Handling
     */
    public void showMedia(List<MediaItemHolder> items) {
        // Only the first item decides the viewer. A video opens its link alone; anything else
        // opens a gallery of all items starting at index 0.
        if (items != null && items.size() != 0) {
            MediaItemHolder item = items.get(0);
            MediaItem2 data = item.getMediaItem();
            FragmentActivity activity = getActivity();

            boolean isVideo = data.getMediaKind() == MediaItem2.MediaKind.VIDEO;
            if (isVideo) {
                MediaViewerFragment f = new MediaViewerFragment();
                String link = data.getLink();
                f.setLink(link);
                // Added over fullScreenLayout and put on the back stack, so going back returns to
                // the map.
                activity.getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.transition_from_right, R.anim.transition_to_left, R.anim.transition_to_right, R.anim.transition_from_left)
                        .add(R.id.fullScreenLayout, f)
                        .addToBackStack("test")
                        .commit();
            } else {
                WHTMediaViewerFragment viewer = new WHTMediaViewerFragment();
                viewer.setItems(items);
                viewer.setStartIndex(0);

                activity.getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.transition_from_right, R.anim.transition_to_left, R.anim.transition_to_right, R.anim.transition_from_left)
                        .add(R.id.fullScreenLayout, viewer)
                        .addToBackStack("test")
                        .commit();
            }
        }
    }

    /**
     * ***********************************************************************
     * Utility Methods
     * ***********************************************************************
     */

    private void openSocialReports() {
        FragmentActivity activity = getActivity();
        JsonObject analyticsData = getAnalyticsData();
        // Without analytics data no activity starts. Otherwise the whole JSON is passed as the
        // "mediaConfig" string extra.
        if (analyticsData == null) {
            return;
        }
        String data = analyticsData.toString();
        Bundle params = new Bundle();
        params.putString("mediaConfig", data);
        IntentUtils.startActivity(activity, WHTSocialWeatherActivity.class, params, 0);
    }

    //region PREFERENCES
    /** Retrieve prefs map severe overlay product string. */
    protected String getSevereOverlayProduct() {
        String id = Prefs.getString(getPreferenceKey("mapSevereOvlyProduct"));
        // Fall back to the configured product, else the default overlay, when nothing has been saved.
        if (id == null) {
            id = baseProductId != null ? baseProductId : AppResources.getString(R.string.defaultWeatherOverlay);
        }
        return id;
    }

    /** Save severe overlay product. */
    protected void saveSevereOverlayProduct(String productId) {
        // Written under the same prefixed key that getSevereOverlayProduct reads.
        Prefs.putString(productId, getPreferenceKey("mapSevereOvlyProduct"));
        Prefs.apply();
    }

    protected double getMapCenterLat() {
        // applyInitialCamera treats a result of 0 here as no saved position.
        return Prefs.getDouble(getPreferenceKey("mapCenterLatv2"));
    }

    protected double getMapCenterLon() {
        return Prefs.getDouble(getPreferenceKey("mapCenterLonv2"));
    }

    /** Retrieve last used map zoom level. */
    protected float getMapZoom() {
        return Prefs.getFloat(getPreferenceKey("mapZoomv2"));
    }

    protected void saveMapPosition(double latitude, double longitude, float zoom) {
        // Keys go through getPreferenceKey, matching the getters, and all three values are applied
        // together.
        String latKey = getPreferenceKey("mapCenterLatv2");
        String lonKey = getPreferenceKey("mapCenterLonv2");
        String zoomKey = getPreferenceKey("mapZoomv2");
        Prefs.putDouble(latitude, latKey);
        Prefs.putDouble(longitude, lonKey);
        Prefs.putFloat(zoom, zoomKey);
        Prefs.apply();
    }

    /**
     * Returns the layout resource id that onCreateView inflates.
     */
    abstract protected int loadMediaConfig();
}
