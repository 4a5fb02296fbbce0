/*
 * Opens a web page inside the app from the fragment arguments. onCreateView inflates the layout
 * and passes the web view and toolbar buttons to the base class. It then hides the toolbar if
 * asked, initializes the web view, and loads the "url" argument.
 */
package com.valteno.android.whitelabel.fragments.web;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cbcnm.iapp.sld.android.wral.R;

import unnamed.WebPageFragment;

/**
 * A web page inside the app (arguments "url", and "toolbarHidden" to drop the back, forward,
 * stop, reload and share bar).
 */
public class WHTSimpleWebFragment extends WebPageFragment {

    @Override
    public String getMediaKey() {
        return "SimpleWeb";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_simple_web, container, false);
        // The web view and buttons are handed over first, so the base class has them before
        // hideToolbar and initWebView run.
        setWebView((WebView) view.findViewById(R.id.webView));
        setButtons(view.findViewById(R.id.webToolbarPanel), view.findViewById(R.id.toolbarBackButton),
                view.findViewById(R.id.toolbarNextButton), view.findViewById(R.id.toolbarStopButton),
                view.findViewById(R.id.toolbarRefreshButton), view.findViewById(R.id.toolbarShareButton));
        Bundle args = getArguments();
        // A missing argument or flag leaves the toolbar shown.
        if (args != null && args.getBoolean("toolbarHidden", false)) {
            hideToolbar();
        }
        initWebView();
        // Without a "url" argument the web view stays empty.
        if (args != null && args.getString("url") != null) {
            loadUrl(args.getString("url"));
        }
        return view;
    }
}
