/*
 * Builds a bottom tab bar from section 0 of the page provider and shows one media fragment per tab
 * in a shared content container. Building waits until both the view and the page provider exist,
 * then creates a TabHolder and a weighted tab view per page, remembers which tab is the location
 * item, and selects tab 0. Every selection, whether from a click, switchToPage or a push alert,
 * goes through selectTab, which swaps fragments with a direction-dependent slide and recolours the
 * old and new tab. Location-selection changes and push alerts are received only between onResume
 * and onPause; the first updates the location tab's title.
 */
package com.valteno.android.whitelabel.interfaces;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cbcnm.iapp.sld.android.wral.R;
import com.valteno.android.common.push.PushAlertEvent;
import com.valteno.android.location.LocationManager2;
import com.valteno.android.location.WDTLocation;
import com.valteno.android.utils.AppResources;
import com.valteno.android.utils.ThreadUtils;
import com.valteno.android.whitelabel.gui.ItemPosition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import org.greenrobot.eventbus.Subscribe;

import unnamed.AlertHelper;
import unnamed.AppConfig;
import com.valteno.android.whitelabel.fragments.media.BaseMediaFragment;
import unnamed.EventBusHelper;
import unnamed.FragmentUtils;
import unnamed.InterfaceFragment;
import unnamed.PageProvider;

public class WHTTabInterface extends InterfaceFragment {

    /////// VARIABLES

    // Tabs

    private ArrayList<TabHolder> tabHolders;

    // The current tab index
    private int currentTabIndex = -1;

    // The default tab index
    private int defaultTabIndex = -1;

    // The colors
    private int normalTextColor;
    /**
     * Both colours are read in onCreateView. normalTextColor tints a tab that is losing selection
     * and selectedTextColor tints the current tab, for icon and title alike.
     */
    private int selectedTextColor;

    // Tab views
    private HashMap<Integer, BaseMediaFragment> fragments;
    /**
     * Receives every tab view. Each view gets layout weight 1, so the tabs share the bar's width
     * equally.
     */
    private LinearLayout tabBar;

