/*
 * Exercises the media page in three cases. Two use the bundled News item of the station config,
 * and one uses a hand-written config with a single Facebook feed. Each case builds the main
 * activity, adds a WHTMediaFragment to the full-screen frame with commitNow and idles the looper,
 * then reads the page's child fragments by position. The blog case follows a post into the in-app
 * web page and its toolbar. The Facebook case checks the login button, and the apps case checks
 * the store intent.
 */
package com.valteno.android.whitelabel.fragments.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.cbcnm.iapp.sld.android.wral.R;
import com.valteno.android.host.MainLooper;
import com.valteno.android.whitelabel.WHTMainActivity;
import com.valteno.android.utils.JsonUtils;
import com.valteno.android.whitelabel.fragments.media.subfragments.BlogFragment;
import com.valteno.android.whitelabel.fragments.media.subfragments.FacebookFragment;
import com.valteno.android.whitelabel.fragments.media.subfragments.MoreAppsFragment;

import com.valteno.android.host.StandIn;
import com.valteno.android.whitelabel.fragments.web.WHTSimpleWebFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Map;

import com.valteno.android.whitelabel.managers.StationManager;

import unnamed.FragmentUtils;
import unnamed.TypedMap;

@RunWith(RobolectricTestRunner.class)
public class MediaPageTest {

    @Rule
    public StandIn standIn = new StandIn();

    /** Shows the "News" item of the bundled station config. */
    private static WHTMediaFragment showNews(WHTMainActivity activity) {
        // Creates the page detached. The config is attached before the fragment is added, so it is
        // in place when the add runs.
        WHTMediaFragment page = (WHTMediaFragment) FragmentUtils.createMediaFragment("Media");
        @SuppressWarnings("unchecked")
        Map<String, Object> news = (Map<String, Object>) StationManager.getInstance().getSection(1).getList("items").get(1);
        page.attachMediaConfig(new TypedMap(news));
        // commitNow adds the fragment synchronously, so its view exists by the next line. Idling
        // the main looper then runs any work the add posted.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.fullScreenLayout, page).commitNow();
        ShadowLooper.idleMainLooper();
        return page;
    }

    @Test
    public void aBlogPostOpensInTheInAppWebPage() throws Exception {
        String rss = "<rss><channel><item><title>Storm ahead</title><link>https://blog.weather.example/storm</link>"
                + "<description>Rain tonight</description></item></channel></rss>";
        // Keyed by host and path without the scheme, the same form used for every standIn.put in
        // these tests.
        standIn.put("blog.weather.example/feed.rss", rss);
        WHTMainActivity activity = Robolectric.buildActivity(WHTMainActivity.class).setup().get();
        // Child 0 of the News page is the blog, as the store-page test below also asserts with an
        // instanceof check.
        BlogFragment blog = (BlogFragment) showNews(activity).getChildFragmentManager().getFragments().get(0);
        ListView posts = blog.getView().findViewById(android.R.id.list);
        // Posts load asynchronously. Waiting for a non-empty adapter keeps the click below from
        // landing on an empty list.
        MainLooper.idleUntil(() -> posts.getAdapter() != null && posts.getAdapter().getCount() > 0);

        posts.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        // The web page replaces the media page in the full-screen frame, and its url argument
        // carries the link from the RSS item.
        Fragment web = activity.getSupportFragmentManager().findFragmentById(R.id.fullScreenLayout);
        assertTrue(web instanceof WHTSimpleWebFragment);
        assertEquals("https://blog.weather.example/storm", web.getArguments().getString("url"));

        // Its toolbar reloads the page and shares its link to the browser.
        WebView page = web.getView().findViewById(R.id.webView);
        web.getView().findViewById(R.id.toolbarRefreshButton).performClick();
        // The shadow counts reload calls. Exactly one shows that a single refresh click reloads
        // the page once.
        assertEquals(1, shadowOf(page).getReloadInvocations());
        // Clears activities started so far, so the next started activity read below is the one
        // launched from the share dialog.
        shadowOf(activity).clearNextStartedActivities();
        web.getView().findViewById(R.id.toolbarShareButton).performClick();
        AlertDialog share = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("https://blog.weather.example/storm", shadowOf(share).getMessage().toString());
        // The negative button of the share dialog is the one this test presses to open the link.
        // Idling afterwards lets the view intent be started.
        share.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("https://blog.weather.example/storm", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void aFacebookFeedListsThePagesPostsWithTheLoginButtonUntilSignedIn() throws Exception {
        // The JSON holds one post. Only its message is checked, through the postText view of the
        // first row.
        standIn.put("graph.facebook.example/station/posts",
                "{\"data\":[{\"message\":\"Sunny all week\",\"created_time\":\"2026-06-01T18:00:00+0000\",\"from\":{\"name\":\"Station\"},\"like_count\":3}]}");
        WHTMainActivity activity = Robolectric.buildActivity(WHTMainActivity.class).setup().get();
        WHTMediaFragment page = (WHTMediaFragment) FragmentUtils.createMediaFragment("Media");
        // The config is built inline: class Media, with one feed whose accountType is facebook.
        // The test expects that feed to yield the FacebookFragment read below as child 0.
        page.attachMediaConfig(new TypedMap(JsonUtils.toMap(JsonUtils.parseJsonObject("{\"class\":\"Media\",\"title\":\"Social\","
                + "\"feeds\":[{\"accountType\":\"facebook\",\"title\":\"Facebook\",\"url\":\"https://graph.facebook.example/station/posts\"}]}"))));
        activity.getSupportFragmentManager().beginTransaction().add(R.id.fullScreenLayout, page).commitNow();
        ShadowLooper.idleMainLooper();
        FacebookFragment facebook = (FacebookFragment) page.getChildFragmentManager().getFragments().get(0);
        ListView posts = facebook.getView().findViewById(android.R.id.list);
        MainLooper.idleUntil(() -> posts.getAdapter() != null && posts.getAdapter().getCount() > 0);
        // Asks the adapter for row 0's view with no recycled view and reads its postText, without
        // relying on the ListView having laid out rows.
        assertEquals("Sunny all week", ((TextView) posts.getAdapter().getView(0, null, posts).findViewById(R.id.postText)).getText().toString());

        View login = facebook.getView().findViewById(R.id.facebookLogin);
        assertEquals(View.VISIBLE, login.getVisibility());
        login.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, login.getVisibility());
    }

    @Test
    public void theMediaPageShowsItsFeedsAndAnAppOpensItsStorePage() {
        WHTMainActivity activity = Robolectric.buildActivity(WHTMainActivity.class).setup().get();
        WHTMediaFragment page = showNews(activity);

        List<Fragment> sections = page.getChildFragmentManager().getFragments();
        // The News item yields exactly two child sections: the blog, then the apps block.
        assertEquals(2, sections.size());
        assertTrue(sections.get(0) instanceof BlogFragment);
        assertEquals("Weather Blog", ((TextView) sections.get(0).getView().findViewById(R.id.title)).getText().toString());
        MoreAppsFragment apps = (MoreAppsFragment) sections.get(1);
        ViewGroup tiles = apps.getView().findViewById(R.id.mediaMoreAppsBlockContentLayout);
        // The apps block holds one tile, which the bundled config names Traffic.
        assertEquals(1, tiles.getChildCount());
        assertEquals("Traffic", ((TextView) tiles.getChildAt(0).findViewById(R.id.appName)).getText().toString());

        tiles.getChildAt(0).performClick();
        // The tile click starts a view intent for the app's store page. getNextStartedActivity
        // also removes that intent from the shadow's queue.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.traffic", store.getDataString());
    }
}
