/*
 * Hosts a navigation drawer list built from the page provider and swaps the chosen media fragment
 * into a content frame. An ActionBarDrawerToggle links the drawer to the action bar, and the
 * header bar is styled at setup. While resumed, it listens to LocationManager2, the event bus and
 * a one-minute repeating timer. These paths lead to onLocationStateChanged, which re-registers an
 * observer on the GPS location, the static locations or both, and starts their data refreshes.
 * Those per-location observers reload the list when megafeed, alert, custom-alert or lightning
 * data arrives, and onPause detaches all of these.
 */
package com.valteno.android.whitelabel.interfaces.sidebar;

import android.Manifest;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.cbcnm.iapp.sld.android.wral.R;
import com.valteno.android.common.push.PushAlertEvent;
import com.valteno.android.core.application.WDTApplicationStateService;
import com.valteno.android.location.LocationManager2;
import com.valteno.android.location.WDTLocation;
import com.valteno.android.pushlib.WDTPushAlert;
import com.valteno.android.utils.DateTimeUtils;
import com.valteno.android.utils.ThreadUtils;
import com.valteno.android.whitelabel.WHTMainActivity;
import com.valteno.android.whitelabel.fragments.media.WHTMediaFragment;
import com.valteno.android.whitelabel.gui.WHTHeaderBar;
import com.valteno.android.whitelabel.managers.StationManager;

import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.greenrobot.eventbus.Subscribe;

import unnamed.AlertHelper;
import unnamed.BackgroundTrackingEvent;
import com.valteno.android.whitelabel.fragments.media.BaseMediaFragment;
import unnamed.EventBusHelper;
import unnamed.FragmentUtils;
import unnamed.InterfaceFragment;
import unnamed.PageProvider;
import unnamed.PermissionManager;
import unnamed.RepeatingTask;

public class WHTSidebarInterface extends InterfaceFragment {

    /////// VARIABLES
    // The sidebar list
    private WHTSidebarListView sidebarList;

    // The drawer toggle
    private DrawerLayout drawerLayout;
    /**
     * Created in setupDrawer during onActivityCreated. onOptionsItemSelected,
     * onConfigurationChanged and onMainActivityCreated dereference it, so they rely on setupDrawer
     * having already run.
     */
    private ActionBarDrawerToggle drawerToggle;

    // Location timer
    private RepeatingTask refreshTimer;
    /**
     * Each tick of the repeating timer reruns a full refresh through refreshRunnable.
     */
    private final long refreshIntervalMs = DateTimeUtils.MILLIS_PER_MINUTE;

    // Location observers
    private HashMap<String, Observer> locationObservers = new HashMap<String, Observer>();
    /**
     * Both maps are keyed by location id and kept in step. registerLocation puts into both, and
     * unregisterLocation and onPause remove from both, so onPause can find the location each
     * observer was added to.
     */
    private HashMap<String, WDTLocation> locationsById = new HashMap<String, WDTLocation>();

    // Observe location manager updates
    private Observer locationObserver = new Observer() {

        @Override
        public void update(Observable observable, Object data) {

            // Any UpdateType reloads the list. onLocationStateChanged itself skips ERROR and any
            // type other than CURRENT and STATIC.
            if(data instanceof LocationManager2.UpdateType) {

                LocationManager2.UpdateType updateType = (LocationManager2.UpdateType) data;

                // Handle location change
                onLocationStateChanged(updateType);

                // Update view
                updateSidebarList();
            }
        }
    };

    // Refresh the location
    private Runnable refreshRunnable = new Runnable() {

        @Override
        public void run() {

            // A null update type means refresh both the GPS location and all static locations.
            onLocationStateChanged(null);
        }
    };


    ////////////////////////////////////////////////////////////////////////////////
    /////// LIFECYCLE
    ////////////////////////////////////////////////////////////////////////////////

    //--------------------------------------
    // onCreateView
    //--------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View sidebarView = inflater.inflate(R.layout.fragment_interface_sidebar, container, false);

        // Bind list
        bindSidebarList(sidebarView);

