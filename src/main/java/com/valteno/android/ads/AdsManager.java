package com.valteno.android.ads;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.google.gson.JsonObject;

import java.util.Map;

/**
 * The app's ad glue: keeps the config's "ads" settings and the pages that asked for a banner.
 * No ad network is linked into this build, so no banner is placed (see the README).
 */
public class AdsManager {

    private static AdsManager instance;

    private JsonObject config;

    public static synchronized AdsManager getInstance() {
        if (instance == null) {
            instance = new AdsManager();
        }
        return instance;
    }

    public void init(JsonObject config) {
        this.config = config;
    }

    /** Places the page's banner into layoutId; with no ad network linked there is none to place. */
    public void show(Activity activity, Fragment fragment, int layoutId, Map<String, Object> ads) {
    }

    public void resume() {
    }

    public void pause() {
    }

    public void release() {
    }
}
