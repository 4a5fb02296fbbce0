/*
 * Hosts PushDialogFragment for one alert, received as a parcelable extra, and plays its sound and
 * a short vibration. The activity finishes once the user picks View or Cancel. Closing clears
 * WDTGooglePushService's dialogShowing flag, so the next incoming alert can open a new dialog. An
 * AppStateServiceConnection is bound in onStart and unbound in onStop.
 */
package com.valteno.android.common.push;

import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;

import com.valteno.android.core.application.AppStateServiceConnection;
import com.valteno.android.pushlib.WDTPushAlert;

/**
 * Push alert dialog activity started by the push service
 */
public class WDTPushDialogActivity extends AppCompatActivity implements PushDialogFragment.PushDialogListener {

    private AppStateServiceConnection alertStateListener;
    private WDTPushAlert pushAlert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The saved alert is loaded first, then loadAlertFromIntent replaces it whenever the
        // intent carries the extra.
        restoreAlert(savedInstanceState);

        alertStateListener = new AppStateServiceConnection();

        loadAlertFromIntent();
        if (pushAlert != null) {
            // On recreation the fragment manager restores the existing dialog fragment. Showing it
            // again would stack a second dialog and replay the sound.
            if (savedInstanceState == null) {
                showAlertDialog();
            }
        } else {
            // With no alert the activity closes at once. This still clears dialogShowing, which
            // would otherwise send every later alert to notifications.
            closeDialog(null);
        }
    }

    private void loadAlertFromIntent() {
        //Load PushAlert from bundle
        Intent intent = getIntent();
        Bundle args = intent.getExtras();

        if (args != null) {
            this.pushAlert = args.getParcelable("pushAlert");
        }
    }

    public void showAlertDialog() {
        PushDialogFragment pushDialog = PushDialogFragment.newInstance(pushAlert);
        pushDialog.show(getSupportFragmentManager(), "WDTPushDialogFragment");
        // Stops back presses and outside taps from dismissing the fragment, so only its buttons
        // close it; setFinishOnTouchOutside does the same for the activity.
        pushDialog.setCancelable(false);
        setFinishOnTouchOutside(false);
        PushAlertHelper.playSound(pushAlert);

        // Vibrate
        Vibrator vb = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        if (vb != null) {
            // A single 300 ms pulse accompanies the sound.
            vb.vibrate(300);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        saveAlert(outState);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();

        alertStateListener.bind(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        alertStateListener.unbind(this);
    }

    /**
     * This is the only path that clears dialogShowing, and both dialog buttons lead here.
     */
    private void closeDialog(PushDialogFragment pushDialog) {
        WDTGooglePushService.setDialogShowing(false);
        finish();
    }

    private void saveAlert(Bundle bundle) {
        if (bundle != null && pushAlert != null) {
            bundle.putParcelable("pushAlert", pushAlert);
        }
    }

    private void restoreAlert(Bundle bundle) {
        if (bundle != null) {
            pushAlert = bundle.getParcelable("pushAlert");
        }
    }

    // region PushDialogFragment.PushDialogListener
    @Override
    public void onViewClicked(PushDialogFragment pushDialog) {
        closeDialog(pushDialog);
    }

    @Override
    public void onCancelClicked(PushDialogFragment pushDialog) {
        closeDialog(pushDialog);
    }
    // endregion
}
