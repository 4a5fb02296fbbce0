/*
 * Builds the location weather screen by stacking child fragments (current conditions, several
 * alert lists, a main forecast, an audio forecast and live video) into one content layout, and
 * keeps them pointed at the shown location. In onResume the children are committed, a
 * location-list observer is registered, the selected location is shown, a repeating refresh is
 * started or resumed, any deferred push alert is replayed and the event bus is joined; onPause
 * undoes the observers and pauses the timer. Location changes come from the manager observer and a
 * per-location observer and pass through showLocation, refreshAllViews and refreshForecast into
 * each child. Media config decides which sections and header buttons appear. Push alerts are
 * routed by type to the matching alert list, or trigger a feed refresh when that list has not been
 * created.
 */
package com.valteno.android.whitelabel.fragments.location;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cbcnm.iapp.sld.android.wral.R;
import com.valteno.android.common.push.PushAlertEvent;
import com.valteno.android.common.push.WDTGooglePushService;
import com.valteno.android.location.LocationManager2;
import com.valteno.android.location.WDTLocation;
import com.valteno.android.pushlib.WDTPushAlert;
import com.valteno.android.utils.DateTimeUtils;
import com.valteno.android.utils.IntentUtils;
import com.valteno.android.utils.LogUtils;
import com.valteno.android.utils.ReflectUtils;
import com.valteno.android.utils.ScreenUtils;
import com.valteno.android.utils.StringUtils;
import com.valteno.android.whitelabel.WHTMainActivity;
import com.valteno.android.whitelabel.fragments.location.alert.LocationAlertListFragment;
import com.valteno.android.whitelabel.fragments.location.audioForecast.LocationAudioForecastFragment;
import com.valteno.android.whitelabel.fragments.location.customAlert.CustomAlertListFragment;
import com.valteno.android.whitelabel.fragments.location.forecast.CollectionForecastFragment;
import com.valteno.android.whitelabel.fragments.location.forecast.CurrentConditionsFragment;
import com.valteno.android.whitelabel.fragments.location.forecast.ForecastDetailFragment;
import com.valteno.android.whitelabel.fragments.location.forecast.LocationForecastView;
import com.valteno.android.whitelabel.fragments.location.heavyRain.HeavyRainAlertListFragment;
import com.valteno.android.whitelabel.fragments.location.lightning.LightningAlertListFragment;
import com.valteno.android.whitelabel.fragments.location.tropical.TropicalThreatAlertListFragment;
import com.valteno.android.whitelabel.fragments.social.WHTSocialWeatherActivity;
import com.valteno.android.whitelabel.gui.WHTHeaderBar;
import com.valteno.android.whitelabel.managers.FeatureManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.greenrobot.eventbus.Subscribe;

import unnamed.AlertFeed;
import com.valteno.android.whitelabel.fragments.media.BaseMediaFragment;
import unnamed.EventBusHelper;
import com.google.gson.JsonObject;
import unnamed.RepeatingTask;
import unnamed.TypedMap;
import unnamed.WeatherReport;
import unnamed.FragmentUtils;

public class WHTLocationFragment extends BaseMediaFragment {

    /**
     * Location currently shown; assigned only in showLocation, so it stays null until a non-null
     * location is shown, and the header, refresh and push-alert paths all read it.
     */
    private WDTLocation location;
    /**
     * Alert that arrived through onEvent while the forecast child was not visible; onResume
     * replays it once and clears it, and only the latest such alert is kept.
     */
    private WDTPushAlert pendingPushAlert;
    private boolean videoEnabled;
    private boolean showMap;
    private String videoForecastUrl;
    /**
     * Passed to WeatherReport.setDefaultParams whenever a visible location with a megafeed is
     * shown.
     */
    private TypedMap forecastOverride;
    private int defaultMapType;
    private float defaultZoomLevel;
    private boolean allowSocialReports;
    private boolean useCustomTitleView = false;
    private LinearLayout contentLayout;

    private int placeholderId = -1;
    /**
     * Id of the live video container; -1 means none has been created, and it is reset to -1 when
     * the video child is removed so a fresh container is made next time.
     */
    private int liveVideoLayoutId = -1;
    /**
     * Source of view ids for generated containers; it is incremented before use, so the first
     * container gets id 1, the next 2, and so on.
     */
    private int nextLayoutId = 0;
    /**
     * When equal to "ABCLocation", the main child becomes a collection forecast and the five alert
     * lists are not added.
     */
    private String collectionLayout = null;
    private final long refreshInterval = DateTimeUtils.MILLIS_PER_MINUTE;

