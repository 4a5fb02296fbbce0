/*
 * Shows the full text of an audio forecast. onCreate sets the layout, disables StationManager,
 * reads the title and text extras, enables the up arrow, sets the title and places a
 * ForecastTextFragment in the container. The activity tracker is bound in onStart and unbound in
 * onStop, so the binding lasts only while the activity is visible.
 */
package com.valteno.android.whitelabel.fragments.location.audioForecast;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.cbcnm.iapp.sld.android.wral.R;
import com.valteno.android.core.application.AppStateServiceConnection;
import com.valteno.android.whitelabel.managers.StationManager;

public class WHTAudioForecastDetailActivity extends AppCompatActivity {
    private AppStateServiceConnection activityTracker;

    private String forecastTitle;
    private String forecastText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_audioforecast_detail);
        activityTracker = new AppStateServiceConnection();

        StationManager.getInstance().setEnabled(false);
        
        readExtras();
        enableHomeUp();
        showTitle();
        showForecastFragment();
    }

    @Override
    protected void onStart() {
        super.onStart();
        
        activityTracker.bind(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        activityTracker.unbind(this);
    }

    private void readExtras() {
        Bundle extras = getIntent().getExtras();
        
        // Without extras both fields stay null, which gives a null action bar title and an empty
        // text view in the fragment.
        if (extras != null) {
            forecastTitle = extras.getString("forecastTitle");
            forecastText = extras.getString("forecastText");
        }
    }
    
    private void enableHomeUp() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void showTitle() {
        //Set the action bar title to the location name
        getSupportActionBar().setTitle(forecastTitle);
    }

    private void showForecastFragment() {
        // After recreation the fragment manager has already restored the earlier fragment into the
        // container, so adding another would stack a second copy; the restored one reads its text
        // from its own arguments.
        if (getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) != null) {
            return;
        }
        //Create a fragment from the text passed in
        ForecastTextFragment f = ForecastTextFragment.newInstance(forecastText);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.fragmentContainer, f);
        ft.commit();
    }
}
