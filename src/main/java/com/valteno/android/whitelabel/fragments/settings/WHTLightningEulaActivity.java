/*
 * Shows a page in a full-screen WebView, loading the URL stored under the AppConfig key "eulaURL".
 * The action bar's up button acts as back. The AppStateServiceConnection is bound in onStart and
 * unbound in onStop, so it stays bound for as long as the screen is visible.
 */
package com.valteno.android.whitelabel.fragments.settings;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cbcnm.iapp.sld.android.wral.R;
import com.valteno.android.core.application.AppStateServiceConnection;

import unnamed.AppConfig;

public class WHTLightningEulaActivity extends AppCompatActivity {
    /**
     * Created once in onCreate so that every onStart and onStop pair binds and unbinds the same
     * instance.
     */
    private AppStateServiceConnection lifecycleTracker;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The WebView is the whole content view, so no layout resource is used.
        WebView webView = new WebView(this);
        setContentView(webView);

        lifecycleTracker = new AppStateServiceConnection();

        setupActionBar();
        setupWebView(webView);
    }

    private void setupActionBar()
    {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.lightningRegisterTitle));
        }
    }

    private void setupWebView(WebView webView)
    {
        // JavaScript is turned on for every page loaded in this view, including pages reached from
        // links.
        webView.getSettings().setJavaScriptEnabled(true);

        // Links load inside this WebView instead of leaving the app; returning true marks the
        // navigation as handled here.
        webView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                // Overview mode and the wide viewport are set only once a link is followed, so the
                // first page loads with the default settings.
                view.getSettings().setLoadWithOverviewMode(true);
                view.getSettings().setUseWideViewPort(true);
                return true;
            }
        });

        webView.loadUrl(AppConfig.getInstance().getString("eulaURL"));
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
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;

        switch (item.getItemId()) {
            // The up arrow runs the same path as the back button, closing this screen.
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
