/*
 * Hosts the support layout with an Up arrow and a "Support" title in the action bar, and reports
 * an "appear" state to analytics on each resume. The AppStateServiceConnection is bound in onStart
 * and unbound in onStop, so the two calls stay paired over every visible period.
 */
package com.valteno.android.whitelabel.fragments.support;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;

import com.cbcnm.iapp.sld.android.wral.R;
import com.valteno.android.analytics.AnalyticsManager;
import com.valteno.android.core.application.AppStateServiceConnection;

public class WHTSupportActivity extends AppCompatActivity {
	private AppStateServiceConnection lifecycleTracker;
	
	@Override
	protected void onCreate(Bundle inState) {
		super.onCreate(inState);
		setContentView(R.layout.activity_support);
		lifecycleTracker = new AppStateServiceConnection();

		initialize();
	}

	private void initialize(){

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("Support");
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// This runs on every resume, including returns from other screens, so the state is
		// reported once per visit rather than once per creation.
		AnalyticsManager.getInstance().trackState("appear");
	}

	@Override
	protected void onStart() {
		super.onStart();
		lifecycleTracker.bind(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		lifecycleTracker.unbind(this);
	}

	@Override
	public boolean onSupportNavigateUp() {
		// The Up arrow returns to the screen that opened this one.
		finish();
		return true;
	}
}
