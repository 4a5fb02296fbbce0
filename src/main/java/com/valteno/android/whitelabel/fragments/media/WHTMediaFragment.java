/*
 * Builds a media page from the "feeds" list of its media config. Each supported feed entry becomes
 * a child section fragment with its own model. onCreateView creates a scrolling column of holder
 * layouts, adds each section to its holder in a single child transaction, and then appends the ad
 * slot. Call setExpanded before the view is built: createSection and the holder heights read the
 * flag only at that point. getFeedFactory reuses the same feed list to make a badge feed from the
 * first entry.
 */
package com.valteno.android.whitelabel.fragments.media;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.cbcnm.iapp.sld.android.wral.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valteno.android.utils.JsonUtils;
import com.valteno.android.whitelabel.fragments.media.subfragments.BlogFragment;
import com.valteno.android.whitelabel.fragments.media.subfragments.FacebookFragment;
import com.valteno.android.whitelabel.fragments.media.subfragments.MediaAlertsFragment;
import com.valteno.android.whitelabel.fragments.media.subfragments.MoreAppsFragment;

import java.util.List;
import java.util.Map;

import unnamed.AppsLoader;
import unnamed.FacebookData;
import unnamed.RssFeedLoader2;
import unnamed.TypedMap;

/**
 * A media page: one section for each of its config's "feeds", each {"accountType": "blog",
 * "facebook", "apps" or "mediaAlerts", "title", "url" (blog and Facebook), "apps" (the other apps),
 * the journalist feed's "vendorId" and "partitionId" (media alerts),
 * "display": "list", "block" or "horizontal"}. Expanded, it shows its feeds as full lists.
 */
public class WHTMediaFragment extends BaseMediaFragment {

    /**
     * Base id for section holders. The nth section that is actually shown gets this value plus n,
     * so the ids stay the same across view rebuilds as long as the feed list does not change.
     */
    private static final int FIRST_CONTAINER_ID = 0x7f0f0000;

    /**
     * Set only by setExpanded and never cleared. It forces every section into list mode and gives
     * each holder a fixed height.
     */
    private boolean expanded;

    @Override
    public String getMediaKey() {
        return "Media";
    }

    public void setFeedConfig(TypedMap config) {
        setMediaConfig(config);
    }

    public TypedMap getFeedConfig() {
        return getMediaConfig();
    }

    public void setExpanded() {
        expanded = true;
    }

    /** The social-report feed of the page's first feed, for the feed's alert badge. */
    public JournalistFeedFactory getFeedFactory() {
        List<Map<String, Object>> feeds = getFeeds();
        // Returns null when there are no feeds. The first entry is used whatever its accountType,
        // and no source is set, so the factory keeps the entry's own "type".
        return feeds.isEmpty() ? null : new JournalistFeedFactory(JsonUtils.toJsonObject(feeds.get(0)));
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> getFeeds() {
        TypedMap config = getMediaConfig();
        // A missing config or "feeds" key gives a fresh empty list, so callers can iterate without
        // null checks. The cast is unchecked, so an entry that is not a map fails only when it is
        // used.
        List<?> feeds = config != null ? config.getList("feeds") : null;
        return feeds != null ? (List<Map<String, Object>>) feeds : new java.util.ArrayList<Map<String, Object>>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(getActivity());
        scroll.setBackgroundColor(0xFFFFFFFF);
        // Being clickable, the page takes taps on its empty areas instead of passing them to views
        // underneath.
        scroll.setClickable(true);
        LinearLayout sections = new LinearLayout(getActivity());
        sections.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(sections);

        // All sections go into one transaction, committed once after the loop.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // The counter advances only for sections that were created. Feeds of blog, unknown,
        // facebook give holder ids of base+0 and base+1, with no gap.
        int index = 0;
        for (Map<String, Object> feed : getFeeds()) {
            BaseMediaFragment section = createSection(feed);
            if (section != null) {
                LinearLayout holder = new LinearLayout(getActivity());
                holder.setId(FIRST_CONTAINER_ID + index++);
                // Expanded sections each get a fixed 1600 px height; otherwise each holder wraps
                // its section.
                sections.addView(holder, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        expanded ? 1600 : ViewGroup.LayoutParams.WRAP_CONTENT));
                // After recreation, the child manager may already hold a restored fragment for
                // this id. In that case the new section is not added and is dropped, although its
                // model was still built.
                if (getChildFragmentManager().findFragmentById(holder.getId()) == null) {
                    transaction.add(holder.getId(), section);
                }
            }
        }
        transaction.commit();
        // the page's ad slot (BaseMediaFragment.loadAds)
        FrameLayout adSlot = new FrameLayout(getActivity());
        adSlot.setId(R.id.adViewLayout);
        sections.addView(adSlot);
        return scroll;
    }

    private BaseMediaFragment createSection(Map<String, Object> feed) {
        TypedMap entry = new TypedMap(feed);
        String type = entry.getString("accountType");
        String title = entry.getString("title");
        String display = entry.getString("display");
        // Expanded or a "list"/missing display gives ADAPTER. Otherwise "horizontal" gives the
        // horizontal scroll, and any other value, such as "block" or a misspelling, gives the
        // block mode.
        DisplayMode mode = expanded || display == null || "list".equals(display) ? DisplayMode.ADAPTER
                : "horizontal".equals(display) ? DisplayMode.CUSTOM_HORIZONTALSCROLL : DisplayMode.CUSTOM_BLOCK;
        BaseMediaFragment section;
        Object model;
        if ("blog".equals(type)) {
            section = new BlogFragment();
            model = new RssFeedLoader2(entry.getString("url"));
        } else if ("facebook".equals(type)) {
            section = new FacebookFragment();
            model = new FacebookData(entry.getString("url"));
        } else if ("apps".equals(type)) {
            AppsLoader apps = new AppsLoader();
            JsonObject json = JsonUtils.toJsonObject(feed);
            // Without an "apps" array the section gets an empty loader.
            JsonArray list = json != null ? JsonUtils.getJsonArray(json, "apps") : null;
            if (list != null) {
                apps.parseApps(list);
            }
            section = new MoreAppsFragment();
            model = apps;
        } else if ("mediaAlerts".equals(type)) {
            JournalistFeedFactory factory = new JournalistFeedFactory(JsonUtils.toJsonObject(feed));
            // The source replaces the entry's "type" in the feed that createFeed builds.
            factory.setSource("mediaAlerts");
            section = new MediaAlertsFragment();
            model = factory.createFeed();
        } else {
            // An unknown or missing accountType makes no section, and onCreateView skips it.
            return null;
        }
        // The host and mode are set before the model is bound.
        section.setHost(this, mode, expanded);
        section.setModel(model, title, type);
        return section;
    }
}
