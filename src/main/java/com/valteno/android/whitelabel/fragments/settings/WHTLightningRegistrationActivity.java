/*
 * Collects an email address and reports the outcome to the screen that started this activity. The
 * result is preset to RESULT_CANCELED. It changes to RESULT_OK only after a valid address has been
 * passed to LightningRegistration.registerEmail and the activity finishes. A second button opens
 * WHTLightningEulaActivity. The lifecycle tracker is bound from onStart to onStop, and the
 * keyboard is hidden on pause.
 */
package com.valteno.android.whitelabel.fragments.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cbcnm.iapp.sld.android.wral.R;
import com.valteno.android.core.application.AppStateServiceConnection;
import com.valteno.android.utils.IntentUtils;
import com.valteno.android.utils.StringUtils;
import com.valteno.android.utils.UiUtils;

import unnamed.LightningRegistration;

public class WHTLightningRegistrationActivity extends AppCompatActivity {
    private EditText emailField;
    private AppStateServiceConnection lifecycleTracker;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lightning_registration);
        // Because of this preset, leaving by back, by up or by the system reports a cancel unless
        // a registration already succeeded.
        setResult(Activity.RESULT_CANCELED, null);

        lifecycleTracker = new AppStateServiceConnection();

        initViews();
    }

    private void initViews()
    {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.lightningRegisterTitle));
        }

        // The id comes from com.jalvilix.androidsdk.R, so the layout's email field must use that id.
        emailField = (EditText) findViewById(com.jalvilix.androidsdk.R.id.email);

        setupRegisterButton();
        setupEulaButton();
    }

    private void setupRegisterButton()
    {
        Button registerButton = (Button) findViewById(R.id.registerButton);
        registerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The text is read when the button is clicked, so it holds whatever the user typed
                // last.
                String email = emailField.getText().toString();
                boolean isEmailValid = StringUtils.isValidEmail(email);

                // An invalid address only shows an alert: the screen stays open and the result
                // stays RESULT_CANCELED, so the user can correct it.
                if (!isEmailValid) {
                    String title = getString(R.string.emailInvalidTitle);
                    String msg = getString(R.string.emailInvalidMsg);

                    UiUtils.showAlertDialog(view.getContext(), title, msg);
                }
                else {
                    // The address is registered before the result is set and the activity
                    // finishes, so the caller receives RESULT_OK only after registerEmail has
                    // returned.
                    LightningRegistration.registerEmail(email);

                    setResult(Activity.RESULT_OK, null);
                    finish();
                }
            }
        });
    }

    private void setupEulaButton()
    {
        Button eulaButton = (Button) findViewById(R.id.eulaButton);
        eulaButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // With SINGLE_TOP and REORDER_TO_FRONT, an existing EULA screen in the task is
                // brought to the front instead of stacking a second copy.
                IntentUtils.startActivity(WHTLightningRegistrationActivity.this, WHTLightningEulaActivity.class, null,
                        Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycleTracker.bind(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the soft keyboard whenever the screen loses focus, for example when the EULA
        // screen opens.
        UiUtils.hideKeyboard(emailField);
    }

    @Override
    protected void onStop() {
        super.onStop();
        lifecycleTracker.unbind(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;

        switch (item.getItemId()) {
            // Up behaves like back, so the preset cancel result is what the caller receives.
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }
}