    private WHTHeaderBar headerBar;
    private CurrentConditionsFragment forecastFragment;
    private CustomAlertListFragment customAlertFragment;
    private LocationAlertListFragment alertFragment;
    private LiveVideoFragment liveVideoFragment;
    private HeavyRainAlertListFragment heavyRainFragment;
    private TropicalThreatAlertListFragment tropicalFragment;
    private LocationAudioForecastFragment audioForecastFragment;
    private LightningAlertListFragment lightningFragment;
    private View loadProgressView;

    /**
     * Cached by createMainFragment and cleared when the fragment is hidden, so the next show picks
     * the main child again.
     */
    private Fragment mainFragment;
    /**
     * Remembers which generated container hosts each child, so repeated refreshes reuse a
     * container still in the view tree instead of appending another.
     */
    private Map<Fragment, Integer> fragmentLayoutIds = new HashMap<>();
    private LinearLayout summaryContainer;
    private LinearLayout mainContainer;
    private LinearLayout alertContainer;
    private LinearLayout warningContainer;
    private LinearLayout videoContainer;
    /**
     * Created on the first resume, then paused in onPause and resumed in later onResume calls.
     */
    private RepeatingTask refreshTimer;
    /**
     * Observer attached to the shown location; observeLocation replaces it each time it runs.
     */
    private Observer locationObserver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Config is read before the header is built, because updateHeader needs allowSocialReports
        // to decide on the report button.
        loadMediaConfig();

        View view = inflater.inflate(R.layout.fragment_weather, container, false);
        contentLayout = (LinearLayout) view.findViewById(R.id.contentLayout);
        loadProgressView = view.findViewById(R.id.loadProgressView);

        // All sections share the content layout
        summaryContainer = contentLayout;
        mainContainer = contentLayout;
        alertContainer = contentLayout;
        warningContainer = contentLayout;
        videoContainer = contentLayout;

        // On first creation location is still null, so this only clears the header buttons; no
        // report button or title is set until showLocation runs.
        updateHeader();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public String getMediaKey() {
        return "Location";
    }

    @Override
    public void onResume() {
        super.onResume();

        // Children are committed before showLocation so the forecast and alert fields are non-null
        // when the location is pushed into them.
        refreshFragments();

        // Added on every resume and removed in onPause, so selection changes made while paused are
        // missed; showLocation just below catches up with whatever is selected now.
        LocationManager2.getInstance().addObserver(locationListObserver);
        Log.d("WHTLoc","WDTLocationManager.getInstance().addObserver(mLocationListObserver)");
        WDTLocation location = LocationManager2.getInstance().getSelectedLocation();
        showLocation(location);

        // The first resume builds the timer; later resumes restart the one paused in onPause.
        if (refreshTimer == null) {
            refreshTimer = new RepeatingTask(refreshRunnable, refreshInterval);
        } else {
            refreshTimer.resume();
        }

        // Replays the alert that onEvent deferred, then clears it so it is handled only once.
        if (pendingPushAlert != null) {
            handlePushAlert(pendingPushAlert);
            pendingPushAlert = null;
        }

        EventBusHelper.register(this);

        // Get current alert
        onEvent(PushAlertEvent.current());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onResume so no manager or event callbacks reach this fragment while it is
        // paused.
        LocationManager2.getInstance().deleteObserver(locationListObserver);

        // Stop helper listeners
        EventBusHelper.unregister(this);
        // Detaches the per-location observer; observeLocation attaches a new one on the next show
        // or refresh tick.
        if (location != null) {
            location.deleteObserver(locationObserver);
        }

        if (refreshTimer != null) {
            refreshTimer.pause();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Skipped when not attached, since the child fragment manager and activity are needed
        // below.
        if (isAdded()) {
            if (hidden) {
                // Main and audio children are removed and nulled so that createMainFragment and
                // addAudioFragment rebuild them on show; this lets a change in the selected
                // location's asset id pick a different main child.
                FragmentUtils.removeChildFragment(this, mainFragment);
                FragmentUtils.removeChildFragment(this, audioForecastFragment);
                mainFragment = null;
                audioForecastFragment = null;
            } else {
                this.refreshFragments();
                updateHeader();
            }
        }
    }

    private void updateHeader() {
        // The host activity must be a WHTMainActivity, otherwise this cast throws; a detached
        // fragment just skips the header.
        WHTMainActivity activity = (WHTMainActivity) getActivity();
        headerBar = activity != null ? activity.getHeaderBar() : null;

        if(headerBar != null) {
            // Runs on every create, show and location change, so buttons are cleared first to stop
            // report buttons from piling up.
            headerBar.clearButtons();

            boolean showSocialReports = false;
            if (location != null) {
                showSocialReports = location.allowsSocialReports();
            }

            // The report button needs both the config flag and the shown location's own
            // permission; with no location it never appears.
            if (allowSocialReports && showSocialReports) {
                ImageView btnReportImage = new ImageView(activity);
                btnReportImage.setAdjustViewBounds(true);
                btnReportImage.setImageResource(com.valteno.android.whitelabel.R.drawable.interface_report_weather);

                int bounds = (int) ScreenUtils.toPixels(35.0f);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(bounds, bounds);
                layoutParams.rightMargin = 5;
                btnReportImage.setLayoutParams(layoutParams);
                headerBar.addButton(btnReportImage);

                btnReportImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openSocialReport();
                    }
                });
            }

