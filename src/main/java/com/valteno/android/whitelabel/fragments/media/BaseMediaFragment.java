/*
 * Base for app pages that are driven by a config map (a TypedMap), and for feeds shown on such
 * pages. The config travels in the fragment arguments under "mediaConfig": attachMediaConfig
 * writes it there, loadMediaConfig reads it into the mediaConfig field or looks it up in the
 * station's root config, and onSaveInstanceState with onActivityCreated carries it across
 * recreation. Title, image, class, ads and analytics are all read from that map; onStart shows ads
 * and onResume sends appear events. The feed half observes one DataLoader at a time and lays out
 * each change it reports through the display-mode hook that a subclass fills in.
 */
package com.valteno.android.whitelabel.fragments.media;

import com.google.gson.JsonObject;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.cbcnm.iapp.sld.android.wral.R;
import com.valteno.android.ads.AdsManager;
import com.valteno.android.analytics.AnalyticsManager;
import com.valteno.android.utils.JsonUtils;
import com.valteno.android.whitelabel.gui.ItemPosition;
import com.valteno.android.whitelabel.managers.StationManager;
import com.valteno.android.whitelabel.managers.FeatureManager;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import unnamed.DataLoader;
import unnamed.ItemListLoader;

import unnamed.BaseFragment;
import unnamed.MediaListener;
import unnamed.TypedMap;

public abstract class BaseMediaFragment extends BaseFragment {

    protected MediaListener listener;
    protected TypedMap mediaConfig;
    /**
     * Cleared by hide() and hideSilently() and reported by isDisplayed(); it starts true and
     * nothing here sets it back.
     */
    private boolean visible = true;
    private boolean animate = true;
    private ItemPosition overlay;

    /**
     * Helper to add mediaconfig data to a fragment's arguments
     */
    private static void putMediaConfig(Fragment fragment, TypedMap mediaConfig) {
        if (fragment != null && mediaConfig != null) {
            Bundle args = fragment.getArguments();

            // A fragment created without arguments gets a new Bundle; otherwise the existing one
            // is reused, so its other keys survive and only the "mediaConfig" entry is replaced.
            if (args == null) {
                args = new Bundle();
            }

            args.putSerializable("mediaConfig", mediaConfig);
            fragment.setArguments(args);
        }
    }

    /**
     * Helper function to return a value from the fragment's arguments
     */
    private static String getMediaConfigValue(Fragment fragment, String key) {
        Bundle args = fragment.getArguments();

        if (args != null) {
            Serializable data = args.getSerializable("mediaConfig");

            if (data != null) {
                // The stored map is wrapped in a new TypedMap on every call, and the value is cast
                // to String, so a key holding any other type throws ClassCastException instead of
                // returning null.
                TypedMap mediaConfig = new TypedMap((Map<String, Object>) data);
                return (String) mediaConfig.get(key);
            }
        }

        return null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same "mediaConfig" key as the arguments, so restoreMediaConfig can read it back
        // in onActivityCreated.
        saveMediaConfig(outState);
    }

    protected void saveMediaConfig(Bundle outState) {
        if (outState != null) {
            outState.putSerializable("mediaConfig", mediaConfig);
        }
    }

