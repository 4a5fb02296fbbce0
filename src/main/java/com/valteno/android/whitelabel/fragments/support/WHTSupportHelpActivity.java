/*
 * Shows the help page named by the "helpUrl" config value in a web view run by WDTBaseWebActivity,
 * under a "Help" header and with the base class's navigation bar hidden. Each lifecycle callback
 * forwards to AnalyticsLifecycle after the superclass call, and onDestroy calls releaseAds.
 */
package com.valteno.android.whitelabel.fragments.support;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.cbcnm.iapp.sld.android.wral.R;
import com.valteno.android.application.activity.WDTBaseWebActivity;

import unnamed.AnalyticsLifecycle;
import unnamed.AppConfig;

public class WHTSupportHelpActivity extends WDTBaseWebActivity {
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_support_help);
		AnalyticsLifecycle.trackActivityCreate(this);
		
		// setWebView comes first so that the later setupWebView and loadUrl calls have a view to
		// work on.
		setWebView((WebView)findViewById(R.id.webView));
		// The toolbar panel and its back, next, stop, refresh and share buttons are handed to the
		// base class here, before hideNavigationBar is called.
		setNavigationViews(findViewById(R.id.webToolbarPanel), findViewById(R.id.toolbarBackButton), findViewById(R.id.toolbarNextButton),
		                   findViewById(R.id.toolbarStopButton), findViewById(R.id.toolbarRefreshButton), findViewById(R.id.toolbarShareButton));
		super.hideNavigationBar();
		
		TextView headerTextView = (TextView)findViewById(R.id.headerTextView);
		headerTextView.setText("Help");
		setupWebView();
		
		// Load the help page URL from the app config.
		String helpUrl = AppConfig.getInstance().getString("helpUrl");
		loadUrl(helpUrl);
	}
	
	@Override
	public void onStart(){
		super.onStart();
		AnalyticsLifecycle.trackActivityStart(this);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		AnalyticsLifecycle.trackActivityResume(this);
	}
	
	@Override
	public void onPause(){
		super.onPause();
		AnalyticsLifecycle.trackActivityPause(this);
	}
	
	@Override
	public void onStop(){
		super.onStop();
		AnalyticsLifecycle.trackActivityStop(this);
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		AnalyticsLifecycle.releaseAds();
	}
}