        return sidebarView;
    }

    private void bindSidebarList(View view) {

        this.sidebarList = (WHTSidebarListView) view.findViewById(R.id.left_drawer);
        // The list gets a reference back to this interface.
        this.sidebarList.setInterface(this);
        this.sidebarList.setSelector(com.valteno.android.whitelabel.R.drawable.sidebar_cell_background_row);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // setupDrawer needs getView() to be non-null, which onActivityCreated guarantees because
        // onCreateView has already returned the view.
        setupDrawer();
        refreshSidebar();
    }

    @Override
    public void onPageProviderChanged(PageProvider pageProvider) {
        refreshSidebar();
    }

    private void refreshSidebar() {

        View view = getView();
        PageProvider pageProvider = super.getPageProvider();
        if(view != null && pageProvider != null) {

            // As in the tab interface, reloading waits until both the view and the page provider
            // exist. Either this callback or onPageProviderChanged may be the one that succeeds.
            updateSidebarList();
        }
    }

    private void setupDrawer() {

        final Activity activity = getActivity();

        this.drawerLayout = (DrawerLayout) getView().findViewById(R.id.drawer_layout);
        this.drawerLayout.setDrawerShadow(com.valteno.android.whitelabel.R.drawable.drawer_shadow, Gravity.START);

        // ActionBarDrawerToggle ties together the proper interactions
        // between the sliding drawer and the action bar app icon
        this.drawerToggle = new ActionBarDrawerToggle(
                activity,                  /* host Activity */
                this.drawerLayout,         /* DrawerLayout object */
                R.string.drawer_open,  /* "open drawer" description for accessibility */
                R.string.drawer_close  /* "close drawer" description for accessibility */
        ) {

            @Override
            public void onDrawerClosed(View view) {
                activity.invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                activity.invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }
        };
        this.drawerLayout.addDrawerListener(this.drawerToggle);

        // Aligns the toggle's indicator with the drawer's current open or closed state.
        // onMainActivityCreated syncs it again.
        this.drawerToggle.syncState();

        // Set up the action bar
        setupActionBar();
    }

    private void setupActionBar() {

        // The cast requires the host to be WHTMainActivity. Up navigation is enabled so the
        // toggle's icon appears, and it is then shown as a hamburger on a black header.
        WHTMainActivity mainActivity = (WHTMainActivity) getActivity();
        WHTHeaderBar headerBar = mainActivity.getHeaderBar();
        mainActivity.setHeaderBar(headerBar);

        ActionBar actionBar = mainActivity.getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        headerBar.setNavigationIcon(com.valteno.android.whitelabel.R.drawable.hamburger);
        headerBar.setBackgroundColor(Color.BLACK);
    }

    //--------------------------------------
    // onResume
    //--------------------------------------

    @Override
    public void onResume() {

        super.onResume();

        // The first resume creates the timer, and later resumes resume the one that onPause
        // paused.
        if(this.refreshTimer == null) {
            this.refreshTimer = new RepeatingTask(refreshRunnable, refreshIntervalMs);
        } else {
            this.refreshTimer.resume();
        }

        LocationManager2.getInstance().addObserver(locationObserver);

        EventBusHelper.register(this);

        // A full refresh is needed here because onPause dropped every per-location observer.
        onLocationStateChanged(null);
    }

    //--------------------------------------
    // onPause
    //--------------------------------------

    @Override
    public void onPause() {

        super.onPause();

        LocationManager2.getInstance().deleteObserver(locationObserver);
        EventBusHelper.unregister(this);

        // pause
        if(this.refreshTimer != null) {
            this.refreshTimer.pause();
        }

        // Detach the per-location observers; onResume registers every location again.
        for(String locationId : this.locationObservers.keySet()) {
            // Each observer is removed from the location object it was added to, found through
            // locationsById. Both maps are then cleared.
            this.locationsById.get(locationId).deleteObserver(this.locationObservers.get(locationId));
        }
        this.locationObservers.clear();
        this.locationsById.clear();
    }

    //--------------------------------------
    // On Options Item Selected
    //--------------------------------------

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home/up action should open or close the drawer.
        // ActionBarDrawerToggle will take care of this.
        if (this.drawerToggle.onOptionsItemSelected(item)) {
            // The toggle consumes the home/up item, and every other item goes to the superclass.
            return true;
        }

        // Handle action buttons
        switch(item.getItemId()) {

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onMainActivityCreated(Bundle savedInstanceState) {

        this.drawerToggle.syncState();

        // Request the location permission after a delay if it is missing
        if (!LocationManager2.getInstance().hasLocationPermission()) {
            // If the permission is missing, after 3 seconds StationManager is disabled and the
            // fine-location permission is requested from the current activity.
            ThreadUtils.postToMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    StationManager.getInstance().setEnabled(false);
                    PermissionManager.getInstance().requestPermission(
                            getActivity(),
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            73,
                            true,
                            null
                    );
                }
            }, 3000L);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        // Pass any configuration change to the drawer toggle
        this.drawerToggle.onConfigurationChanged(newConfig);
    }

    ////////////////////////////////////////////////////////////////////////////////
    /////// BACKGROUND TRACKING
    ////////////////////////////////////////////////////////////////////////////////

    @Subscribe
    public void onEvent(BackgroundTrackingEvent backgroundTrackingEvent) {

        // Treated like a GPS location update: only the current location is re-registered and
        // refreshed, and then the list reloads.
        onLocationStateChanged(LocationManager2.UpdateType.CURRENT);
        updateSidebarList();
    }

    ////////////////////////////////////////////////////////////////////////////////
    /////// ALERTS
    ////////////////////////////////////////////////////////////////////////////////

    @Subscribe
    public void onEvent(final PushAlertEvent pushAlertEvent) {

        if(pushAlertEvent != null) {

            // MEDIA alerts show the list content found under the "mediaAlerts" account type. Any
            // other alert shows the location fragment, and only when the alert has a location.
            // showContent also selects that location.
            AlertHelper.handle(pushAlertEvent.getLocation());

            WDTPushAlert pushAlert = pushAlertEvent.getAlert();
            WDTLocation location = pushAlertEvent.getLocation();

            if(pushAlert.getType() == WDTPushAlert.Type.MEDIA) {

                // Show media alert
                BaseMediaFragment oldFragment = sidebarList.getContent();
                WHTMediaFragment mediaAlertFragment = (WHTMediaFragment) sidebarList.findContentByAccountType("mediaAlerts");
                showContent(mediaAlertFragment, oldFragment, location);
            } else {

                // Show the selected location
                if(location != null) {
                    BaseMediaFragment oldFragment = sidebarList.getContent();
                    showContent(sidebarList.getLocationFragment(), oldFragment, location);
                }
            }

            // Refresh the list after a delay
            ThreadUtils.postToMainThreadDelayed(new Runnable() {
                @Override
                public void run() {

                    // The list reloads 5 seconds after the alert is handled.
                    updateSidebarList();
                }
            }, 5000L);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    /////// PAGES
    ////////////////////////////////////////////////////////////////////////////////

    @Override
    public void switchToPage(int pageIndex) {
        // Nothing to do
    }

    ////////////////////////////////////////////////////////////////////////////////
    /////// SHOWING CONTENT
    ////////////////////////////////////////////////////////////////////////////////

    public void showContent(BaseMediaFragment newFragment, BaseMediaFragment oldFragment, WDTLocation location) {

        // set current location
        storeLocation(location);

        // update the main content by replacing fragments
        FragmentActivity activity = getActivity();
        // The location is selected before the transaction. The old fragment is hidden and the new
        // one is shown, or added if absent, in content_frame, all in one commit, and then the
        // drawer closes.
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();

        // Hide the old fragment
        if(oldFragment != null) {
            ft.hide(oldFragment);
        }

        FragmentUtils.showOrAddFragment(ft, activity, newFragment, newFragment.getTag(), R.id.content_frame);

        ft.commit();

        // Close the drawer
        if(this.drawerLayout != null) {
            this.drawerLayout.closeDrawers();
        }
	}

    ////////////////////////////////////////////////////////////////////////////////
    /////// LOCATIONS
    ////////////////////////////////////////////////////////////////////////////////

	private void storeLocation(final WDTLocation newLocation) {

        // A null location leaves the selection unchanged, and a location equal to the current one
        // skips selectLocation.
        if(newLocation != null) {

            WDTLocation currentLocation = LocationManager2.getInstance().getSelectedLocation();

            // set the current location
            if(!newLocation.equals(currentLocation)) {
                LocationManager2.getInstance().selectLocation(newLocation);
            }
        }
    }

    private void onLocationStateChanged(LocationManager2.UpdateType updateType) {

        // Update types map to work as follows: null refreshes the GPS and static locations,
        // CURRENT refreshes GPS only, STATIC refreshes static only, and ERROR or any other type
        // such as SELECTED does nothing.
        if(updateType != LocationManager2.UpdateType.ERROR) {

            boolean refreshAll = updateType == null;
            boolean updateGpsDisplay = updateType == LocationManager2.UpdateType.CURRENT;
            boolean updateStaticDisplay = updateType == LocationManager2.UpdateType.STATIC;

            // GPS Location
            if (updateGpsDisplay || refreshAll) {
                WDTLocation currentLocation = LocationManager2.getInstance().getCurrentLocation();
                if (currentLocation != null) {
                    // Each location is invalidated and then re-registered, which also starts its
                    // four data refreshes.
                    currentLocation.invalidate();
                    registerLocation(currentLocation);
                }
            }

            // Static locations
            if (updateStaticDisplay || refreshAll) {
                List<WDTLocation> staticLocations = LocationManager2.getInstance().getLocations();
                if (staticLocations != null) {
                    for (WDTLocation l : staticLocations) {
                        l.invalidate();
                        registerLocation(l);
                    }
                }
            }
        }
    }

    /**
     * Unregistering first keeps at most one observer per location id. The new observer reloads the
     * list only when the application is running, this fragment is visible and the update is one of
     * the four data types. It casts the notification payload to LocationUpdateType.
     */
    private void registerLocation(WDTLocation location) {

        // unregister old location observer
        unregisterLocation(location);

        // Observe location changes
        Observer observer = new Observer() {
            @Override
            public void update(Observable observable, Object data) {

                if (WDTApplicationStateService.isRunning() && FragmentUtils.isFragmentVisible(WHTSidebarInterface.this)) {

                    WDTLocation.LocationUpdateType updateType = (WDTLocation.LocationUpdateType) data;

                    if(updateType == WDTLocation.LocationUpdateType.MEGAFEED ||
                            updateType == WDTLocation.LocationUpdateType.ALERT ||
                            updateType == WDTLocation.LocationUpdateType.CUSTOM_ALERTS ||
                            updateType == WDTLocation.LocationUpdateType.LIGHTNING) {

                        updateSidebarList();
                    }
                }
            }
        };

        // Store observer
        location.addObserver(observer);
        // The observer is added before the four refresh calls, so notifications those refreshes
        // produce reach it.
        location.refreshMegafeed();
        location.refreshAlerts();
        location.refreshCustomAlerts();
        location.refreshLightning();

        // Storing under the id lets a later call with a different WDTLocation instance that has
        // the same id replace this entry.
        this.locationObservers.put(location.getId(), observer);
        this.locationsById.put(location.getId(), location);
    }

    private void unregisterLocation(WDTLocation location) {

        // The lookup is by id, and the stored observer is removed from the stored instance, which
        // is the object it was added to, not necessarily the argument.
        String locationId = location.getId();
        Observer observer = this.locationObservers.get(locationId);
        WDTLocation mLocation = this.locationsById.get(locationId);

        if(observer != null) {
            mLocation.deleteObserver(observer);
        }

        this.locationObservers.remove(locationId);
        this.locationsById.remove(locationId);
    }

    private void updateSidebarList() {

        PageProvider pageProvider = this.getPageProvider();
        if(this.sidebarList != null && pageProvider != null) {
            // Called from many paths. Calls made before the list is bound or while there is no
            // page provider do nothing.
            this.sidebarList.loadSections(pageProvider);
        }
    }
}
