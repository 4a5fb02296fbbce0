/*
 * A list row that shows whether one alert type is subscribed. The type is the text of the row's
 * abbreviation view. Its check mark comes from PushManager's subscribed types and
 * AlertSyncManager's sync state, so it does not follow the value passed to setChecked.
 */
package com.valteno.android.whitelabel.fragments.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cbcnm.iapp.sld.android.wral.R;
import com.valteno.android.pushlib.PushManager;
import com.valteno.android.whitelabel.managers.AlertSyncManager;

import java.util.List;

public class WHTAlertSettingsListItem extends RelativeLayout implements Checkable {

    /**
     * Holds only the value last passed to setChecked and returned by isChecked; the visible check
     * mark is derived separately.
     */
    private boolean checked;

    public WHTAlertSettingsListItem(Context context) {
        super(context);
    }

    public WHTAlertSettingsListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void setChecked(boolean checked) {
        // Needs a layout holding alertAbbrev, alertCheck and syncProgress; the abbreviation text
        // is the key looked up in both managers.
        TextView alertAbbrev = (TextView) findViewById(R.id.alertAbbrev);
        CheckedTextView alertCheck = (CheckedTextView) findViewById(R.id.alertCheck);
        View syncProgress = findViewById(R.id.syncProgress);
        String alertType = alertAbbrev.getText().toString();

        this.checked = checked;
        PushManager rmcm = PushManager.getInstance();
        List<String> currentAlertTypes = rmcm.getSubscribedAlertTypes();

        // With a null subscription list, only the field is updated and both views keep their
        // previous state.
        if (currentAlertTypes != null) {
            boolean isChecked = currentAlertTypes.contains(alertType);
            boolean stateChanging = AlertSyncManager.getInstance().isSyncing(alertType);

            // A subscribed type that is still syncing shows unchecked with the progress visible;
            // once syncing ends it shows checked and the progress goes INVISIBLE, which keeps its
            // layout space.
            alertCheck.setChecked(isChecked && !stateChanging);
            syncProgress.setVisibility(stateChanging ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        // Flips the stored field, but the check mark still follows subscription and sync state.
        setChecked(!checked);
    }

}
