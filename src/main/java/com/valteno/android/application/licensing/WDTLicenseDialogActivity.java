/*
 * Shows a dialog that cannot be cancelled, picked by an integer extra. Id 0 says the app is
 * unlicensed and offers to open its store listing or quit. Id 1 shows a licensing error text,
 * passed in a second extra, with a single OK button. onCreate reads the extras and calls
 * showDialog, which makes the framework call onCreateDialog with the same id. Every button
 * finishes the activity, and back presses are swallowed, so the user can only leave through a
 * button.
 */
package com.valteno.android.application.licensing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.valteno.android.application.R;
import com.valteno.android.utils.AppUtils;

import unnamed.AppConfig;

public class WDTLicenseDialogActivity extends Activity {

    /**
     * Only filled for id 1. It stays empty for other ids, and becomes null if the error extra is
     * missing.
     */
    private String errorMessage = "";
    /**
     * Kept so onDestroy can dismiss the dialog window before the activity goes away.
     */
    private Dialog dialog = null;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        final String pkg = AppUtils.getAppPackageName();
        // A missing id extra defaults to 0, so a bare intent shows the unlicensed dialog.
        int dialogId = getIntent().getIntExtra(pkg + ".licenseDialogId", 0);

        if (dialogId == 1) {
            errorMessage = getIntent().getStringExtra(pkg +".licenseDialogErrMsg");
        }

        // The framework caches managed dialogs per id and calls onCreateDialog only the first time
        // an id is shown. An id other than 0 or 1 skips both cases and builds a dialog with no
        // title, message or buttons.
        showDialog(dialogId);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Together with the empty onBackPressed, this keeps the dialog from being dismissed except
        // through its buttons.
        builder.setCancelable(false);

        switch(id) {
            case 0:
                // The configured display name fills the placeholder in the unlicensed message.
                String dialogBody = String.format(getString(R.string.unlicensedDialogBody),
                        AppConfig.getInstance().getString("appDisplayName"));
                builder.setTitle(R.string.unlicensedDialogTitle);
                builder.setMessage(dialogBody);
                builder.setPositiveButton(R.string.unlicensedBuyButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Opens this package's store listing through ACTION_VIEW, then finishes so
                        // the app is left behind the store.
                        WDTLicenseDialogActivity.this.startActivity(new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" +
                                        WDTLicenseDialogActivity.this.getPackageName())
                        ));
                        WDTLicenseDialogActivity.this.finish();
                    }
                });
                builder.setNegativeButton(R.string.unlicensedQuitButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        WDTLicenseDialogActivity.this.finish();
                    }
                });
                break;
            case 1:
                builder.setTitle(R.string.licensingErrorTitle);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setMessage(errorMessage);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        WDTLicenseDialogActivity.this.finish();
                    }
                });
                break;
        }

        dialog = builder.create();
        return dialog;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismissing here keeps the dialog's window from staying attached to a destroyed activity.
        dialog.dismiss();
        dialog = null;
    }

    @Override
    public void onBackPressed() {
        // Do not allow dialog to be cancelled; consume event
    }
}