    /**
     * Added in onResume and removed in onPause, so title updates arrive only while the fragment is
     * resumed. Only SELECTED updates act; other update types and payloads that are not an
     * UpdateType are ignored.
     */
    private Observer locationObserver = new Observer() {

        @Override
        public void update(Observable observable, Object data) {

            if(data instanceof LocationManager2.UpdateType) {

                LocationManager2.UpdateType updateType = (LocationManager2.UpdateType) data;

                if(updateType == LocationManager2.UpdateType.SELECTED) {
                    WDTLocation location = LocationManager2.getInstance().getSelectedLocation();
                    onLocationChanged(location);
                }
            }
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

        View view = inflater.inflate (R.layout.fragment_tab, container, false);
        normalTextColor = getResources().getColor(R.color.tabbarTextNormalColor);
        selectedTextColor = getResources().getColor(R.color.tabbarTextSelectedColor);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // Either this callback or onPageProviderChanged can come second, and both go through
        // initTabsIfReady, so the tabs are built by whichever call finds both the view and the
        // provider present.
        initTabsIfReady();
    }

    @Override
    public void onPageProviderChanged(PageProvider pageProvider) {

        initTabsIfReady();
    }

    private void initTabsIfReady() {

        View view = getView();
        PageProvider pageProvider = super.getPageProvider();
        if(view != null && pageProvider != null) {

            // Building waits until there is both a view and a page provider, since buildTabs uses
            // both. A new config builds a new interface (WHTMainActivity), so the tabs are built
            // once here.
            if (fragments == null) {
                // A non-null fragments map is what marks the tabs as built, so later provider
                // changes do not build a second set.
                buildTabs();
            }
        }
    }

    /**
     * On any AppConfig notification, this removes every stored tab fragment in one committed
     * transaction and then runs buildTabs again, which creates fresh fragment and holder
     * collections.
     */
    private void observeTabRebuild() {

        AppConfig.getInstance().addObserver(new Observer() {

            @Override
            public void update(Observable observable, Object data) {

                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

                for(Integer key : fragments.keySet()) {

                    Fragment fragment = fragments.get(key);
                    if(fragment != null) {
                        ft.remove(fragment);
                    }
                }
                ft.commit();

                buildTabs();
            }
        });
    }

    //--------------------------------------
    // onResume
    //--------------------------------------

    @Override
    public void onResume() {

        super.onResume();

        // Register receivers
        EventBusHelper.register(this);
        // Paired with deleteObserver in onPause, so the observer is registered at most while
        // resumed.
        LocationManager2.getInstance().addObserver(locationObserver);
    }

    //--------------------------------------
    // onPause
    //--------------------------------------

    @Override
    public void onPause() {

        super.onPause();

        // Unregister receivers
        LocationManager2.getInstance().deleteObserver(locationObserver);
        EventBusHelper.unregister(this);
    }

    //--------------------------------------
    // onSwitchToPage
    //--------------------------------------

    @Override
    public void switchToPage(int tabIndex) {

        // The index is a tab index within section 0, matching the keys used in buildTabs.
        selectTab(tabIndex);
    }

    ////////////////////////////////////////////////////////////////////////////////
    /////// BUILDING TABS
    ////////////////////////////////////////////////////////////////////////////////

    private void buildTabs() {

        // Every tab uses the same index in three places: the fragments key, the tabHolders
        // position and the tab view id. With three pages, for example, all three use 0, 1 and 2.
        tabBar = (LinearLayout) getView().findViewById(R.id.tabBar);
        fragments = new HashMap<>();
        tabHolders = new ArrayList<>();

        PageProvider pageProvider = this.getPageProvider();
        if(pageProvider != null) {

            int sectionIndex = 0;
            // Only section 0 of the provider becomes tabs.
            int tabCount = pageProvider.getPageSize(sectionIndex);
            for(int i = 0; i < tabCount; i++) {

                BaseMediaFragment tabFragment = pageProvider.getPage(sectionIndex, i);
                fragments.put(i, tabFragment);

                TabHolder tabHolder = new TabHolder();
                tabHolders.add(tabHolder);
                createTabView(i, tabFragment, tabHolder);
            }
        }

        // On the first build currentTabIndex is -1, so tab 0 is shown without a slide animation
        // and no previous tab is recoloured.
        selectTab(0);
        updateLocationTitle();
    }

    /**
     * Replaces the location tab's label with the selected location's name. Nothing changes while
     * no tab is the location item (defaultTabIndex is -1) or while no location is selected.
     */
    public void updateLocationTitle() {

        if (defaultTabIndex != -1 && tabHolders.get(defaultTabIndex) != null) {
            if (tabHolders.get(defaultTabIndex).titleView != null) {
                WDTLocation currentLocation = LocationManager2.getInstance().getSelectedLocation();
                if (currentLocation != null) {
                    tabHolders.get(defaultTabIndex).titleView.setText(currentLocation.getName());
                }
            }
        }
    }

    private void createTabView(int tabIndex, BaseMediaFragment fragment, TabHolder tabHolder) {

        // Inflate
        FragmentActivity activity = getActivity();
        FrameLayout tabView = (FrameLayout) activity.getLayoutInflater().inflate(R.layout.include_tab, null);
        // The view id carries the tab index, which tabClickListener reads back to know which tab
        // was tapped.
        tabView.setId(tabIndex);
        tabView.setOnClickListener(tabClickListener);

        // The title
        String label = fragment.getTitle();

        // The image
        String tabName = fragment.getImage();

        // If this is the default page, remember its index
        PageProvider pageProvider = this.getPageProvider();
        if(pageProvider != null) {

            int sectionIndex = 0;
            if(pageProvider.isLocationItem(sectionIndex, tabIndex)) {
                // This is set on each matching tab in order, so if several pages are location
                // items, the last one wins.
                defaultTabIndex = tabIndex;
            }
        }

        // Resources
        int tabImageResourceId = AppResources.getResourceId(tabName, "drawable");
        // Both drawables are looked up by name, so an image name of "home" looks for "home" and
        // "home_selected". A result of 0 is treated as not found.
        int tabImageSelectedResourceId = AppResources.getResourceId(tabName + "_selected", "drawable");

        // Get icons if they exist
        if(tabImageResourceId != 0) {

            // Only tabs with a base icon get an icon and a badge view. Without one, icon and
            // badgeView stay null, which is why later code null-checks them.
            tabHolder.iconRes = tabImageResourceId;
            tabHolder.selectedIconRes = tabImageSelectedResourceId;

            ImageView icon = (ImageView) tabView.findViewById(R.id.tabImage);
            // Starts with a white tint until a selection change recolours the tab.
            icon.setColorFilter(Color.WHITE);
            tabHolder.icon = icon;

            tabHolder.badgeView = (TextView) tabView.findViewById(R.id.tabBadgeCount);

            tabHolder.icon.setImageResource(tabHolder.iconRes);
        }

        // Title
        TextView titleView = (TextView) tabView.findViewById(R.id.tabTitle);
        titleView.setText(label);
        tabHolder.titleView = titleView;
        tabHolder.tabView = tabView;

        // Layout
        tabBar.addView(tabView);
        ((LinearLayout.LayoutParams) tabView.getLayoutParams()).weight = 1.0f;
    }

    /**
     * The slide direction follows the index change. Going from 2 to 0 uses from_left/to_right,
     * going from 0 to 2 uses from_right/to_left, and there is no animation while no tab has been
     * shown yet. This must run before selectTab updates currentTabIndex, because it reads the old
     * index to deselect and hide the previous tab.
     */
    private void showTabFragment(int tabIndex) {

        FragmentActivity activity = getActivity();
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();

        if(this.currentTabIndex != -1) {
            if (this.currentTabIndex > tabIndex) {
                ft.setCustomAnimations(R.anim.transition_from_left, R.anim.transition_to_right);
            } else {
                ft.setCustomAnimations(R.anim.transition_from_right, R.anim.transition_to_left);
            }
        }

        // Show the fragment
        BaseMediaFragment fragment = fragments.get(tabIndex);
        // The fragment's own tag is passed so that a fragment added earlier is shown again rather
        // than added twice.
        FragmentUtils.showOrAddFragment(ft, activity, fragment, fragment.getTag(), R.id.tabContentLayout);

        if(this.currentTabIndex != -1) {

            TabHolder tabHolder = tabHolders.get(this.currentTabIndex);
            if (tabHolder.titleView != null) {
                tabHolder.titleView.setTextColor(normalTextColor);
            }

            if (tabHolder.icon != null) {
                tabHolder.icon.setColorFilter(normalTextColor);
                tabHolder.icon.setImageResource(tabHolder.iconRes);
            }

            // Hide the current tab
            ft.hide(fragments.get(this.currentTabIndex));
            // Marks the hidden fragment as not visible to the user, in the same step that hides it
            // in the transaction.
            fragments.get(this.currentTabIndex).setUserVisibleHint(false);
        }

        // Commit transaction
        ft.commit();
    }

    /**
     * Reselecting the current index does nothing. Otherwise the old tab is hidden and deselected
     * first, then the new index is stored and the new tab gets its selected icon and colour.
     */
    private void selectTab(int tabIndex) {

        // Don't reselect the current tab
        if(this.currentTabIndex != tabIndex) {

            // Show the new tab
            showTabFragment(tabIndex);

            // Keep track of the current tab index
            this.currentTabIndex = tabIndex;

            TabHolder tabHolder = tabHolders.get(this.currentTabIndex);
            if (tabHolder.selectedIconRes != 0) {
                tabHolder.icon.setImageResource(tabHolders.get(this.currentTabIndex).selectedIconRes);
            }

            if (tabHolder.icon != null) {
                tabHolder.icon.setColorFilter(selectedTextColor);
            }

            if (tabHolder.titleView != null) {
                tabHolder.titleView.setTextColor(selectedTextColor);
            }

            // When the location tab becomes current, onDelayedSelect runs on the main thread 500
            // ms later.
            if(isOnDefaultTab()) {

                ThreadUtils.postToMainThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onDelayedSelect();
                    }
                }, 500L);
            }
        }
    }

    private void onDelayedSelect() {
    }

    private boolean isOnDefaultTab() {

        return this.currentTabIndex == this.defaultTabIndex;
    }

    ////////////////////////////////////////////////////////////////////////////////
    /////// TAB LISTENER
    ////////////////////////////////////////////////////////////////////////////////

    private View.OnClickListener tabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // This is the tab index stored by createTabView through setId.
            Integer tabIndex = v.getId();
            selectTab(tabIndex);
        }
    };

    ////////////////////////////////////////////////////////////////////////////////
    /////// ALERTS
    ////////////////////////////////////////////////////////////////////////////////

    @Subscribe
    public void onEvent(final PushAlertEvent pushAlertEvent) {

        // Delivered only while registered with the event bus between onResume and onPause. The
        // alert's location is passed to AlertHelper.
        if(pushAlertEvent != null) {

            // Show alert
            AlertHelper.handle(pushAlertEvent.getLocation());

            // Update tab if showing the default tab
            if(isOnDefaultTab()) {
                selectTab(defaultTabIndex);
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    /////// BADGES
    ////////////////////////////////////////////////////////////////////////////////

    @Override
    public void updateBadgeCount(BaseMediaFragment fragment, int badgeCount) {

        // The tab is found through the fragment's overlay position index, not through the
        // fragments map.
        ItemPosition overlay = fragment.getOverlay();
        TabHolder tabHolder = tabHolders.get(overlay.index);
        if(tabHolder != null) {
            tabHolder.setBadgeCount(badgeCount);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    /////// TAB HOLDER
    ////////////////////////////////////////////////////////////////////////////////

    private static class TabHolder {

        // View
        View tabView;

        // Image
        ImageView icon;

        // Label
        TextView titleView;
        TextView badgeView;

        int iconRes;
        int selectedIconRes;

        public TabHolder() {
        }

        /**
         * A count of 0 hides the badge, and any other count is shown as text, so 3 shows "3". Tabs
         * without an icon have no badge view and ignore counts.
         */
        public void setBadgeCount(int badgeCount) {

            if(this.badgeView == null) {
                return;
            }

            if(badgeCount == 0) {
                this.badgeView.setVisibility(View.GONE);
            } else {
                this.badgeView.setVisibility(View.VISIBLE);
                this.badgeView.setText(String.valueOf(badgeCount));
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    /////// UTILITIES
    ////////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean hasTabBar() {

        return true;
    }

    @Override
    public void fadeOutImage(View view) {

        // setFillAfter keeps the last frame of the fade after the animation ends, so the view
        // stays faded.
        AnimationSet fadeOutImage = (AnimationSet) AnimationUtils.loadAnimation(getActivity(), R.anim.fadeout_image);
        fadeOutImage.setFillAfter(true);
        view.setAnimation(fadeOutImage);
        fadeOutImage.start();
    }

    @Override
    public void fadeInImage(View view) {

        // Mirrors fadeOutImage with the fade-in animation; fill-after keeps the final state.
        AnimationSet fadeInImage = (AnimationSet) AnimationUtils.loadAnimation(getActivity(), R.anim.fadein_image);
        fadeInImage.setFillAfter(true);
        view.setAnimation(fadeInImage);
        fadeInImage.start();
    }

    private void onLocationChanged(WDTLocation location) {
        // The location argument is not used. updateLocationTitle reads the selected location again
        // from LocationManager2.
        updateLocationTitle();
    }
}
