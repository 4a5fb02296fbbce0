/*
 * Shows the terms of use either as a web page from the "eulaURL" config value or, when that value
 * has no text, as the bundled text/terms.txt asset in a scrolling TextView. The layout is chosen
 * to match, so only the view for the chosen path is looked up. Like the other support screens, it
 * binds an AppStateServiceConnection from onStart to onStop and closes when Up is pressed.
 */
package com.valteno.android.whitelabel.fragments.support;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.ScrollingMovementMethod;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.TextView;

import com.cbcnm.iapp.sld.android.wral.R;
import com.valteno.android.core.application.AppStateServiceConnection;
import com.valteno.android.utils.AssetUtils;
import com.valteno.android.utils.StringUtils;
import com.valteno.android.whitelabel.managers.StationManager;

import unnamed.AppConfig;

public class WHTSupportTermsOfUseActivity extends AppCompatActivity {
	private AppStateServiceConnection lifecycleTracker;

	@Override
	public void onCreate(Bundle inState){
		super.onCreate(inState);

		final AppConfig appConfig = AppConfig.getInstance();
		final String eulaUrl = appConfig.getString("eulaURL");
		final boolean eulaExists = StringUtils.hasText(eulaUrl);

		// Each branch below looks up a view from the layout chosen here, so the layout choice and
		// the branch must stay keyed to the same eulaExists flag.
		setContentView(eulaExists ? R.layout.activity_support_webpage : R.layout.activity_support_terms);
		lifecycleTracker = new AppStateServiceConnection();

		if (eulaExists){
			WebView webView = (WebView)findViewById(R.id.webView);
			webView.loadUrl(eulaUrl);
		} else {
			TextView termsOfUseTextView = (TextView)findViewById(R.id.termsOfUseText);
			// ScrollingMovementMethod lets the plain TextView scroll through the long terms text.
			termsOfUseTextView.setMovementMethod(new ScrollingMovementMethod());
			AssetUtils.showAssetText("text/terms.txt", termsOfUseTextView);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// As with the other screens, returning false only hides the options menu after the action
		// bar is set up.
		getSupportActionBar().setTitle("Terms of Use");
		return false;
	}
	
	@Override
	protected void onStart(){
		super.onStart();
		lifecycleTracker.bind(this);
		StationManager.getInstance().setEnabled(false);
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
