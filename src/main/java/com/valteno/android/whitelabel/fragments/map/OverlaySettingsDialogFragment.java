/*
 * Shows a dialog without a title bar that holds the map overlay controls, and wires each control
 * straight to the map fragment that opened it, so that fragment handles every change. The map
 * fragment is kept weakly, captured when the target fragment is set or, failing that, when the
 * view is built. If that fragment is gone by then, only the dismiss button is wired. Each bind
 * step reads the current state from the map fragment or from stored preferences and shows it on
 * its control; the two radio groups get their listener before they are checked, while the other
 * controls are set first and then listen. Closing the dialog passes the dismiss event on to the
 * map fragment.
 */
package com.valteno.android.whitelabel.fragments.map;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.cbcnm.iapp.sld.android.wral.R;
import com.google.android.gms.maps.GoogleMap;
import com.valteno.android.application.gui.WDTSegmentedRadioGroup;
import com.valteno.android.utils.UiUtils;
import com.valteno.android.whitelabel.managers.FeatureManager;

import java.lang.ref.WeakReference;

import unnamed.Prefs;

public class OverlaySettingsDialogFragment extends android.support.v4.app.DialogFragment implements View.OnClickListener{

    /**
     * Held weakly so the open dialog does not keep the map fragment alive. It stays null until
     * a MapFragment target is known.
     */
    private WeakReference<MapFragment> controller;

    public static OverlaySettingsDialogFragment newInstance() {
        return new OverlaySettingsDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is applied here in onCreate, before the dialog is built, with the dialog theme
        // taken from the shared UI helper.
        setStyle(STYLE_NO_TITLE, UiUtils.getDialogTheme());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_overlaysettings, root);
        // Controls are bound before the view is returned, so the first display already shows the
        // map's current settings.
        bindControls(view);
        return view;
    }

    @Override
    public void setTargetFragment(Fragment fragment, int requestCode) {
        super.setTargetFragment(fragment, requestCode);
        // Only a MapFragment target is remembered; any other kind of target leaves the existing
        // reference as it was.
        if (fragment instanceof MapFragment) {
            MapFragment mapFragment = (MapFragment) fragment;
            controller = new WeakReference<>(mapFragment);
        }
    }


    private void bindControls(View root) {
        // Fallback for when the override above never saw a MapFragment: the reference is built
        // from whatever target is set now.
        if (this.controller == null && getTargetFragment() instanceof MapFragment) {
            this.controller = new WeakReference<>((MapFragment) getTargetFragment());
        }
        // If the map fragment was never known or has been collected, the controls keep their
        // layout defaults and get no listeners.
        MapFragment controller = this.controller != null ? this.controller.get() : null;
        if (controller != null) {
            bindBaseMap(controller, root);
            bindWeatherLayer(controller, root);
            bindOpacity(controller, root);
            bindLightning(controller, root);
            bindSocialWeatherReports(controller, root);
            bindStormReports(controller, root);
        }

        Button button = (Button) root.findViewById(R.id.dismissButton);
        button.setOnClickListener(this);
    }

    private void bindBaseMap(MapFragment controller, View root) {
        WDTSegmentedRadioGroup segmentedRadioGroup;
        segmentedRadioGroup = (WDTSegmentedRadioGroup) root.findViewById(R.id.segmentBaseMap);
        segmentedRadioGroup.setOnCheckedChangeListener(controller);
        // Only hybrid counts as satellite; every other map type is shown as standard.
        if (controller.getMapType() == GoogleMap.MAP_TYPE_HYBRID) {
            segmentedRadioGroup.check(R.id.satellite);
        } else {
            segmentedRadioGroup.check(R.id.standard);
        }
    }

    private void bindWeatherLayer(MapFragment controller, View root) {
        WDTSegmentedRadioGroup segmentedRadioGroup;
        segmentedRadioGroup = (WDTSegmentedRadioGroup) root.findViewById(R.id.segmentWeatherLayer);
        segmentedRadioGroup.setOnCheckedChangeListener(controller);
        // The layer name is compared against the radar name from string resources, so any other
        // value, null included, selects clouds.
        if (getString(R.string.radarBaseLayer).equals(controller.getWeatherLayer())) {
            segmentedRadioGroup.check(R.id.radar);
        } else {
            segmentedRadioGroup.check(R.id.clouds);
        }
    }

    private void bindOpacity(MapFragment controller, View root) {
        SeekBar opacity = (SeekBar) root.findViewById(R.id.opacity);
        // The slider measures transparency, not opacity: with opacity 0.25 and a max of 100,
        // progress is (1 - 0.25) * 100 = 75, and the cast truncates any fraction.
        opacity.setProgress((int) ((1 - controller.getOverlayOpacity()) * opacity.getMax()));
        opacity.setOnSeekBarChangeListener(controller);
    }

    private void bindLightning(MapFragment controller, View root) {
        CheckBox checkBox = (CheckBox) root.findViewById(R.id.checkboxLightning);
        // When the feature is off, the checkbox is hidden and gets neither a stored state nor a
        // listener.
        boolean isHidden = !FeatureManager.getInstance().isLightning();
        checkBox.setVisibility(isHidden ? View.GONE : View.VISIBLE);
        if (!isHidden) {
            checkBox.setChecked(Prefs.getBoolean("showLightning"));
            checkBox.setOnCheckedChangeListener(controller);
        }
    }

    private void bindSocialWeatherReports(MapFragment controller, View root) {
        CheckBox checkBox = (CheckBox) root.findViewById(R.id.checkboxSocialWeatherReports);
        // Shown only when the map fragment reports this feed; otherwise it is hidden and left
        // unwired.
        boolean isHidden = !controller.hasCellJournalistFeed();
        checkBox.setVisibility(isHidden ? View.GONE : View.VISIBLE);
        if (!isHidden) {
            checkBox.setChecked(Prefs.getBoolean("showSocialWeatherReports"));
            checkBox.setOnCheckedChangeListener(controller);
        }
    }

    private void bindStormReports(MapFragment controller, View root) {
        CheckBox checkBox = (CheckBox) root.findViewById(R.id.checkboxStormReports);
        // Unlike the other two checkboxes, this one is always visible and wired whenever a map
        // fragment is present.
        checkBox.setChecked(Prefs.getBoolean("showStormReports"));
        checkBox.setOnCheckedChangeListener(controller);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Hiding an attached dialog closes it instead of leaving it hidden.
        if (isAdded() && hidden) {
            dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The map fragment, if still alive, is told about the dismissal before this dialog
        // dismisses itself.
        MapFragment mapFragment = controller != null ? controller.get() : null;
        if (mapFragment != null) {
            mapFragment.onDismiss(dialog);
        }
        dismiss();

    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
