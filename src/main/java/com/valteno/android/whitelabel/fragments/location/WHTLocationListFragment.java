/*
 * Lists the user's saved locations with a current-location row above them. Tapping a row selects
 * it, the add row opens a search, store or other add screen, and a long press offers removal; the
 * selected location is also refreshed repeatedly. It observes LocationManager2 from onCreate to
 * onDestroy. Each update redraws the list or the current-location row, hides any loading popup
 * and, until a selection has been matched, runs syncSelectedLocation. Once locationSelected is
 * true, a handler repeats pollLocation every refreshInterval while the fragment is resumed. In
 * overlay mode a header and footer are shown, and choosing a location pops the back stack.
 */
package com.valteno.android.whitelabel.fragments.location;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cbcnm.iapp.sld.android.wral.R;
import com.valteno.android.location.LocationManager2;
import com.valteno.android.location.WDTLocation;
import com.valteno.android.utils.DateTimeUtils;
import com.valteno.android.utils.ImageUtils;
import com.valteno.android.utils.ReflectUtils;
import com.valteno.android.whitelabel.WHTMainActivity;
import com.valteno.android.whitelabel.managers.FeatureManager;
import com.valteno.android.whitelabel.store.WHTStoreFragment;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import com.valteno.android.whitelabel.fragments.media.BaseMediaFragment;
import unnamed.FragmentUtils;

public class WHTLocationListFragment extends BaseMediaFragment {

    private ListView listView;
    private LocationAdapter adapter;
    private TextView currentLocationView;
    private TextView addLocationView;

    /**
     * Set to true by syncSelectedLocation once it matches or picks a location, and never set back
     * to false here. After that, observer updates skip syncing.
     */
    private boolean locationSelected = false;
    /**
     * Created in onCreate. It runs refreshRunnable on the thread that created it.
     */
    private Handler handler = null;
    /**
     * Five times DateTimeUtils.MILLIS_PER_MINUTE between polls.
     */
    private int refreshInterval = DateTimeUtils.MILLIS_PER_MINUTE * 5;

    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Repeat indefinitely
            handler.postDelayed(refreshRunnable, refreshInterval);

