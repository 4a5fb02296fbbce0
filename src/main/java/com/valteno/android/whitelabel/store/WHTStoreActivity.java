/*
 * Hosts the store screen. It inflates the store layout, uses its toolbar as the action bar and
 * hands it to fragments through HeaderBarProvider. It binds an app-state service connection for
 * the span from onStart to onStop and passes purchase results back to the store helper.
 */
package com.valteno.android.whitelabel.store;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;

import com.cbcnm.iapp.sld.android.wral.R;
import com.valteno.android.analytics.AnalyticsManager;
import com.valteno.android.core.application.AppStateServiceConnection;
import com.valteno.android.store.StoreHelper;
import com.valteno.android.whitelabel.gui.WHTHeaderBar;
import com.valteno.android.whitelabel.managers.FeatureManager;
import com.valteno.android.whitelabel.managers.StationManager;

public class WHTStoreActivity extends AppCompatActivity implements WHTHeaderBar.HeaderBarProvider {

	private WHTHeaderBar headerBar;
	private AppStateServiceConnection lifecycleHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_store);
		lifecycleHelper = new AppStateServiceConnection();
		// Turns StationManager's enabled flag off when the store is created; nothing here turns it
		// back on.
		StationManager.getInstance().setEnabled(false);

		setupHeaderBar();
	}

	private void setupHeaderBar() {
		headerBar = (WHTHeaderBar) findViewById(com.jalvilix.androidsdk.R.id.toolbar);
		setSupportActionBar(headerBar);
	}

	@Override
	public WHTHeaderBar getHeaderBar() {
		return headerBar;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("Store");
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsManager.getInstance().trackState("appear");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A purchase's result goes to the store, as in the main activity.
		if (requestCode == 10002) {
			StoreHelper store = FeatureManager.getInstance().getStore();
			if (store != null)
				store.handleActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// connect to the service
		lifecycleHelper.bind(this);
	}
	@Override
	protected void onStop() {
		super.onStop();
		// disconnect from the service
		lifecycleHelper.unbind(this);
	}
}
