/*
 * Shows the Nielsen opt-out page in a WebView with JavaScript turned on. A Runnable reads the page
 * URL from JalvilixPlayerManager and loads it one second after each resume, and the post is
 * cancelled on pause. The player manager is resumed, paused and released alongside the activity. A
 * WebViewClient catches navigation to any URL whose scheme starts with "nielsen", saves that URL
 * through setNielsenOptOutUrl and stops the WebView from loading it. Both event-listener callbacks
 * return false without acting.
 */
package com.valteno.android.whitelabel.fragments.support;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalvilix.androidsdk.integration.JalvilixGlobals;
import com.cbcnm.iapp.sld.android.wral.R;
import com.valteno.android.core.application.AppStateServiceConnection;
import com.valteno.android.utils.StringUtils;
import com.valteno.android.whitelabel.managers.JalvilixPlayerManager;
import com.valteno.android.whitelabel.managers.StationManager;

public class WHTSupportNielsenActivity extends AppCompatActivity implements JalvilixGlobals.JalvilixDataEventListener,
  JalvilixGlobals.JalvilixVideoEventListener {
	private AppStateServiceConnection lifecycleTracker;
	
	/** WebView used for loading Nielsen opt-out page. */
	private WebView webView;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_support_webpage);
		lifecycleTracker = new AppStateServiceConnection();
		
		webView = (WebView)findViewById(R.id.webView);
		configureWebView(webView);
		
		JalvilixPlayerManager.getInstance().getSdk();
	}
	
	/** Configure WebView for Nielsen integration. */
	private void configureWebView(WebView webView){
		WebSettings webSettings = webView.getSettings();
		
		// JavaScript is turned on for the opt-out page, and the zoom and wide-viewport settings
		// let the page be scaled and fitted to the screen.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		ActionBar actionBar = getSupportActionBar();
		
		// getSupportActionBar can return null, and then the title and Up arrow are skipped.
		if (actionBar != null){
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(getString(R.string.supportAboutNielsen));
		}
		
		return false;
	}
	
	@Override
	protected void onStart(){
		super.onStart();
		lifecycleTracker.bind(this);
		StationManager.getInstance().setEnabled(false);
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		JalvilixPlayerManager.getInstance().pause();
		// Cancelling here stops a pending load from running while the screen is not in front.
		webView.removeCallbacks(optOutLoader);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		JalvilixPlayerManager.getInstance().resume();
		// Removing any pending post first means repeated resumes never queue the loader more than
		// once.
		webView.removeCallbacks(optOutLoader);
		webView.postDelayed(optOutLoader, 1000L);
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		lifecycleTracker.unbind(this);
	}
	
	@Override
	protected void onDestroy(){
		// The player manager is released before the superclass teardown runs.
		JalvilixPlayerManager.getInstance().release();
		super.onDestroy();
	}
	
	@Override
	public boolean onDataEvent(JalvilixGlobals.DataEvent jalvilixDataEvent, String s, Bundle bundle){
		return false;
	}
	
	@Override
	public boolean onVideoEvent(JalvilixGlobals.VideoEvent jalvilixVideoEvent, Bundle bundle){
		return false;
	}
	
	/** Load opt-out page. */
	private Runnable optOutLoader = new Runnable() {
		@Override
		public void run(){
			final JalvilixPlayerManager playerManager = JalvilixPlayerManager.getInstance();
			final String nielsenUrl = playerManager.getNielsenOptOutUrl();
			
			// Only a URL with text is loaded, while the log below only tells null from non-null,
			// so an empty string is logged as a URL but loads nothing.
			if (StringUtils.hasText(nielsenUrl)){
				webView.setWebViewClient(new NielsenWebViewClient());
				webView.loadUrl(nielsenUrl);
			}
			
			if (nielsenUrl != null){
				Log.d("WDTNielsen", "Nielsen opt-out URL: " + nielsenUrl);
			} else {
				Log.d("WDTNielsen", "Nielsen opt-out URL is NULL!");
			}
		}
	};
	
	/** WebViewClient for Nielsen opt-out URLs. */
	private static class NielsenWebViewClient extends WebViewClient {
		public NielsenWebViewClient(){
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView wv, String url){
			boolean optedOut = false;
			Uri uri = Uri.parse(url);
			
			if (uri != null){
				String scheme = uri.getScheme();
				// Any scheme starting with "nielsen" counts as an opt-out result. The URL is saved
				// and true tells the WebView not to load it; other URLs return false and load
				// normally.
				optedOut = scheme.startsWith("nielsen");
				
				if (optedOut){
					JalvilixPlayerManager.getInstance().setNielsenOptOutUrl(url);
				}
			}
			
			return optedOut;
		}
	}

	@Override
	public boolean onSupportNavigateUp() {
		// The Up arrow returns to the screen that opened this one.
		finish();
		return true;
	}
}
