/*
 * Builds the settings screen as a ListView whose header holds switch rows (store preview, metric
 * units, background tracking, lightning, heavy rain, tropical threat) and whose body lists alert
 * types, taken either from the "free" feature config or from a grouped JSON asset. The alert types
 * the user is subscribed to come from the push alert history and are held, lower-cased, in
 * serverAlertTypes, which sets the checked state of the alert rows and of the heavy rain and
 * tropical threat switches. A tap on any of these edits that list at once and then asks the
 * server. A success redraws from the list, and an error reloads the list from the server.
 * onActivityCreated must build the list and adapter before loading the server types, because the
 * load callback unwraps the list's adapter and refreshes the header switches. The lightning switch
 * keeps its own state through push status, an optional registration activity and a time-range
 * request.
 */
package com.valteno.android.whitelabel.fragments.settings;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cbcnm.iapp.sld.android.wral.R;
import com.valteno.android.application.gui.WDTTriStateCheckBox;
import com.valteno.android.location.LocationManager2;
import com.valteno.android.pushlib.PushAlertManager;
import com.valteno.android.utils.AssetUtils;
import com.valteno.android.utils.IntentUtils;
import com.valteno.android.utils.JsonUtils;
import com.valteno.android.utils.AppResources;
import com.valteno.android.whitelabel.WHTMainActivity;
import com.valteno.android.whitelabel.gui.WHTHeaderBar;
import com.valteno.android.whitelabel.managers.AlertManager;
import com.valteno.android.whitelabel.managers.FeatureManager;
import com.valteno.android.whitelabel.managers.StationManager;
import com.valteno.android.whitelabel.store.WDTStorePreviewView;
import com.valteno.android.whitelabel.store.WHTStoreActivity;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import unnamed.AppConfig;
import unnamed.AppSettings;
import com.valteno.android.whitelabel.fragments.media.BaseMediaFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import unnamed.LightningTiming;
import unnamed.ListAdapterWrapper;
import unnamed.PermissionManager;
import unnamed.SectionedListAdapter;

/**
 * Reports "Settings" as both its media key and its title. It registers an observer with the
 * AlertManager singleton for as long as its view exists.
 */
public class WHTSettingsFragment extends BaseMediaFragment {

    // custom alert handling
    private boolean customAlertsEnabled;
    /**
     * Holds the fragment's root view, since onActivityCreated casts getView() to a ListView. The
     * layout's root must therefore be a ListView.
     */
    private ListView listView;
    /**
     * Alert keys whose request is still in flight. A key is added on each row tap and removed only
     * on a successful response, so a failed request leaves its key here.
     */
    private ArrayList<String> pendingAlertTypes;
    /**
     * Lower-cased type names the server reports as subscribed. It stays null until
     * loadServerAlertTypes first runs, and that method replaces the whole list on each load.
     * toggleServerAlertType edits it before the server answers.
     */
    private ArrayList<String> serverAlertTypes;
    /**
     * Set in observeSubscriptions and cleared in onDestroyView, so the AlertManager singleton
     * holds no reference to this fragment after its view is gone.
     */
    private Observer subscriptionObserver;

    /**
     * Set in setupBackgroundTrackingItem. The permission callback flips it when the grant arrives.
     */
    private WDTTriStateCheckBox backgroundTrackingToggle;
    /**
     * Set only when the lightning feature is on, so the lightning callbacks and onActivityResult
     * assume that setupLightningItem has run.
     */
    private WDTTriStateCheckBox lightningToggle;
    /**
     * Null when the feature is off or the stub inflates nothing; setCheckedFromList accepts a null
     * switch.
     */
    private WDTTriStateCheckBox heavyRainToggle;
    private WDTTriStateCheckBox tropicalThreatToggle;