    protected void restoreMediaConfig(Bundle savedInstanceState) {
        // Only fills an empty field, so a config attached before onActivityCreated (through
        // attachMediaConfig or setMediaConfig) wins over the saved copy.
        if (savedInstanceState != null && mediaConfig == null) {
            Serializable data = savedInstanceState.getSerializable("mediaConfig");

            if (data != null) {
                mediaConfig = new TypedMap((Map<String, Object>) data);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Ads are requested each time the page starts, and loadAds shows nothing unless
        // mediaConfig is already loaded.
        loadAds();
    }

    /**
     * Send out appear events
     */
    @Override
    public void onResume() {
        super.onResume();

        // send out appear event
        trackEvent("appear");

        // Both event names go out on every resume, each with the page's "analytics" object;
        // nothing is sent when the config or that object is missing.
        trackEvent("appearEvent");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        restoreMediaConfig(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        // Detach the observer so the loader stops calling showFeed on this fragment once it is
        // destroyed.
        if (feed != null) {
            feed.deleteObserver(feedObserver);
        }
        super.onDestroy();
    }

    /** The page's kind, as its config item names it; pages of their own kind override it. */
    public String getMediaKey() {
        // With no config loaded and none in the arguments this returns null, so loadMediaConfig's
        // root-config lookup gets a null key unless a subclass overrides it.
        return getClassName();
    }

    /**
     * Set the listener for this fragment
     */
    public void setListener(MediaListener listener) {
        this.listener = listener;
    }

    public void setOverlay(ItemPosition overlay) {
        this.overlay = overlay;
    }

    public ItemPosition getOverlay() {
        return overlay;
    }

    public void hide() {
        visible = false;
    }

    public void hideSilently() {
        hide();
        animate = false;
    }

    public boolean isDisplayed() {
        return visible;
    }

    public String getTitle() {
        return getConfigValue("title");
    }

    public String getImage() {
        return getConfigValue("image");
    }

    public String getClassName() {
        return getConfigValue("class");
    }

    public void attachMediaConfig(TypedMap mediaConfig) {
        // Order matters: the config is written into the arguments, loadMediaConfig reads it back
        // into the field, and only then does onConfigReady run, so subclasses see a loaded config.
        // A null map writes nothing, and loading then falls back to what the arguments or the root
        // config already hold.
        BaseMediaFragment.putMediaConfig(this, mediaConfig);

        // load media config
        loadMediaConfig();

        // fire configReady callback
        onConfigReady();
    }

    private void loadMediaConfig() {
        // Load data from fragment arguments
        Bundle args = getArguments();

        // When arguments exist but have no "mediaConfig" entry, the field keeps its current value;
        // the root config is consulted only when the fragment has no arguments at all.
        if (args != null) {
            Serializable data = args.getSerializable("mediaConfig");

            if (data != null) {
                mediaConfig = new TypedMap((Map<String, Object>) data);
            }
        } else {
            // Otherwise look up the config by this fragment's media key
            String mediaKey = getMediaKey();
            TypedMap multiplexData = StationManager.getInstance().getRootConfig();

            if (multiplexData != null) {
                mediaConfig = multiplexData.getMap(mediaKey);
            }
        }

        // Update global analytics data
        if (mediaConfig != null) {
            // Every load replaces the analytics manager's global data with this page's whole
            // config, so the page that loaded its config last decides it.
            JsonObject globalData = JsonUtils.toJsonObject(mediaConfig);
            AnalyticsManager.getInstance().setGlobalData(globalData);
        }
    }

    /**
     * Callback so subclasses can do work after config data is ready
     */
    protected void onConfigReady() {
    }

    public TypedMap getMediaConfig() {
        return mediaConfig;
    }

    public JsonObject getAnalyticsData() {
        return mediaConfig == null ? null : JsonUtils.toJsonObject(mediaConfig);
    }

    public void setMediaConfig(final TypedMap config) {
        this.mediaConfig = config;
    }

    /**
     * Returns the analytics object to be passed to AnalyticsManager
     */
    public JsonObject getAnalyticsMeta() {
        // Callers need a loaded config; trackEvent and trackEventData check mediaConfig before
        // calling this.
        return mediaConfig.getJsonObject("analytics");
    }

    public void trackEvent(final String event) {
        if (mediaConfig != null) {

            JsonObject analyticsMeta = getAnalyticsMeta();

            if (analyticsMeta != null) {
                AnalyticsManager.getInstance().trackData(event, analyticsMeta, null);
            }
        }
    }

    public void trackEventData(final String event, final JsonObject data) {
        if (mediaConfig != null) {

            JsonObject analyticsMeta = getAnalyticsMeta();

            if (analyticsMeta != null) {
                AnalyticsManager.getInstance().trackData(event, analyticsMeta, data);
            }
        }
    }

    public String getConfigValue(String key) {
        TypedMap cfg = getMediaConfig();
        // Prefers the loaded field, and before loadMediaConfig runs it reads the same key straight
        // from the arguments. Example: getConfigValue("title") with no field and arguments holding
        // {"title":"News"} returns "News".
        return cfg != null ? (String) cfg.get(key) : BaseMediaFragment.getMediaConfigValue(this, key);
    }

    public String appendTitle(String baseTitle) {
        String name = getTitle();
        // A missing title adds nothing: appendTitle("Home - ") with no title gives "Home - ", and
        // with title "News" gives "Home - News".
        String title = String.format("%s%s", baseTitle, name == null ? "" : name);
        return title;
    }

    public void loadAds() {
        // The feature flag is checked first; with ads hidden nothing is requested even when the
        // config has an "ads" entry.
        boolean showAds = !FeatureManager.getInstance().isHideAds();
        TypedMap cfg = getMediaConfig();

        if (cfg != null && showAds) {
            Map<String, Object> ads = (Map<String, Object>) cfg.get("ads");

            if (ads != null) {
                // The "ads" map is passed on whole, with adViewLayout as the container id for the
                // ad.
                AdsManager.getInstance().show(getActivity(), this, R.id.adViewLayout, ads);
            }
        }
    }

    // A feed shown on a media page (WHTMediaFragment): its model, how it is laid out, and the
    // hooks that each kind of feed fills in.

    public enum DisplayMode {
        /**
         * ADAPTER is the default and also the fallback branch in showFeed; each CUSTOM mode has
         * its own display hook.
         */
        ADAPTER, CUSTOM_BLOCK, CUSTOM_HORIZONTALSCROLL
    }

    protected String title;
    protected String feedKey;
    protected WHTMediaFragment hostFragment;
    private DisplayMode displayMode = DisplayMode.ADAPTER;
    private boolean detailView;
    /**
     * The one loader this fragment observes; it changes only through bindFeed, which moves the
     * observer with it.
     */
    private DataLoader feed;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Runs whenever the bound feed notifies: it first stops any pull-to-refresh spinner, then
     * redraws from the feed's current items.
     */
    private final Observer feedObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            if (swipeRefresh != null) {
                swipeRefresh.setRefreshing(false);
            }
            showFeed();
        }
    };

    protected AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            onItemClicked(position);
        }
    };

    /** A tapped block or tile carries its item's index as its tag. */
    protected View.OnClickListener blockClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Views without an Integer tag are ignored, so only blocks built with their item index
            // as tag react to taps.
            if (view.getTag() instanceof Integer) {
                onItemClicked((Integer) view.getTag());
            }
        }
    };

    /** Puts this feed on a media page: the page that holds it, its layout and whether it fills the page. */
    public void setHost(WHTMediaFragment host, DisplayMode mode, boolean detail) {
        this.hostFragment = host;
        this.displayMode = mode;
        this.detailView = detail;
    }

    public DisplayMode getDisplayMode() {
        return displayMode;
    }

    public boolean isDetailView() {
        return detailView;
    }

    /** The feed's model (a loader), its title and its key in the page's config. */
    public void setModel(Object model, String newTitle, String newFeedKey) {
    }

    protected void bindFeed(String newTitle, String newFeedKey, DataLoader newFeed) {
        // Detach from the old loader before switching so the earlier feed can no longer redraw
        // this one; passing null leaves the fragment with no feed.
        if (feed != null) {
            feed.deleteObserver(feedObserver);
        }
        title = newTitle;
        feedKey = newFeedKey;
        feed = newFeed;
        if (feed != null) {
            feed.addObserver(feedObserver);
        }
    }

    /** Lays the feed's items out as the display mode asks; a feed that failed to load keeps what it showed. */
    protected void showFeed() {
        // Only an ItemListLoader supplies items; any other loader, no loader or null items returns
        // early and leaves the current views untouched.
        List<?> items = feed instanceof ItemListLoader ? ((ItemListLoader) feed).getItems() : null;
        if (items == null) {
            return;
        }
        // Example: a feed set up with CUSTOM_BLOCK sends its items to displayBlock, while ADAPTER
        // goes to displayList.
        switch (displayMode) {
            case CUSTOM_BLOCK:
                displayBlock(items);
                break;
            case CUSTOM_HORIZONTALSCROLL:
                displayHorizontalScroll(items);
                break;
            default:
                displayList(items);
                break;
        }
    }

    /** Shows the feed's title in the view's title and opens the whole feed when it is tapped. */
    protected void initView(View view) {
        TextView titleView = view.findViewById(R.id.title);
        if (titleView != null) {
            titleView.setText(title);
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFullScreen();
                }
            });
        }
        // Draws whatever the feed already holds, so a feed that finished loading before the view
        // existed is still shown.
        showFeed();
    }

    /** Pulling the list down fetches the feed again. */
    protected void setupSwipeRefresh(int layoutId, View view, final DataLoader loader) {
        View found = view.findViewById(layoutId);
        // Nothing is wired when the id is missing or names another kind of view; swipeRefresh then
        // keeps its earlier value.
        if (found instanceof SwipeRefreshLayout) {
            swipeRefresh = (SwipeRefreshLayout) found;
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Asks the given loader to fetch again; the spinner is turned off by
                    // feedObserver, which hears only from the bound feed.
                    loader.refresh(true);
                }
            });
        }
    }

    /**
     * Empty layout hooks: each kind of feed overrides the ones for its display modes, and a mode
     * left unoverridden draws nothing.
     */
    protected void displayList(List<?> data) {
    }

    protected void displayBlock(List<?> data) {
    }

    protected void displayHorizontalScroll(List<?> data) {
    }

    protected void onItemClicked(int position) {
    }

    protected void showFullScreen() {
    }

    public View.OnClickListener getClickListener() {
        return null;
    }
}
