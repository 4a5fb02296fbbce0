/*
 * Shows web pages in a WebView with an optional toolbar of back, forward, stop, reload and share
 * buttons. A subclass hands over its views with setWebView and setButtons and then calls
 * initWebView, which installs the client, turns on JavaScript and zoom, and wires each button that
 * is present; loadUrl then loads a page. Navigation and page-finished callbacks reach the fragment
 * through a client that holds it weakly, and they show or hide the progress bar when one is set.
 */
package unnamed;

import com.valteno.android.whitelabel.fragments.media.BaseMediaFragment;

import android.app.AlertDialog;
import android.content.Context;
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

public abstract class WebPageFragment extends BaseMediaFragment {

    private WebView webView;
    private ProgressBar progressBar;
    private boolean allowNavigation = true;
    View toolbar;
    View backButton;
    View forwardButton;
    View stopButton;
    View reloadButton;
    View shareButton;

    /**
     * Holds the fragment through a weak reference, so the WebView's client does not keep a
     * destroyed fragment alive.
     */
    private static class WeakWebViewClient extends WebViewClient {

        private WeakReference<WebPageFragment> owner;

        public WeakWebViewClient(WebPageFragment webPage) {
            owner = new WeakReference<WebPageFragment>(webPage);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String uri_string) {
            WebPageFragment webPage = owner.get();

            if (webPage != null) {
                webPage.showProgress();
                // Returning true cancels the WebView's own load, so links are blocked while
                // allowNavigation is false; once the fragment is gone, false lets the WebView
                // follow the link itself.
                return !webPage.allowNavigation;
            }

            return false;
        }

        @Override
        // When page finished loading automatically hide the progress bar.
        public void onPageFinished(WebView view, String url) {
            WebPageFragment webPage = owner.get();

            if (webPage != null) {
                webPage.hideProgress();
                super.onPageFinished(view, url);
            }
        }
    }

    protected void setWebView(final WebView webView) {
        this.webView = webView;
    }

    protected void setButtons(View toolbar, View back, View forward, View stop, View reload, View share) {
        this.toolbar = toolbar;
        this.backButton = back;
        this.forwardButton = forward;
        this.stopButton = stop;
        this.reloadButton = reload;
        this.shareButton = share;
    }

    protected void hideToolbar() {
        // Needs setButtons with a non-null toolbar first.
        toolbar.setVisibility(View.GONE);
    }

    /**
     * Must run after setWebView and setButtons: webView is used at once, and only buttons already
     * set get listeners, while a null button is skipped.
     */
    protected void initWebView() {
        // Show the progress bar while pages load
        webView.setWebViewClient(new WeakWebViewClient(this));

        // Activate JavaScript
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // Activate PinchToZoom and use the wide webview
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        // Wide viewport together with overview mode loads pages zoomed out to fit the page width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        // back button
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no history left, back leaves the page through the activity's own back
                    // handling.
                    if (webView.canGoBack()) {
                        showProgress();
                        webView.goBack();
                    } else {
                        getActivity().onBackPressed();
                    }
                }
            });
        }

        // forward button
        if (forwardButton != null) {
            forwardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showProgress();
                    webView.goForward();
                }
            });
        }

        // stop button
        if (stopButton != null) {
            stopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webView.stopLoading();
                }
            });
        }

        // reload button
        if (reloadButton != null) {
            reloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showProgress();
                    webView.reload();
                }
            });
        }

        // share button
        if (shareButton != null) {
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    // The dialog shows the URL as it is at the tap; each button reads the URL
                    // again when pressed, and a null or empty URL does nothing.
                    builder.setMessage(webView.getUrl());
                    builder.setPositiveButton("Copy Link", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            String url = webView.getUrl();
                            if (url != null && !url.isEmpty()) {
                                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                clipboard.setText(url);
                            }
                        }
                    });
                    builder.setNegativeButton("Open in browser", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            String url = webView.getUrl();
                            if (url != null && !url.isEmpty()) {
                                // ACTION_VIEW hands the URL to whichever app handles it, usually a
                                // browser.
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(intent);
                            }
                        }
                    });
                    builder.show();
                }
            });
        }
    }

    protected void loadUrl(String url) {
        webView.loadUrl(url);
    }

    private void hideProgress() {
        // With no progress bar set, both progress helpers do nothing.
        if (progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    private void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
