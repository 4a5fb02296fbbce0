/*
 * Drives the support screen of the main activity through Robolectric and checks the page that each
 * linked activity's web view loads. The first test opens the support fragment and reads its
 * version label and contact list. It then clicks the terms and opt-out rows and builds each target
 * activity from the intent the shadow recorded. The acknowledgements activity is built on its own,
 * without a click. The second test checks the help activity's page and its refresh button.
 */
package com.valteno.android.whitelabel.fragments.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.cbcnm.iapp.sld.android.wral.R;
import com.valteno.android.whitelabel.WHTMainActivity;
import com.valteno.android.whitelabel.managers.JalvilixPlayerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SupportTest {

    @Test
    public void supportShowsTheVersionContactsAndOpensTermsAcknowledgementsAndNielsen() {
        // setup() takes the activity through create, start and resume, so its views and fragment
        // manager exist before showSupport is called.
        WHTMainActivity activity = Robolectric.buildActivity(WHTMainActivity.class).setup().get();
        activity.showSupport();
        // Showing the fragment is queued on the main looper; without idling, findFragmentByTag
        // would return null and getView would throw.
        ShadowLooper.idleMainLooper();
        View support = activity.getSupportFragmentManager().findFragmentByTag("Support").getView();

        assertEquals("Weather 1.0 (1)", ((TextView) support.findViewById(R.id.versionInfo)).getText().toString());
        ListView contacts = support.findViewById(android.R.id.list);
        assertEquals(2, contacts.getAdapter().getCount());
        assertEquals(View.VISIBLE, support.findViewById(R.id.nielsenOptOut).getVisibility());

        support.findViewById(R.id.termsOfUse).performClick();
        // The click starts nothing real: getNextStartedActivity pops the intent the shadow
        // recorded, and the test builds the target activity from it on the next lines.
        Intent terms = shadowOf(activity).getNextStartedActivity();
        assertEquals(WHTSupportTermsOfUseActivity.class.getName(), terms.getComponent().getClassName());
        WHTSupportTermsOfUseActivity termsPage = Robolectric.buildActivity(WHTSupportTermsOfUseActivity.class, terms).setup().get();
        assertEquals("https://help.weather.example/eula.html",
                shadowOf((WebView) termsPage.findViewById(R.id.webView)).getLastLoadedUrl());
        // The Up arrow leads back to the app.
        shadowOf(termsPage).clickMenuItem(android.R.id.home);
        assertTrue(termsPage.isFinishing());

        // This activity is built without an intent, since no row is clicked for it; endsWith
        // checks only the asset's file path, not the scheme or folder in front of it.
        WHTSupportAcknowledgementsActivity thanks = Robolectric.buildActivity(WHTSupportAcknowledgementsActivity.class).setup().get();
        assertTrue(shadowOf((WebView) thanks.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("html/wdt_acknowledgements.html"));

        support.findViewById(R.id.nielsenOptOut).performClick();
        Intent optOut = shadowOf(activity).getNextStartedActivity();
        WHTSupportNielsenActivity nielsen = Robolectric.buildActivity(WHTSupportNielsenActivity.class, optOut).setup().get();
        // Advancing the main looper's clock by one second lets delayed work posted by the opt-out
        // activity run before the web view's last URL is read.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        String page = shadowOf((WebView) nielsen.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals(JalvilixPlayerManager.getInstance().getNielsenOptOutUrl(), page);
        assertTrue(page.contains("P00000000-0000-0000-0000-000000000000"));

        // The page's answer comes as a link of the nielsen scheme, and the SDK keeps the choice.
        WebView web = nielsen.findViewById(R.id.webView);
        // A true result means the client handled the link itself, so the web view does not
        // navigate to it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "nielsenappsdk://1"));
        // The whole link string is kept as the opt-out value, so a different answer in the link
        // gives a different stored string.
        assertEquals("nielsenappsdk://1", JalvilixPlayerManager.getInstance().getSdk().analytics.getNielsenUserOptOut());
    }

    @Test
    public void helpShowsTheConfiguredPageWithItsBrowserBar() {
        WHTSupportHelpActivity help = Robolectric.buildActivity(WHTSupportHelpActivity.class).setup().get();
        WebView web = help.findViewById(R.id.webView);
        // The help activity loads its configured address while being set up, with no click needed.
        assertEquals("https://help.weather.example/", shadowOf(web).getLastLoadedUrl());
        help.findViewById(R.id.toolbarRefreshButton).performClick();
        // The count starts at zero, so one reload means the toolbar button triggered exactly one.
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }
}