            if (location != null) {
                // A null location name becomes an empty title rather than passing null to the
                // header.
                String title = "";

                if (location.getName() != null) {
                    title = location.getName();
                }
                headerBar.setTitle(title);
            }
        }
    }

    /**
     * Returns the id of the container hosting fragment: the cached id is reused only if a view
     * with that id is still under container, otherwise a new LinearLayout with the next id is
     * appended and recorded. A weight of -1 means no weight is set. Example: with nextLayoutId 0,
     * the forecast child gets container 1; a later refresh finds 1 and adds nothing; after the
     * view is recreated, 1 is no longer found and container 2 is appended.
     */
    private int ensureFragmentContainer(Fragment fragment, LinearLayout container, int width, int height, int weight) {
        int layoutId;
        Integer cachedId = fragmentLayoutIds.get(fragment);

        if (cachedId != null && container.findViewById(cachedId) != null) {
            layoutId = cachedId;
        } else {
            nextLayoutId++;
            LinearLayout layout = new LinearLayout(getActivity());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
            if (weight != -1) {
                layoutParams.weight = weight;
            }

            layout.setLayoutParams(layoutParams);
            layout.setId(nextLayoutId);
            container.addView(layout);
            fragmentLayoutIds.put(fragment, nextLayoutId);

            layoutId = layout.getId();
        }

        return layoutId;
    }

    private void refreshFragments() {
        // Every child is shown or added in one transaction. Because all section containers are the
        // same layout and new containers are appended, the call order below sets the vertical
        // order of containers created in this pass.
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // For the "ABCLocation" layout the five alert lists are neither shown nor added in this
        // pass.
        boolean hideSecondaryFragments = this.collectionLayout != null && "ABCLocation".equals(this.collectionLayout);
        addForecastFragment(transaction);
        if (!hideSecondaryFragments) {
            addCustomAlertFragment(transaction);
            addHeavyRainFragment(transaction);
            addTropicalFragment(transaction);
            addAlertFragment(transaction);
            addLightningFragment(transaction);
        }
        addMainFragment(transaction);
        addAudioFragment(transaction);
        addLiveVideoFragment(transaction);
        transaction.commit();
    }

    private void addForecastFragment(FragmentTransaction transaction) {
        // Created and given the listener once; later refreshes reuse the same instance.
        if (forecastFragment == null) {
            forecastFragment = new CurrentConditionsFragment();
            forecastFragment.setListener(listener);
        }

        int layoutId = ensureFragmentContainer(forecastFragment, summaryContainer, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, -1);
        FragmentUtils.showOrAddFragment(transaction, getActivity(), forecastFragment, "currentConditionsSummary", layoutId);
    }

    private void addAlertFragment(FragmentTransaction transaction) {
        if (alertFragment == null) {
            alertFragment = new LocationAlertListFragment();
        }

        int layoutId = 0;

        // Phones give the list full width; other devices use a fixed width of 300 converted
        // through ScreenUtils.toPixels.
        if (ScreenUtils.isPhone()) {
            layoutId = ensureFragmentContainer(alertFragment, alertContainer, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, -1);
        } else {
            layoutId = ensureFragmentContainer(alertFragment, alertContainer, (int) ScreenUtils.toPixels(300.0f), LinearLayout.LayoutParams.WRAP_CONTENT, -1);
        }

        FragmentUtils.showOrAddFragment(transaction, getActivity(), alertFragment, "locationAlertList", layoutId);
    }

    private void addCustomAlertFragment(FragmentTransaction transaction) {
        if (customAlertFragment == null) {
            customAlertFragment = new CustomAlertListFragment();
        }

        int layoutId = 0;
        if (ScreenUtils.isPhone()) {
            layoutId = ensureFragmentContainer(customAlertFragment, warningContainer, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, -1);
        } else {
            layoutId = ensureFragmentContainer(customAlertFragment, warningContainer, (int) ScreenUtils.toPixels(300.0f), LinearLayout.LayoutParams.WRAP_CONTENT, -1);
        }

        FragmentUtils.showOrAddFragment(transaction, getActivity(), customAlertFragment, "locationCustomAlertList", layoutId);
    }

    private void addHeavyRainFragment(FragmentTransaction transaction) {
        if (heavyRainFragment == null) {
            heavyRainFragment = new HeavyRainAlertListFragment();
        }

        int layoutId = 0;
        if (ScreenUtils.isPhone()) {
            layoutId = ensureFragmentContainer(heavyRainFragment, warningContainer, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, -1);
        } else {
            layoutId = ensureFragmentContainer(heavyRainFragment, warningContainer, (int) ScreenUtils.toPixels(300.0f), LinearLayout.LayoutParams.WRAP_CONTENT, -1);
        }

        FragmentUtils.showOrAddFragment(transaction, getActivity(), heavyRainFragment, "locationHeavyRainAlertList", layoutId);
    }

    private void addTropicalFragment(FragmentTransaction transaction) {
        if (tropicalFragment == null) {
            tropicalFragment = new TropicalThreatAlertListFragment();
        }

        int layoutId = 0;
        if (ScreenUtils.isPhone()) {
            layoutId = ensureFragmentContainer(tropicalFragment, warningContainer, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, -1);
        } else {
            layoutId = ensureFragmentContainer(tropicalFragment, warningContainer, (int) ScreenUtils.toPixels(300.0f), LinearLayout.LayoutParams.WRAP_CONTENT, -1);
        }

        FragmentUtils.showOrAddFragment(transaction, getActivity(), tropicalFragment, "locationTropicalaaThreatAlertList", layoutId);
    }

    private void addLightningFragment(FragmentTransaction transaction) {
        if (lightningFragment == null) {
            lightningFragment = new LightningAlertListFragment();
        }

        int layoutId = 0;
        if (ScreenUtils.isPhone()) {
            layoutId = ensureFragmentContainer(lightningFragment, alertContainer, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, -1);
        } else {
            layoutId = ensureFragmentContainer(lightningFragment, alertContainer, (int) ScreenUtils.toPixels(300.0f), LinearLayout.LayoutParams.WRAP_CONTENT, -1);
        }

        FragmentUtils.showOrAddFragment(transaction, getActivity(), lightningFragment, "lightningAlertList", layoutId);
    }

    private void addMainFragment(FragmentTransaction transaction) {
        // createMainFragment returns the cached instance when there is one, so this only builds a
        // new child after a hide or on first use; a null result means no main section.
        mainFragment = createMainFragment();
        if (mainFragment == null) {
            return;
        }

        int layoutId = ensureFragmentContainer(mainFragment, mainContainer, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, -1);
        FragmentUtils.showOrAddFragment(transaction, getActivity(), mainFragment, mainFragment.getTag(), layoutId);
    }

    private void addAudioFragment(FragmentTransaction transaction) {
        Fragment frag = null;
        boolean enabled = FeatureManager.getInstance().isForecastAudio();

        // Added only when the audio feature is on and the selected location has no asset id.
        if (enabled && !isSpecialLocation()) {
            if (audioForecastFragment == null) {
                // Built with the location known at creation; later changes reach it through
                // updateLocation in showLocation.
                audioForecastFragment = LocationAudioForecastFragment.newInstance(location);
            }

            frag = audioForecastFragment;
            int layoutId = ensureFragmentContainer(frag, mainContainer, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, -1);
            FragmentUtils.showOrAddFragment(transaction, getActivity(), frag, "audioForecast", layoutId);
        }
    }

    private void addLiveVideoFragment(FragmentTransaction transaction) {
        // Video needs both the config flag and a forecast URL; if either is missing, an existing
        // video child is removed below.
        boolean shouldDisplay = this.videoEnabled && this.videoForecastUrl != null;

        Fragment frag = null;

        if (shouldDisplay) {
            if (liveVideoFragment == null) {
                TypedMap config = getMediaConfig();
                // Analytics settings from the media config go to the player; null when there is no
                // config.
                JsonObject trackingObj = config != null ? config.getJsonObject("analytics") : null;

                liveVideoFragment = LiveVideoFragment.newInstance(videoForecastUrl, trackingObj);
            }
            frag = liveVideoFragment;

            // The video container id is cached in its own field instead of being checked against
            // the view tree on each refresh.
            if (liveVideoLayoutId == -1) {
                liveVideoLayoutId = ensureFragmentContainer(frag, videoContainer, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, -1);
            }

            FragmentUtils.showOrAddFragment(transaction, getActivity(), frag, "liveVideo", liveVideoLayoutId);
        } else {
            if (liveVideoFragment != null) {
                // The field and container id are cleared so a later enable builds a fresh player
                // in a new container.
                removeFragment(transaction, liveVideoFragment);
                liveVideoFragment = null;
                liveVideoLayoutId = -1;
            }
        }
    }

    private void removeFragment(FragmentTransaction transaction, Fragment fragment) {
        if (fragment != null) {
            // Removes the fragment's hosting container from contentLayout as well as the fragment
            // itself; the fragment must already have a created view.
            ViewGroup parent = (ViewGroup) fragment.getView().getParent();
            contentLayout.removeView(parent);
            transaction.remove(fragment);
        }
    }

    private void observeLocation(WDTLocation newLocation) {

        if (newLocation != null) {

            // Removes the earlier observer from the location shown so far (showLocation calls this
            // before assigning location), so the old location stops driving refreshes.
            if (locationObserver != null) {
                location.deleteObserver(locationObserver);
                locationObserver = null;
            }

            locationObserver = new Observer() {

                @Override
                public void update(Observable observable, Object data) {
                    // Updates are handled only while this fragment is visible; a megafeed update
                    // refreshes just the forecast views, each other listed type refreshes every
                    // child, and any other type does nothing.
                    WDTLocation.LocationUpdateType updateType = (WDTLocation.LocationUpdateType)data;
                    if(FragmentUtils.isFragmentVisible(WHTLocationFragment.this)) {
                        switch(updateType) {
                        case ALERT:
                            refreshAllViews();
                            break;
                        case CUSTOM_ALERTS:
                            refreshAllViews();
                            break;
                        case MEGAFEED:
                            refreshForecast();
                            break;
                        case HEAVY_RAIN:
                            refreshAllViews();
                            break;
                        case TROPICAL_THREAT:
                            refreshAllViews();
                            break;
                        case LIGHTNING:
                            refreshAllViews();
                            break;
                        }
                    }
                }
            };

            // Access each feed before observing the location
            newLocation.getMegafeed();
            newLocation.getAlertFeed();
            newLocation.getLightningFeed();
            newLocation.getCustomAlertFeed();
            newLocation.getMegafeed();
            // and fetch those whose data is missing or old
            newLocation.loadFeeds();

            // The observer is attached after loadFeeds. The refresh timer calls this method on
            // every tick, so each tick swaps in a fresh observer and asks the location to reload
            // its feeds.
            newLocation.addObserver(locationObserver);
        }
    }

    private void showLocation(WDTLocation newLocation) {
        updateLoadProgress();
        if (newLocation != null) {
            // Called before the field is assigned so observeLocation can detach from the previous
            // location.
            this.observeLocation(newLocation);

            this.location = newLocation;
            this.updateHeader();
            // While hidden, only the stored location and header change; the children are updated
            // only when the fragment is visible.
            if (FragmentUtils.isFragmentVisible(this)) {
                if (alertFragment != null) {
                    alertFragment.setLocation(newLocation);
                }

                if (customAlertFragment != null) {
                    customAlertFragment.setLocation(newLocation);
                }

                if (lightningFragment != null) {
                    lightningFragment.setLocation(this.location);
                }

                if (heavyRainFragment != null) {
                    heavyRainFragment.setLocation(location);
                }

                if (tropicalFragment != null) {
                    tropicalFragment.setLocation(location);
                }

                if (forecastFragment != null) {
                    forecastFragment.setLocation(this.location);
                }

                if (audioForecastFragment != null) {
                    audioForecastFragment.updateLocation(this.location);
                }

                if (mainFragment != null) {
                    if (mainFragment instanceof LocationForecastView) {
                        ((LocationForecastView) mainFragment).setLocation(this.location);
                    }
                }

                // The loading view shown here is hidden again by refreshAllViews at the end of
                // this block.
                if (loadProgressView != null) {
                    loadProgressView.setVisibility(View.VISIBLE);
                }

                if (headerBar != null) {
                    headerBar.setTitle(this.location.getName());
                }

                // When forecast data is present, the configured forecast overrides are applied as
                // WeatherReport defaults before the views refresh.
                if (this.location.getMegafeed() != null) {
                    this.location.getMegafeed();
                    WeatherReport.setDefaultParams(forecastOverride);
                }

                this.refreshAllViews();
                this.refreshForecast();
            }
        }
    }

    private void refreshForecast() {
        // Refreshes only the current-conditions child and, if it is a forecast view, the main
        // child; this is the path used for megafeed updates, and nothing happens before the
        // forecast child exists.
        if (forecastFragment != null) {
            forecastFragment.setLocation(this.location);

            if (mainFragment != null) {
                if (mainFragment instanceof LocationForecastView) {
                    ((LocationForecastView) mainFragment).setLocation(this.location);
                }
            }
        }
    }

    private void updateLoadProgress() {
        boolean hasPermission = LocationManager2.getInstance().hasLocationPermission();
        boolean tracking = LocationManager2.getInstance().isTracking();

        // Show loading only while the location data is missing and location tracking is active
        boolean showLoading = location == null || location.getMegafeed() == null;
        // Loading is shown only while data is missing and tracking can deliver it. Example: no
        // location, permission granted, tracking on gives VISIBLE; the same with permission denied
        // gives GONE.
        if (showLoading && (!hasPermission || !tracking)) {
            showLoading = false;
        }

        loadProgressView.setVisibility(showLoading ? View.VISIBLE : View.GONE);
    }

    private void refreshAllViews() {

        // Requires both the forecast child and location to be non-null; callers reach this only
        // after refreshFragments and showLocation.
        forecastFragment.setLocation(this.location);

        if (alertFragment != null) {
            alertFragment.setLocation(this.location);
        }

        if (customAlertFragment != null) {
            customAlertFragment.setLocation(this.location);
        }

        if (lightningFragment != null) {
            lightningFragment.setLocation(this.location);
        }

        if (heavyRainFragment != null) {
            heavyRainFragment.setLocation(location);
        }

        if (tropicalFragment != null) {
            tropicalFragment.setLocation(location);
        }

        // Reports the alert count to the listener, using 0 when the location has no alert feed.
        AlertFeed alertFeed = this.location.getAlertFeed();

        if(alertFeed != null) {
            listener.onAlertCountChanged(this, alertFeed.getAlertCount());
        } else {
            listener.onAlertCountChanged(this, 0);
        }

        loadProgressView.setVisibility(View.GONE);
    }

    public void loadMediaConfig() {
        // Does nothing without a config, leaving the current or default field values in place.
        if(mediaConfig != null) {
            // Map defaults are reset before reading overrides, so a config without a "map" section
            // falls back to type 0 and zoom 8.
            this.defaultMapType = 0;
            this.defaultZoomLevel = 8.0f;

            TypedMap map = mediaConfig.getMap("map");
            if (map != null) {
                if (map.containsKey("defaultMapType")) {
                    this.defaultMapType = map.getInteger("defaultMapType");
                }

                if (map.containsKey("defaultZoomLevel")) {
                    this.defaultZoomLevel = map.getFloat("defaultZoomLevel");
                }
            }

            this.videoForecastUrl = mediaConfig.getString("videoForecastUrl");
            this.allowSocialReports = mediaConfig.getBooleanOrDefault("allowSocialReports", false);

            // The map is hidden only on phones whose config sets hideMapPhone; every other case
            // shows it.
            if (ScreenUtils.isPhone() && mediaConfig.getBooleanOrDefault("hideMapPhone", false)) {
                this.showMap = false;
            } else {
                this.showMap = true;
            }
            this.videoEnabled = mediaConfig.getBooleanOrDefault("videoEnabled", false);

            // Read from the phone-specific key on any device; the value "ABCLocation" is what
            // refreshFragments and createMainFragment check.
            this.collectionLayout = mediaConfig.getString("collectionLayoutPhone");

            this.forecastOverride = mediaConfig.getMap("forecastOverride");
            this.useCustomTitleView = mediaConfig.getBooleanOrDefault("useCustomTitleView", false);
        }
    }

    @Override
    public void setMediaConfig(TypedMap typedMap) {
        super.setMediaConfig(typedMap);

        this.defaultMapType = 0;
        this.defaultZoomLevel = 8.0f;

        TypedMap map = typedMap.getMap("map");
        if (map != null) {
            if (map.containsKey("defaultMapType")) {
                this.defaultMapType = map.getInteger("defaultMapType");
            }

            if (map.containsKey("defaultZoomLevel")) {
                this.defaultZoomLevel = map.getFloat("defaultZoomLevel");
            }
        }

        this.videoForecastUrl = typedMap.getString("videoForecastUrl");

        if (ScreenUtils.isPhone() && mediaConfig.getBooleanOrDefault("hideMapPhone", false)) {
            this.showMap = false;
        } else {
            this.showMap = true;
        }
        this.videoEnabled = typedMap.getBooleanOrDefault("videoEnabled", false);

        this.forecastOverride = typedMap.getMap("forecastOverride");
        this.useCustomTitleView = typedMap.getBooleanOrDefault("useCustomTitleView", false);
    }

    /**
     * Reuses the cached main child when there is one. Otherwise "ABCLocation" gives a collection
     * forecast, a selected location with an asset id gives a WHTForecastAssetFragment loaded by
     * reflection (or null when that class cannot be loaded, leaving no main section), and any
     * other case gives a forecast detail child. A new child receives this fragment's media config.
     */
    private Fragment createMainFragment() {
        Fragment frag = null;

        if (mainFragment != null) {
            frag = mainFragment;
        } else {
            BaseMediaFragment mediaFrag = null;
            if (this.collectionLayout != null && "ABCLocation".equals(this.collectionLayout)) {
                mediaFrag = new CollectionForecastFragment();
            } else {
                if (isSpecialLocation()) {
                    if (ReflectUtils.loadClass("WHTForecastAssetFragment") != null) {
                        mediaFrag = (BaseMediaFragment) ReflectUtils.newInstance("WHTForecastAssetFragment");
                    }
                    frag = mediaFrag;
                } else {
                    mediaFrag = new ForecastDetailFragment();
                }
            }
            frag = mediaFrag;

            if (frag != null && frag instanceof BaseMediaFragment && mediaFrag != null) {
                mediaFrag.setMediaConfig(getMediaConfig());
            }
        }
        return frag;
    }

    private boolean isSpecialLocation() {
        // Checks the manager's selected location rather than the field, so it reflects the
        // selection even before showLocation runs.
        WDTLocation loc = LocationManager2.getInstance().getSelectedLocation();
        return (loc != null && StringUtils.hasText(loc.getAssetId()));
    }

    // Listeners

    private Observer locationListObserver = new Observer() {

        public void update(Observable observable, Object data) {
            // Ignored while detached, because showLocation touches child fragments and the header.
            if(isAdded()) {
                if (data instanceof LocationManager2.UpdateType) {
                    LocationManager2.UpdateType type = (LocationManager2.UpdateType)data;

                    // A new selection is always shown; a current-location update is shown only
                    // when the selected location equals the current one, so updates for an
                    // unselected tracked location are dropped.
                    if(type == LocationManager2.UpdateType.SELECTED) {
                        // User selected a new location
                        WDTLocation location = LocationManager2.getInstance().getSelectedLocation();
                        Log.d("WHTLoc", String.format("mLocationListObserver.EnumChangedLocation - %s", location.getName()));
                        showLocation(location);
                    } else if(type == LocationManager2.UpdateType.CURRENT) {
                        // New update to current location, active if selected
                        WDTLocation selectedLoc = LocationManager2.getInstance().getSelectedLocation();
                        WDTLocation currentLoc = LocationManager2.getInstance().getCurrentLocation();
                        if(selectedLoc != null && selectedLoc.equals(currentLoc)) {
                            showLocation(currentLoc);
                        }
                    }
                }
            }
        }
    };

    // Push Alert

    private void handlePushAlert(WDTPushAlert alert) {
        LogUtils.debug("push: TODO");

        // Lightning and custom alerts go to their own lists, WWA alerts are looked up by alert id
        // in the location alert list, and any other type is ignored.
        WDTPushAlert.Type alertType = alert.getType();

        switch(alertType) {
            case WWA:
                String alertId = alert.getAlertId();
                showAlertMessage(alertId);
                break;
            case LIGHTNING:
                showLightningAlert(alert);
                break;
            case CUSTOM:
                String category = alert.getCategory();
                // Custom alerts are split by category: heavy rain and tropical threat have their
                // own lists, and every other category goes to the custom alert list.
                if ("WDT_HEAVY_RAIN".equals(category)) {
                    showHeavyRainAlert(alert);
                } else if ("WDT_TROPICAL_THREAT".equals(category)) {
                    showTropicalAlert(alert);
                } else {
                    showCustomAlert(alert);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles the alert now if the forecast child is visible, otherwise stores it for onResume;
     * onResume also calls this with the current event, and a null event is ignored. Either way the
     * event is consumed and the push count is reset.
     */
    @Subscribe
    public void onEvent(PushAlertEvent event) {
        if (event != null) {
            WDTPushAlert alert = event.getAlert();

            if (FragmentUtils.isFragmentVisible(forecastFragment)) {
                handlePushAlert(alert);
            } else {
                pendingPushAlert = alert;
            }

            EventBusHelper.consume(event);
            WDTGooglePushService.resetCount();
        }
    }

    public void showAlertMessage(String alertId) {
        // If the alert list has not been created, the location's alert feed is force-refreshed
        // instead; location must be non-null on this path.
        if (alertFragment != null) {
            alertFragment.selectAlertById(alertId);
        } else {
            location.getAlertFeed().refresh(true);
        }
    }

    public void showLightningAlert(WDTPushAlert alert) {
        // Falls back to refreshing the lightning feed when the lightning list does not exist yet.
        if (lightningFragment != null) {
            lightningFragment.showAlert(alert, location);
        } else {
            location.getLightningFeed().refresh(true);
        }
    }

    public void showCustomAlert(WDTPushAlert alert) {
        if (customAlertFragment != null) {
            String uid = alert.getUid();
            customAlertFragment.selectAlertById(uid);
        } else {
            location.getCustomAlertFeed().refresh(true);
        }
    }

    public void showHeavyRainAlert(WDTPushAlert alert) {
        // Without the heavy rain list, the custom alert feed is refreshed, since heavy rain alerts
        // arrive as custom alerts.
        if (heavyRainFragment != null) {
            String uid = alert.getUid();
            heavyRainFragment.selectAlertById(uid);
        } else {
            location.getCustomAlertFeed().refresh(true);
        }
    }

    public void showTropicalAlert(WDTPushAlert alert) {
        // Without the tropical list, the custom alert feed is refreshed, since tropical alerts
        // arrive as custom alerts.
        if (tropicalFragment != null) {
            String uid = alert.getUid();
            tropicalFragment.selectAlertById(uid);
        } else {
            location.getCustomAlertFeed().refresh(true);
        }
    }

    // Report Button Listeners

    private void openSocialReport() {
        FragmentActivity activity = getActivity();

        // The analytics data is serialized to JSON and handed to the social report screen under
        // the "mediaConfig" key.
        String analyticsJson = getAnalyticsData().toString();
        Bundle extras = new Bundle();
        extras.putString("mediaConfig", analyticsJson);

        IntentUtils.startActivity(activity, WHTSocialWeatherActivity.class, extras, 0);
    }

    // Refresh

    private Runnable refreshRunnable = new Runnable() {

        @Override
        public void run() {
            // Each tick re-runs observeLocation on the shown location, which reattaches the
            // observer and reloads its feeds; nothing happens before a location is shown.
            if (location != null) {
                observeLocation(location);
            }
        }
    };
}
