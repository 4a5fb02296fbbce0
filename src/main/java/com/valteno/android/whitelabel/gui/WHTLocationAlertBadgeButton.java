/*
 * Shows a white count of active alerts for an optional location plus an optional media alerts
 * feed. One observer, registered on both sources, recounts whenever either source changes. Setters
 * swap the observer from the old source to the new one. Attach and detach register and unregister
 * it, so a detached badge keeps its sources but stops getting updates. refresh writes the count
 * and shows the badge only when the count is above zero.
 */
package com.valteno.android.whitelabel.gui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.valteno.android.location.WDTLocation;
import com.valteno.android.whitelabel.fragments.media.JournalistFeedFactory;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import unnamed.AlertFeed;
import unnamed.MediaFeedUploader;
import unnamed.WeatherAlerts;

/**
 * A badge with the number of active alerts of a location (or of a media alerts feed); hidden at 0.
 */
public class WHTLocationAlertBadgeButton extends TextView {

    private WDTLocation location;
    private MediaFeedUploader mediaFeed;
    /**
     * Shared by both sources; any update from either one triggers a full recount.
     */
    private final Observer observer = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            refresh();
        }
    };

    public WHTLocationAlertBadgeButton(Context context) {
        super(context);
        init();
    }

    public WHTLocationAlertBadgeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setMinWidth(48);
        // Hidden until a recount finds at least one alert.
        setVisibility(GONE);
    }

    public void setLocation(WDTLocation newLocation) {
        // The old location is unregistered first, so it no longer drives this badge.
        if (location != null) {
            location.deleteObserver(observer);
        }
        location = newLocation;
        if (location != null) {
            location.addObserver(observer);
        }
        refresh();
    }

    public void setFeedFactory(JournalistFeedFactory factory) {
        if (mediaFeed != null) {
            mediaFeed.deleteObserver(observer);
        }
        // Each call builds a new feed from the factory, and a null factory clears the feed.
        mediaFeed = factory != null ? factory.createFeed() : null;
        if (mediaFeed != null) {
            mediaFeed.addObserver(observer);
            // Asks the new feed to load.
            mediaFeed.refresh(false);
        }
        refresh();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Sources set while detached are registered here. java.util.Observable ignores an observer
        // it already holds, so registering again is harmless.
        if (location != null) {
            location.addObserver(observer);
        }
        if (mediaFeed != null) {
            mediaFeed.addObserver(observer);
        }
        refresh();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops updates to a badge that is off screen, but keeps both sources so a later attach
        // can restore them.
        if (location != null) {
            location.deleteObserver(observer);
        }
        if (mediaFeed != null) {
            mediaFeed.deleteObserver(observer);
        }
        super.onDetachedFromWindow();
    }

    /**
     * Adds up the standard alerts, the custom feed's other, heavy-rain and tropical-threat counts,
     * and the media items. For example, 2 + (0 + 1 + 1) + 3 gives 7, and missing feeds count as 0.
     */
    public int getCount() {
        int count = 0;
        if (location != null) {
            AlertFeed alerts = location.getAlertFeed();
            WeatherAlerts custom = location.getCustomAlertFeed();
            count += alerts != null ? alerts.getAlertCount() : 0;
            count += custom != null ? custom.countOtherAlerts() + custom.countHeavyRainAlerts()
                    + custom.countTropicalThreatAlerts() : 0;
        }
        if (mediaFeed != null) {
            List<?> items = mediaFeed.getItems();
            count += items != null ? items.size() : 0;
        }
        return count;
    }

    private void refresh() {
        int count = getCount();
        setText(Integer.toString(count));
        setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }
}