            pollLocation();
        }
    };

    private Observer locationObserver = new Observer() {
        @Override
        public void update(Observable o, Object data) {
            // The observer is registered in onCreate, but the adapter only exists after
            // onActivityCreated. Updates before then are ignored.
            if (adapter == null) {
                return;
            }
            if (data instanceof LocationManager2.UpdateType) {
                // A STATIC update redraws the list, resizes it and relabels the add row. Any other
                // UpdateType refreshes only the current-location row.
                if (data.equals(LocationManager2.UpdateType.STATIC)) {
                    refreshList();
                } else {
                    // Only show current location if not static
                    showCurrentLocation();
                }
            }

            // Hides the loading popup shown by the add or remove flows, on any update.
            if (getActivity() != null) {
                ((WHTMainActivity)getActivity()).hidePopup();
            }

            if (!locationSelected) {
                syncSelectedLocation();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocationManager2.getInstance().addObserver(locationObserver);

        handler = new Handler();
    }

    @Override
    public void onDestroy() {
        LocationManager2.getInstance().deleteObserver(locationObserver);
        super.onDestroy();
    }

    /**
     * The dim is shown only while this list is visible. When the list reappears, for example after
     * returning from the add screen, it is refreshed so that added locations appear.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (isAdded()) {
            WHTMainActivity activity = (WHTMainActivity) getActivity();
            if (activity != null) {
                if (hidden) {
                    activity.hideDim();
                } else {
                    activity.showDim();
                    refreshList();
                }
            }
        }
    }

    @Override
    public String getTitle() {
        return "Manage Locations";
    }

    @Override
    public String getImage() {
        return "add";
    }

    /**
     * Selects the tapped saved location. In overlay mode it also closes this screen by popping the
     * back stack.
     */
    private void onLocationItemClick(View view, int position) {
        WDTLocation location = (WDTLocation)adapter.getItem(position);
        setCurrentLocation(location);

        if (listener.isOverlayMode()) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    private void openAddLocation() {
        Fragment fragment;

        // Either add a new location or open the store
        boolean isAddClicked = addLocationView.getText().toString().equals("Add Location...");
        // updateAddButton sets the label, so this comparison reflects whether loadMediaConfig was
        // true when the label was last updated: "Add Location..." opens the search, and "More
        // Locations..." opens the store.
        if (isAddClicked) {
            fragment = new LocationSearchFragment();
        }
        else {
            fragment = new WHTStoreFragment();
        }

        Fragment wxOpsFragment = null;
        // When ReflectUtils can load a class of this name, an instance of it replaces either
        // choice above.
        boolean allowWxops = ReflectUtils.loadClass("WHTWxOpsAddLocationFragment") != null;
        if (allowWxops) {
            wxOpsFragment = (Fragment)ReflectUtils.newInstance("WHTWxOpsAddLocationFragment");
            fragment = wxOpsFragment;
        }

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // The chosen screen covers the full-screen container and this list is hidden. The tagged
        // back stack entry brings the list back, and onHiddenChanged then refreshes it.
        fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.transition_from_right,
                        R.anim.transition_to_left,
                        R.anim.transition_to_right,
                        R.anim.transition_from_left)
                .add(R.id.fullScreenLayout, fragment)
                .hide(this)
                .addToBackStack("locationSearchFragmentTag")
                .commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_location, container, false);

        // Setup "current location" button
        currentLocationView = (TextView)rootView.findViewById(R.id.currentLocationLayout);
        currentLocationView.setCompoundDrawablesWithIntrinsicBounds(com.valteno.android.whitelabel.R.drawable.current_location, 0, 0, 0);
        currentLocationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selects whatever LocationManager2 reports as the current location when the row
                // is tapped.
                WDTLocation location = LocationManager2.getInstance().getCurrentLocation();
                setCurrentLocation(location);

                if (listener.isOverlayMode()) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }
        });

        // If no current location, hide the button
        boolean hasCurrentLocation = LocationManager2.getInstance().getCurrentLocation() != null;
        if (!hasCurrentLocation) {
            currentLocationView.setVisibility(View.GONE);
        }

        // Add location button
        addLocationView = (TextView)rootView.findViewById(R.id.addLocationLayout);
        addLocationView.setCompoundDrawablesWithIntrinsicBounds(com.valteno.android.whitelabel.R.drawable.interface_add, 0, 0, 0);
        ImageUtils.tintCompoundDrawables(addLocationView, Color.BLACK);
        // Must run after addLocationView is assigned; it sets both the label and the visibility.
        updateAddButton();
        addLocationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddLocation();
            }
        });

        // List
        listView = (ListView)rootView.findViewById(R.id.locationListView);
        listView.setSelected(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onLocationItemClick(view, position);
            }
        });

        // Returning true consumes the long press, so no item click follows it.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showRemoveDialog(view, position);
                return true;
            }
        });
        return rootView;
    }

    /**
     * After OK, a loading popup is shown and removal is requested. If removal succeeds and the
     * removed place was the selected one (compared by name), the row above it becomes the
     * selection. For example, removing the selected row at position 2 selects position 1; removing
     * it at position 0 falls back to the current location, if there is one.
     */
    private void showRemoveDialog(View view, int position) {
        // Skip "Add Location..." view
        LocationViewHolder lvhModel = (LocationViewHolder)view.getTag();
        if ("Add Location...".equals(lvhModel.label.getText())) {
            return;
        }

        final WDTLocation target = adapter.getItem(position);
        final int targetPosition = position;
        new AlertDialog.Builder(getActivity())
                .setMessage("Remove " + target.getName() + "?")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        // The selection is captured before removal, so the callback can tell
                        // whether the removed place was the one selected.
                        final WDTLocation targetBackup = LocationManager2.getInstance().getSelectedLocation();
                        ((WHTMainActivity) getActivity()).showLoadingPopup("Removing " + target.getName() + " ...");
                        LocationManager2.getInstance().removeLocation(target, new LocationManager2.LocationCallback() {
                            @Override
                            public void onComplete(boolean success) {
                                // Update location if we removed the selected
                                if (success) {
                                    if (targetBackup != null && target.getName().equals(targetBackup.getName())) {
                                        int index = targetPosition - 1;
                                        if (index < 0) {
                                            if (LocationManager2.getInstance().getCurrentLocation() != null) {
                                                // Fall back to the current location if available
                                                currentLocationView.performClick();
                                            }
                                        } else {
                                            // Set to previous location (above target)
                                            WDTLocation clientLocation = adapter.getItem(index);
                                            updateLocation(clientLocation);
                                            setCurrentLocation(clientLocation);
                                        }
                                    }
                                }

                                // The dialog is dismissed whether or not removal succeeded.
                                dialog.dismiss();
                            }
                        });
                    }
                })
                .show();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter wraps the list returned here. refreshList only calls notifyDataSetChanged
        // and never builds a new adapter.
        List<WDTLocation> locations = LocationManager2.getInstance().getLocations();
        adapter = new LocationAdapter(getActivity(), R.layout.listitem_location, locations);

        listView.setAdapter(adapter);
        // Runs after the adapter exists and after onCreateView has assigned currentLocationView,
        // both of which the sync path uses.
        syncSelectedLocation();
        updateHeaderVisibility();
        setupFooter();
        resizeList();
    }

    private void updateHeaderVisibility() {
        final int visibility = listener.isOverlayMode() ? View.VISIBLE : View.GONE;
        View titleView = getView().findViewById(R.id.locationHeaderBar);
        titleView.setVisibility(visibility);
    }

    private void setupFooter() {
        boolean showFooter = listener.isOverlayMode();
        final int visibility = showFooter ? View.VISIBLE : View.GONE;
        View rootView = getView().findViewById(R.id.locationFooterBar);
        rootView.setVisibility(visibility);

        if (showFooter) {
            // When in overlay mode, disallow use of the view behind
            rootView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

            rootView.findViewById(R.id.settingsButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((WHTMainActivity)getActivity()).showSettings();
                }
            });

            rootView.findViewById(R.id.supportButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((WHTMainActivity)getActivity()).showSupport();
                }
            });
        }
    }

    @Override
    public String getMediaKey() {
        return "LocationList";
    }

    @Override
    public void onResume() {
        super.onResume();
        // Polling starts only on a resume where a selection already exists. If locationSelected
        // becomes true while the fragment is resumed, polling waits for the next resume.
        if (locationSelected) {
            // post rather than postDelayed, so the first poll runs at once and each later one
            // waits refreshInterval.
            handler.post(refreshRunnable);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(refreshRunnable);
        handler.removeCallbacks(null);
    }

    private void setCurrentLocation(WDTLocation location) {
        LocationManager2.getInstance().selectLocation(location);
    }

    /**
     * Matches keys in a fixed order. First, if the selection's key equals the current location's
     * key, the current location is refreshed. Next, the saved locations are searched for that key.
     * Otherwise the current location becomes the selection. If none of these applies,
     * locationSelected stays false, and the next observer update tries again. Whenever a current
     * location exists, the current-location row's text is updated.
     */
    private void syncSelectedLocation() {
        WDTLocation location = LocationManager2.getInstance().getSelectedLocation();
        WDTLocation currentLocation = LocationManager2.getInstance().getCurrentLocation();
        if (currentLocation != null) {
            currentLocationView.setText(currentLocation.getName());

            // Compared by key, whereas removal in showRemoveDialog compares by name.
            if ((!locationSelected) && location != null && (location.getKey().equals(currentLocation.getKey()))) {
                updateLocation(currentLocation);
                locationSelected = true;
                return;
            }
        }

        List<WDTLocation> locations = LocationManager2.getInstance().getLocations();
        if (!locationSelected && location != null) {
            for (WDTLocation clientLocation : locations) {
                if (location.getKey().equals(clientLocation.getKey())) {
                    updateLocation(clientLocation);
                    locationSelected = true;
                    return;
                }
            }
        }

        // If no saved location matched, fall back to the current location
        if (!locationSelected && currentLocation != null) {
            // Runs when a current location exists, nothing matched above and locationSelected is
            // still false.
            setCurrentLocation(currentLocation);
            showCurrentLocation();
            locationSelected = true;
        }

    }

    private void refreshList() {
        adapter.notifyDataSetChanged();
        resizeList();
        updateAddButton();
    }

    private void showCurrentLocation() {
        WDTLocation current = LocationManager2.getInstance().getCurrentLocation();
        if (current != null) {
            currentLocationView.setText(current.getName());
            updateLocation(current);
        }
    }

    private void pollLocation() {
        WDTLocation location = LocationManager2.getInstance().getSelectedLocation();
        if (location != null) {
            updateLocation(location);
        }
    }

    /**
     * Skips null; otherwise it asks the location to refresh itself.
     */
    private void updateLocation(WDTLocation location) {
        if (location != null) {
            location.refresh();
        }
    }

    // ======================================================
    // Location list helpers
    // ======================================================

    private void resizeList() {
        // The height is set to one row's height times the location count, so the list shows every
        // row without scrolling; with 3 locations and a row height h, it is 3h. While the fragment
        // is not visible the height is left alone until a later refreshList.
        if (FragmentUtils.isFragmentVisible(this)) {
            int height = getResources().getDimensionPixelSize(R.dimen.locationList_height);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)listView.getLayoutParams();
            params.height = (height * LocationManager2.getInstance().getLocationCount());
            listView.getParent().requestLayout();
        }
    }

    /**
     * True while the feature limit exceeds the saved count. With a limit of 5, 3 saved locations
     * give true and 5 give false.
     */
    public boolean loadMediaConfig() {
        boolean passed = FeatureManager.getInstance().getNumLocations() > LocationManager2.getInstance().getLocationCount();
        return passed;
    }

    private void updateAddButton() {
        boolean isFeatureEnabled = FeatureManager.getInstance().isFeatureEnabled(FeatureManager.Feature.NUM_LOCATIONS);
        // Under the limit, the label is "Add Location...". At the limit with NUM_LOCATIONS
        // enabled, it is "More Locations...", which opens the store. At the limit without it, the
        // row is hidden.
        if (loadMediaConfig() || isFeatureEnabled) {
            String addMsg = loadMediaConfig() ? "Add Location..." : "More Locations...";
            addLocationView.setText(addMsg);
            addLocationView.setVisibility(View.VISIBLE);
        }
        else {
            addLocationView.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates listitem_location and uses its root directly as the row label, tagging it with a
     * holder that showRemoveDialog reads back.
     */
    private static class LocationAdapter extends ArrayAdapter<WDTLocation> {

        LayoutInflater inflater;

        public LocationAdapter(Context context, int resource, List<WDTLocation> objects) {
            super(context, resource, objects);
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            LocationViewHolder lvh = null;
            if (view == null) {
                view = inflater.inflate(R.layout.listitem_location, parent, false);
                lvh = new LocationViewHolder();
                // The cast requires the root view of listitem_location to be a TextView.
                lvh.label = (TextView)view;
                view.setTag(lvh);
            }
            else {
                lvh = (LocationViewHolder)view.getTag();
            }

            WDTLocation location = getItem(position);
            lvh.label.setText(location.getName());
            return view;
        }

    }

    private static class LocationViewHolder {
        TextView label;
    }

}