    /**
     * Only a grant does anything; rationale and denial are left as no-ops, so a denied request
     * leaves the switch as it was.
     */
    private PermissionManager.PermissionCallback locationPermissionListener =
            new PermissionManager.PermissionCallback() {
                @Override
                public void onRationale(String permission, int requestCode) {

                }

                @Override
                public void onDenied(String permission, int requestCode) {

                }

                @Override
                public void onGranted(String permission, int requestCode) {
                    // With the background tracking feature, the grant flips the switch. Without
                    // it, the user is sent to the store instead.
                    if (FeatureManager.getInstance().isBackgroundTracking()) {
                        toggleBackgroundTracking(backgroundTrackingToggle);
                    } else {
                        openStore();
                    }
                }
            };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_settings, container, false);
        // Called each time the view is created; nothing in this fragment turns it back on.
        StationManager.getInstance().setEnabled(false);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Resets the host's header bar before the list is built.
        loadMediaConfig();

        // These two fields are set before setupAdapter, because buildGroupedAlertAdapter reads
        // customAlertsEnabled and the row click handler adds to pendingAlertTypes.
        pendingAlertTypes = new ArrayList<>();
        customAlertsEnabled = true;

        Activity act = getActivity();
        listView = (ListView) getView();
        listView.setItemsCanFocus(false);
        // Rows draw their own checkboxes from serverAlertTypes, so the list's own check state does
        // not drive what is shown.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setDividerHeight(0);

        setupAdapter(act);

        // Runs after setupAdapter, since its callback unwraps the adapter that setupAdapter
        // installs and rechecks the header switches.
        loadServerAlertTypes();
        observeSubscriptions();
    }

    /**
     * Does this only when the host is a WHTMainActivity that has a header bar. Any other host
     * leaves its header untouched.
     */
    private void loadMediaConfig() {
        Activity act = getActivity();
        if (act != null && act instanceof WHTMainActivity) {
            WHTHeaderBar hdr = ((WHTMainActivity) act).getHeaderBar();
            if (hdr != null) {
                hdr.reset();
                hdr.setTitle(getTitle());
            }
        }
    }

    /**
     * The header is added before any adapter is set, so ListView wraps the adapter in a
     * HeaderViewListAdapter. loadServerAlertTypes and the row click handler both unwrap it through
     * getWrappedAdapter().
     */
    public void setupAdapter(Context context) {

        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_settings_header, null);
        if (view != null) {
            setupSettingItems(view);
            listView.addHeaderView(view);
        }

        // With the all-alerts feature, the grouped asset list is shown. Otherwise only the free
        // alert types from the config are shown.
        if (FeatureManager.getInstance().isAllAlerts()) {
            buildGroupedAlertAdapter(context);
        } else {
            buildFreeAlertAdapter(context);
        }
    }

    /**
     * Reads AppConfig "features" → "free" → "alertTypes". A missing list gives an adapter with no
     * rows. A key with no string resource is dropped, because the exception skips the add: with
     * keys a and b, where only a has a resource, one row appears.
     */
    private void buildFreeAlertAdapter(Context context) {
        AlertSettingsAdapter adapter;
        List<AlertItem> items = new ArrayList<>();
        Map<String, Object> features = AppConfig.getInstance().getMap("features");
        Map<String, Object> freeFeatures = (Map<String, Object>) features.get("free");
        List<String> keys = (List<String>) freeFeatures.get("alertTypes");
        Iterator<String> itr = keys == null ? null : keys.iterator();
        String key, label;
        if (itr != null) {
            while (itr.hasNext()) {
                try {
                    key = itr.next();
                    label = AppResources.getStringByName(key);
                    items.add(new AlertItem(label, key));
                } catch (Resources.NotFoundException e) { /**/ }
            }
        }
        adapter = new AlertSettingsAdapter(this, context, R.layout.listitem_alertsettings, items);
        // The list itself wraps this adapter in a HeaderViewListAdapter on top of this wrapper.
        ListAdapterWrapper wrapper = new ListAdapterWrapper(adapter, null);

        listView.setAdapter(wrapper);
    }

    /**
     * Each entry of the asset's "alertList" becomes one section: its "group" names the section
     * header and its "alerts" codes become rows of an AlertSettingsAdapter. A group named "Custom
     * Alerts" is skipped unless custom alerts are enabled.
     */
    private void buildGroupedAlertAdapter(Context context) {
        SectionedListAdapter adapter = new SectionedListAdapter(context, null, R.layout.listheader_settings);
        String key, label, group;
        List<AlertItem> items;
        AlertSettingsAdapter sectionAdapter;
        HashMap<String, String> keys = new HashMap<>();
        ArrayList<LinkedHashMap<String, Object>> topSection = (ArrayList<LinkedHashMap<String, Object>>) AssetUtils.readJsonAsset("plist/WDTAlertTypes.mp3").get("alertList");

        for (LinkedHashMap<String, Object> sect : topSection) {
            ArrayList<String> alertCodes;
            items = new ArrayList<>();

            group = (String) sect.get("group");
            // the custom alerts group is only listed while custom alerts are enabled
            boolean isList = !group.equals("Custom Alerts") || customAlertsEnabled;
            if (!isList) continue;

            alertCodes = (ArrayList<String>) sect.get("alerts");
            for (String alrt : alertCodes) {
                key = alrt;
                // Unlike the free list, a code with no string resource still gets a row, with an
                // empty description.
                label = "";
                try {
                    label = AppResources.getStringByName(key);
                } catch (Resources.NotFoundException e) { /**/ }
                items.add(new AlertItem(label, key));
            }

            sectionAdapter = new AlertSettingsAdapter(this, context, R.layout.listitem_alertsettings, items);
            adapter.addSection(group, sectionAdapter, alertCodes);
        }
        adapter.setSectionMap(keys);
        listView.setAdapter(adapter);
    }

    /**
     * The store preview, metric and background tracking rows are set up each time. The lightning,
     * heavy rain and tropical threat rows are inflated from their stubs only when FeatureManager
     * turns each on.
     */
    private void setupSettingItems(View view) {

        setupStorePreview(view);
        setupMetricUnitsItem(view);
        setupBackgroundTrackingItem(view);

        FeatureManager featureManager = FeatureManager.getInstance();

        if (featureManager.isLightning()) {
            setupLightningItem(view);
        }

        if (featureManager.isHeavyRainAlerts()) {
            heavyRainToggle = inflateAlertItem(view, R.id.heavyRainAlertsStub, "WDT_HEAVY_RAIN",
                    AppResources.getString(R.string.settingsHeavyRainLabel),
                    AppResources.getString(R.string.settingsHeavyRainDesc));
        }

        if (featureManager.isTropicalThreatAlerts()) {
            tropicalThreatToggle = inflateAlertItem(view, R.id.tropicalThreatAlertsStub, "WDT_TROPICAL_THREAT",
                    AppResources.getString(R.string.settingsTropicalThreatLabel),
                    AppResources.getString(R.string.settingsTropicalThreatDesc));
        }
    }

    /**
     * Hidden when the user already has all alerts. Otherwise its buy button opens the store.
     */
    private void setupStorePreview(View view) {
        WDTStorePreviewView storePreviewView = view.findViewById(R.id.storePreview);

        boolean hasAllAlerts = FeatureManager.getInstance().isAllAlerts();
        storePreviewView.setVisibility(hasAllAlerts ? View.GONE : View.VISIBLE);

        if (!hasAllAlerts) {
            storePreviewView.updateContent();
            storePreviewView.setBuyButtonOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openStore();
                        }
                    });
        }
    }

    /**
     * Shown only when the config key "allowUnitChange" is true. The row takes the tap while the
     * switch is made non-clickable, so each tap goes through toggleMetricUnits.
     */
    private void setupMetricUnitsItem(View view) {
        if (AppConfig.getInstance().getBoolean("allowUnitChange")) {
            ViewStub settingStub = view.findViewById(R.id.useMetricUnitsStub);
            View item = settingStub.inflate();
            if (item != null) {

                TextView itemLabel = item.findViewById(R.id.itemLabel);
                TextView itemDescription = item.findViewById(R.id.itemDescription);

                itemLabel.setText(AppResources.getString(R.string.settingsUseMetricUnitsLabel));
                itemDescription.setText(AppResources.getString(R.string.settingsUseMetricUnitsDesc));
                final WDTTriStateCheckBox toggle = item.findViewById(R.id.itemToggle);
                // Despite the variable name, this holds AppSettings.isMetric(), so the switch is
                // checked for metric units.
                boolean isUS = AppSettings.isMetric();
                item.setClickable(true);
                toggle.setClickable(false);
                toggle.setChecked(isUS);

                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toggleMetricUnits(toggle);
                    }
                });
            }
        }
    }

    /**
     * Checked only when all three hold: lightning timing is enabled, LocationManager2 is tracking,
     * and fine location is granted. For example, with the permission granted and tracking on but
     * timing disabled, the switch starts unchecked.
     */
    private void setupBackgroundTrackingItem(View view) {
        boolean isLightningEnabled = LightningTiming.isEnabled();
        boolean isLocationTracking = LocationManager2.getInstance().isTracking();
        boolean hasLocationPermission = PermissionManager.getInstance().hasPermission(getContext(),
                Manifest.permission.ACCESS_FINE_LOCATION);

        boolean isBgTracking = isLightningEnabled && isLocationTracking && hasLocationPermission;

        View item = view.findViewById(R.id.bgTrackingItem);
        TextView itemLabel = item.findViewById(R.id.itemLabel);
        TextView itemDescription = item.findViewById(R.id.itemDescription);

        itemLabel.setText(AppResources.getString(R.string.settingsBgTrackingLabel));
        itemDescription.setText(AppResources.getString(R.string.settingsBgTrackingDesc));

        backgroundTrackingToggle = item.findViewById(R.id.itemToggle);
        item.setClickable(true);
        backgroundTrackingToggle.setClickable(false);
        backgroundTrackingToggle.setChecked(isBgTracking);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap never flips the switch directly; the change happens in
                // locationPermissionListener.onGranted. The code 68 and the flag are passed
                // through as given.
                PermissionManager.getInstance().requestPermission(getActivity(),
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        68, true,
                        locationPermissionListener);
            }
        });
    }

    /**
     * Returns null when the stub inflates nothing. At first creation serverAlertTypes is still
     * null, so the switch starts unchecked until loadServerAlertTypes refreshes it.
     */
    private WDTTriStateCheckBox inflateAlertItem(View view, int stubId, final String typeName, String title, String subtitle) {
        ViewStub settingStub = view.findViewById(stubId);
        View item = settingStub.inflate();
        if (item == null) {
            return null;
        }

        TextView itemLabel = item.findViewById(R.id.itemLabel);
        TextView itemDescription = item.findViewById(R.id.itemDescription);

        itemLabel.setText(title);
        itemDescription.setText(subtitle);

        final WDTTriStateCheckBox toggle = item.findViewById(R.id.itemToggle);
        setCheckedFromList(toggle, typeName);
        // A tap subscribes or unsubscribes the type as the alert list's rows do
        // (AlertSettingsAdapter.onClick); the list keeps the server's types lower-cased.
        toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lower-cased to match the server list, for example "WDT_HEAVY_RAIN" becomes
                // "wdt_heavy_rain".
                final String key = typeName.toLowerCase();
                PushAlertManager.ResultCallback callback = new PushAlertManager.ResultCallback() {
                    @Override
                    public void onResult(JsonObject jobj, IOException e) {
                        // On success the checked state is read back from the already changed local
                        // list. On failure the whole list is reloaded, which also disables the
                        // ListView until the reply and rechecks both header switches.
                        if (e == null) {
                            setCheckedFromList(toggle, typeName);
                        } else {
                            loadServerAlertTypes();
                        }
                    }
                };
                // Shows the pending state until the callback sets the switch again.
                toggle.showPending();
                toggleServerAlertType(key, callback);
            }
        });
        return toggle;
    }

    /**
     * Ends the subscription to a type that the server list holds, or takes one. The local list is
     * changed before the request returns.
     */
    private void toggleServerAlertType(String key, PushAlertManager.ResultCallback callback) {
        // Membership in the local list decides the direction. A type present is removed and
        // deleted on the server; a type absent is added and sent with updateAlertSettings.
        if (serverAlertTypes.contains(key)) {
            serverAlertTypes.remove(key);
            PushAlertManager.getInstance().deleteLocation(key, callback);
        } else {
            serverAlertTypes.add(key);
            PushAlertManager.getInstance().updateAlertSettings(key, callback);
        }
    }

    private void setCheckedFromList(WDTTriStateCheckBox toggle, String typeName) {
        // A null server list leaves the toggle unchecked; the server's types are kept lower-cased.
        if (toggle == null) {
            return;
        }
        boolean isChecked = serverAlertTypes == null ? false : serverAlertTypes.contains(typeName.toLowerCase());
        toggle.setChecked(isChecked);
    }

    /**
     * The switch shows pending until fetchStatus answers. It is checked only when the result holds
     * a non-empty "lightningAlerts" array, so a null result or an error leaves it unchecked.
     */
    private void setupLightningItem(View view) {

        ViewStub settingStub = view.findViewById(R.id.lightningAlertsStub);
        View item = settingStub.inflate();
        if (item == null) {
            return;
        }

        TextView itemLabel = item.findViewById(R.id.itemLabel);
        TextView itemDescription = item.findViewById(R.id.itemDescription);

        itemLabel.setText(AppResources.getString(R.string.settingsLightningAlertsLabel));
        itemDescription.setText(AppResources.getString(R.string.settingsLightningAlertsDesc));

        lightningToggle = item.findViewById(R.id.itemToggle);
        lightningToggle.showPending();
        PushAlertManager.getInstance().fetchStatus(new PushAlertManager.ResultCallback() {
            @Override
            public void onResult(JsonObject result, IOException error) {

                boolean isEnabled = false;

                if (result != null) {
                    JsonArray lightningAlerts = JsonUtils.getJsonArray(result, "lightningAlerts");
                    if (lightningAlerts != null && lightningAlerts.size() > 0) {
                        isEnabled = true;
                    }
                }

                lightningToggle.setChecked(isEnabled);
                // The listener is attached only after the first setChecked, so setting the initial
                // state does not start a registration or a settings request.
                lightningToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                        // Stays indeterminate until a response arrives. Turning the switch off
                        // calls fetchSettings and clears the state on any result; turning it on
                        // goes through requestLightningRegistration.
                        lightningToggle.setIndeterminate(true);

                        if (!b) {
                            PushAlertManager.getInstance().fetchSettings(new PushAlertManager.ResultCallback() {
                                @Override
                                public void onResult(JsonObject jsonObject, IOException o) {
                                    lightningToggle.setIndeterminate(false);
                                }
                            });
                        } else {
                            requestLightningRegistration();
                        }
                    }
                });
            }
        });
    }

    /**
     * Only 3291, the code used by requestLightningRegistration, is handled. Any result other than
     * RESULT_OK unchecks the switch. Because the change listener is still attached, that
     * unchecking runs the off branch, which goes indeterminate again until fetchSettings answers.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 3291: // lightning registration
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        enableLightningAlerts();
                        break;

                    default:
                        lightningToggle.setIndeterminate(false);
                        lightningToggle.setChecked(false);
                        break;
                }
                break;
        }
    }

    /**
     * The config key "lightningRequiresRegistration" decides the path. When it is true, the
     * registration activity reports back through onActivityResult; otherwise alerts are enabled at
     * once.
     */
    private void requestLightningRegistration() {

        boolean reqLightningRegistration =
                AppConfig.getInstance().getBoolean("lightningRequiresRegistration");

        if (reqLightningRegistration) {
            Intent intent = new Intent(getActivity(), WHTLightningRegistrationActivity.class);

            if (intent != null) {
                // Brings an existing registration activity forward instead of stacking a second
                // one.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivityForResult(intent, 3291);
            }
        } else {
            enableLightningAlerts();
        }
    }

    /**
     * Sends the stored start and end hours. Any response, success or error, clears the
     * indeterminate state without changing the checked state.
     */
    private void enableLightningAlerts() {
        int startHour = LightningTiming.getStartHour();
        int endHour = LightningTiming.getEndHour();
        PushAlertManager.getInstance().setTimeRange(startHour, endHour, new PushAlertManager.ResultCallback() {
            @Override
            public void onResult(JsonObject jsonObject, IOException o) {
                lightningToggle.setIndeterminate(false);
            }
        });
    }

    @Override
    public String getMediaKey() {
        return "Settings";
    }

    /**
     * Disables the list and swaps in an empty list first, so rows and switches read as
     * unsubscribed, not null, while the request runs. On an error or a missing "eventTypes" array,
     * the list stays empty and the ListView stays disabled.
     */
    private void loadServerAlertTypes() {
        listView.setEnabled(false);
        serverAlertTypes = new ArrayList<>();
        PushAlertManager.getInstance().fetchHistory(new PushAlertManager.ResultCallback() {
            @Override
            public void onResult(JsonObject jobj, IOException e) {
                if (e == null) {

                    JsonArray eventTypes = JsonUtils.getJsonArray(jobj, "eventTypes");
                    if (eventTypes != null) {
                        JsonArray jarr = new JsonArray();

                        // Elements that are not objects are skipped. Each type is lower-cased, so
                        // [{"type":"WDT_X"}] yields ["wdt_x"].
                        for (JsonElement element : eventTypes) {
                            JsonObject eventTypeObj = JsonUtils.asJsonObject(element);
                            if (eventTypeObj != null) {
                                String type = JsonUtils.getString(eventTypeObj, "type");
                                jarr.add(type.toLowerCase());
                            }
                        }

                        serverAlertTypes = JsonUtils.toStringList(jarr);
                        setCheckedFromList(heavyRainToggle, "WDT_HEAVY_RAIN");
                        setCheckedFromList(tropicalThreatToggle, "WDT_TROPICAL_THREAT");
                        // The list is enabled and redrawn only after the header switches are
                        // rechecked from the new list.
                        listView.setEnabled(true);
                        ((BaseAdapter) ((HeaderViewListAdapter) listView.getAdapter())
                                .getWrappedAdapter()).notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * The observer forwards every AlertManager notification to onSubscriptionChanged.
     */
    private void observeSubscriptions() {
        subscriptionObserver = new Observer() {
            @Override
            public void update(Observable observable, Object o) {
                onSubscriptionChanged();
            }
        };
        AlertManager.getInstance().addObserver(subscriptionObserver);
    }

    @Override
    public void onDestroyView() {
        if (subscriptionObserver != null) {
            // Removed here because the AlertManager singleton outlives the fragment and would
            // otherwise keep calling into it.
            AlertManager.getInstance().deleteObserver(subscriptionObserver);
            subscriptionObserver = null;
        }
        super.onDestroyView();
    }

    private void onSubscriptionChanged() {

    }

    private void openStore() {
        // The reorder flag brings an already open store activity to the front instead of starting
        // another.
        IntentUtils.startActivity(getActivity(), WHTStoreActivity.class, null, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    }

    /**
     * Flips the switch itself, since the switch is not clickable, then stores "metric" when
     * checked and "us" otherwise.
     */
    private void toggleMetricUnits(WDTTriStateCheckBox toggle) {
        boolean newValue = !toggle.isChecked();
        toggle.setChecked(newValue);

        AppSettings.setUnitSystem(newValue ? "metric" : "us");
    }

    /**
     * The key is shown in the row's abbreviation view and read back from it as the subscription
     * key on a tap; the label fills the description view.
     */
    private static class AlertItem {
        String label;
        String key;

        public AlertItem(String label, String key) {
            this.label = label;
            this.key = key;
        }

        @Override
        public String toString() {
            return this.label;
        }
    }

    @Override
    public String getTitle() {
        return "Settings";
    }


    @Override
    public String getImage() {
        return "settings";
    }


    /**
     * The parameter hides the field of the same name. Only LightningTiming's enabled flag is
     * stored, while the initial checked state also depends on location tracking and permission.
     */
    private void toggleBackgroundTracking(final WDTTriStateCheckBox backgroundTrackingToggle) {
        boolean newValue = !backgroundTrackingToggle.isChecked();
        backgroundTrackingToggle.setChecked(newValue);
        LightningTiming.setEnabled(newValue);
    }

    /**
     * Passes no items to ArrayAdapter and serves its own list through getCount, getItem and
     * getView. The fragment is held weakly: once it is collected, rows draw unchecked and taps do
     * nothing.
     */
    private static class AlertSettingsAdapter extends ArrayAdapter implements View.OnClickListener {
        private List<AlertItem> alertItems;
        private int layoutResId;
        private WeakReference<WHTSettingsFragment> fragmentRef;
        private LayoutInflater inflater;

        @Override
        public Object getItem(int position) {
            return getAlertItem(position);
        }

        public AlertSettingsAdapter(WHTSettingsFragment fragment, Context context, int layout, List<AlertItem> items) {
            super(context, layout);
            this.fragmentRef = new WeakReference<>(fragment);
            this.alertItems = items;
            this.layoutResId = layout;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return alertItems.size();
        }

        public AlertItem getAlertItem(int pos) {
            return alertItems.get(pos);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows reuse the holder kept in the tag. The click listener is attached only
            // when a row is first inflated, and the checkbox is made non-clickable so the row
            // receives the tap.
            AlertViewHolder holder = null;
            View itemView = convertView;
            if (itemView == null) {
                itemView = inflater.inflate(layoutResId, null);
                holder = new AlertViewHolder();
                holder.abbrevView = itemView.findViewById(R.id.alertAbbrev);
                holder.descView = itemView.findViewById(R.id.alertDescText);
                holder.checkBox = itemView.findViewById(R.id.alertCheck);
                itemView.setTag(holder);
                itemView.setClickable(true);
                itemView.setOnClickListener(this);
                holder.checkBox.setClickable(false);
            } else {
                holder = (AlertViewHolder) itemView.getTag();
            }

            AlertItem item = alertItems.get(position);
            holder.abbrevView.setText(item.key);
            holder.descView.setText(item.label);
            WHTSettingsFragment fragment = fragmentRef.get();
            // Checked when the key is found, as an exact match, in the server list.
            final boolean contains = fragment != null
                    ? fragment.serverAlertTypes.contains(item.key) : false;
            holder.checkBox.setChecked(contains);

            return itemView;
        }

        class AlertViewHolder {
            WDTTriStateCheckBox checkBox;
            TextView abbrevView;
            TextView descView;
        }

        /**
         * The key is read back from the row's abbreviation text, which getView fills with the item
         * key. What that view shows is therefore what is subscribed or unsubscribed.
         */
        @Override
        public void onClick(View v) {
            final WHTSettingsFragment fragment = fragmentRef.get();
            if (fragment != null) {
                final ArrayList<String> serverTypes = fragment.serverAlertTypes;
                final ArrayList<String> pending = fragment.pendingAlertTypes;
                final TextView abbrev = v.findViewById(R.id.alertAbbrev);
                final WDTTriStateCheckBox checkBox = v.findViewById(R.id.alertCheck);
                final String key = abbrev.getText().toString();
                final boolean contains = serverTypes == null ? false : serverTypes.contains(key);
                // Added before the request and removed only in the success branch.
                pending.add(key);
                checkBox.showPending();
                final boolean wasContained = contains;
                PushAlertManager.ResultCallback callback = new PushAlertManager.ResultCallback() {
                    @Override
                    public void onResult(JsonObject jobj, IOException e) {
                        if (e == null) {
                            pending.remove(key);
                            checkBox.setChecked(wasContained);
                            ((BaseAdapter) ((HeaderViewListAdapter) fragment.listView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
                        } else {
                            // reload the subscribed types from the server after a failed update
                            fragment.loadServerAlertTypes();
                        }
                    }
                };
                // The callback then redraws the list from the changed local list, or reloads the
                // list after an error.
                fragment.toggleServerAlertType(key, callback);

            }
        }
    }

}
