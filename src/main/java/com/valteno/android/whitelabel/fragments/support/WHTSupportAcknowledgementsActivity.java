/*
 * Shows the bundled acknowledgements HTML page in a WebView, with an Up arrow and an
 * "Acknowledgements" title in the action bar. While started, it stays bound through an
 * AppStateServiceConnection, and each start also calls setEnabled(false) on the StationManager
 * singleton.
 */
package com.valteno.android.whitelabel.fragments.support;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.webkit.WebView;

import com.cbcnm.iapp.sld.android.wral.R;
import com.valteno.android.core.application.AppStateServiceConnection;
import com.valteno.android.whitelabel.managers.StationManager;

public class WHTSupportAcknowledgementsActivity extends AppCompatActivity {
	private AppStateServiceConnection lifecycleTracker;
	
	@Override
	public void onCreate(Bundle inState){
		super.onCreate(inState);
		setContentView(R.layout.activity_support_webpage);
		lifecycleTracker = new AppStateServiceConnection();
		
		WebView webView = (WebView)findViewById(R.id.webView);
		webView.loadUrl("file:///android_asset/html/wdt_acknowledgements.html");
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("Acknowledgements");
		// Returning false keeps the options menu from being shown; the method is used only to set
		// up the action bar.
		return false;
	}
	
	@Override
	protected void onStart(){
		super.onStart();
		// Binding here and unbinding in onStop keeps the two calls paired over each visible
		// period.
		lifecycleTracker.bind(this);
		StationManager.getInstance().setEnabled(false);
	}
	
	@Override
	protected void onStop(){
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
