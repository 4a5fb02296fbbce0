/*
 * Base activity for showing pages in a WebView with optional browser-style controls. A subclass
 * passes in the WebView and any navigation views, then calls setupWebView, which configures the
 * view and wires each supplied button; loadUrl starts loading. WebClient keeps links inside the
 * WebView and hides the progress indicator when a page finishes, while the navigation buttons show
 * it when they start a load.
 */
package com.valteno.android.application.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.ClipboardManager;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.lang.ref.WeakReference;

@SuppressLint("Registered")
public class WDTBaseWebActivity extends WDTBaseActivity {
    View navigationBar;

    View backButton;
    View forwardButton;
    View stopButton;
    View reloadButton;
    View menuButton;

    /**
     * Required before setupWebView or loadUrl, which both dereference it.
     */
    private WebView webView;
    /**
     * Read by WebClient: true keeps link clicks inside the WebView.
     */
    private boolean loadInternally = true;
    /**
     * Optional; showProgress and hideProgress do nothing while it is null.
     */
    private ProgressBar progressBar;

    protected void setWebView(WebView webView) {
        this.webView = webView;
    }

    /**
     * Any argument may be null; setupWebView wires only the views that are present.
     */
    protected void setNavigationViews(View navigationBar, View backButton, View forwardButton, View stopButton, View reloadButton, View menuButton) {
        this.navigationBar = navigationBar;
        this.backButton = backButton;
        this.forwardButton = forwardButton;
        this.stopButton = stopButton;
        this.reloadButton = reloadButton;
        this.menuButton = menuButton;
    }

    protected void hideNavigationBar() {
        if (navigationBar != null) {
            navigationBar.setVisibility(View.GONE);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void setupWebView() {
        webView.setWebViewClient(new WebClient(this));
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        // Wide viewport with overview mode lays pages out at their own width, zoomed out to fit
        // the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Steps back through the page history while there is one; at its start the
                    // button acts like the system back key, including the helper's back blocking.
                    if (webView.canGoBack()) {
                        showProgress();
                        webView.goBack();
                    } else {
                        onBackPressed();
                    }
                }
            });
        }

        if (forwardButton != null) {
            forwardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showProgress();
                    webView.goForward();
                }
            });
        }

        if (stopButton != null) {
            stopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webView.stopLoading();
                }
            });
        }

        if (reloadButton != null) {
            reloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showProgress();
                    webView.reload();
                }
            });
        }

        if (menuButton != null) {
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder b = new AlertDialog.Builder(WDTBaseWebActivity.this);
                    // The dialog shows the URL at the moment it opens; each button reads the URL
                    // again when pressed and does nothing if it is null or empty.
                    b.setMessage(webView.getUrl());
                    b.setPositiveButton("Copy Link", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String url = webView.getUrl();
                            if (url != null && !url.isEmpty()) {
                                // Uses the android.text ClipboardManager, whose setText stores
                                // plain text.
                                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                clipboard.setText(url);
                            }
                        }
                    });
                    b.setNegativeButton("Open in browser", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String url = webView.getUrl();
                            if (url != null && !url.isEmpty()) {
                                // Hands the URL to whichever app handles ACTION_VIEW for it.
                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(i);
                            }
                        }
                    });
                    b.show();
                }
            });
        }
    }

    protected void loadUrl(String url) {
        webView.loadUrl(url);
    }

    private void hideProgress() {
        if (progressBar != null) {
            // INVISIBLE keeps the bar's layout space, so the page does not shift when it is shown
            // again.
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    private void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Static with a weak reference, so the WebView's client does not keep the activity alive.
     */
    private static class WebClient extends WebViewClient {
        private WeakReference<WDTBaseWebActivity> activityRef;

        public WebClient(WDTBaseWebActivity activity) {
            this.activityRef = new WeakReference<WDTBaseWebActivity>(activity);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean result = false;

            WDTBaseWebActivity activity = activityRef.get();
            if (activity != null) {
                activity.showProgress();
                // Returning false lets the WebView load the URL itself, while true cancels the
                // load there; if the activity is gone the default false applies.
                result = !activity.loadInternally;
            }

            return result;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            WDTBaseWebActivity activity = activityRef.get();
            if (activity != null) {
                // Ends the progress shown by shouldOverrideUrlLoading or by a navigation button.
                activity.hideProgress();
            }
            super.onPageFinished(view, url);
        }
    }
}
