/*
 * Shows one tappable thumbnail for the first clip of an RSS feed, and opens that clip's video in a
 * full-screen viewer when it is tapped. newInstance packs the feed URL and analytics JSON into the
 * arguments, and onCreate builds the feed loader and parses the JSON. onActivityCreated registers
 * a feed observer and wires the tap. Each onResume starts a reload, and its result reaches the
 * observer, which stores the chosen video URL and loads the thumbnail. onDestroyView removes the
 * observer, so later feed results no longer reach this view.
 */
package com.valteno.android.whitelabel.fragments.location;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cbcnm.iapp.sld.android.wral.R;
import com.squareup.picasso.Picasso;
import com.valteno.android.analytics.AnalyticsManager;
import com.valteno.android.utils.JsonUtils;
import com.valteno.android.utils.ScreenUtils;
import com.valteno.android.whitelabel.fragments.mediaViewer.MediaViewerFragment;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import unnamed.Clip;
import unnamed.RssFeedLoader2;
import unnamed.Size;
import unnamed.VideoSource;
import com.google.gson.JsonObject;

public class LiveVideoFragment extends Fragment
{
    private ImageView thumbnailView;

    /**
     * Built in onCreate from the "url" argument. After each refresh its observers receive the
     * loaded clip list, or null.
     */
    private RssFeedLoader2 feed;
    /**
     * Set from the source chosen for the first clip. openVideoViewer reads it, so it must be set
     * before a tap can open anything.
     */
    private String videoUrl;
    /**
     * When non-null, it is sent with a "video" tracking event each time a tap opens the viewer.
     */
    private JsonObject analyticsSource;
    /**
     * Kept so onDestroyView can remove exactly this observer. It is cleared there, so a second
     * destroy does not try to remove it again.
     */
    private Observer feedObserver;

    /**
     * Null inputs are left out of the bundle, so onCreate reads null for a missing key. The JSON
     * object travels as its string form and is parsed again in onCreate.
     */
    public static LiveVideoFragment newInstance(String rssUrl, JsonObject analyticsSource)
    {
        LiveVideoFragment frag = new LiveVideoFragment();

        Bundle args = new Bundle();
        if (rssUrl != null)
        {
            args.putString("url", rssUrl);
        }
        if (analyticsSource != null)
        {
            args.putString("analytics", analyticsSource.toString());
        }
        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Expects the fragment to have been built through newInstance, which always sets
        // arguments, because args is dereferenced without a check.
        Bundle args = getArguments();

        String feedUrl = args.getString("url");
        this.feed = new RssFeedLoader2(feedUrl);

        this.analyticsSource = JsonUtils.parseJsonObject(args.getString("analytics"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_live_video, container, false);
        // May be null if the layout lacks this id; setupThumbnailClick checks for that before
        // adding the listener.
        this.thumbnailView = (ImageView)view.findViewById(R.id.videoThumbnail);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The observer is registered here, before onResume, so the result of the first refresh is
        // not missed.
        observeFeed();
        setupThumbnailClick();
    }

    private void observeFeed()
    {
        this.feedObserver = new Observer() {
            @Override
            public void update(Observable observable, Object data)
            {
                // The first clip is used; a failed load (null) or an empty feed leaves the section
                // as it was. videoUrl stays null until the first clip, and taps before then do nothing.
                ArrayList<Clip> clips = (ArrayList<Clip>)data;
                if (clips == null || clips.isEmpty()) {
                    return;
                }

                Clip clip = clips.get(0);
                // The screen dimensions are the target for source selection: on a 1080 by 1920
                // screen, the request is Size(1080, 1920).
                int width = ScreenUtils.screenWidth();
                int height = ScreenUtils.screenHeight();
                VideoSource videoSource = clip.getBestSource(new Size(width, height));

                videoUrl = videoSource.url;
                loadThumbnail(clip);
            }
        };
        // java.util.Observable only calls update for registered observers, so results that arrive
        // before this line are not seen.
        this.feed.addObserver(this.feedObserver);
    }

    private void setupThumbnailClick()
    {
        if (this.thumbnailView != null)
        {
            this.thumbnailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    openVideoViewer();
                }
            });
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (this.feed != null)
        {
            // Reloads on every resume. The observer is added in onActivityCreated and removed in onDestroyView.
            this.feed.refresh(true);
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        if (this.feedObserver != null)
        {
            this.feed.deleteObserver(this.feedObserver);
            this.feedObserver = null;
        }
    }

    /**
     * The thumbnail URL is chosen for a 250 by 141 target, and Picasso resizes the image to
     * exactly that and center-crops it, so other aspect ratios are trimmed rather than stretched.
     */
    private void loadThumbnail(Clip clip)
    {
        Size thumbSize = new Size(250, 141);
        String thumbUrl = clip.getBestThumbnailUrl(thumbSize);

        // Feed results can arrive after the fragment has detached. Picasso needs the activity as
        // its context, so loading is skipped when there is none.
        if (getActivity() == null)
        {
            return;
        }
        Picasso.with(getActivity()).load(thumbUrl).resize(250, 141).centerCrop().into(this.thumbnailView);
    }

    private void openVideoViewer()
    {
        if (this.videoUrl != null)
        {
            MediaViewerFragment viewerFragment = new MediaViewerFragment();
            viewerFragment.setLink(this.videoUrl);

            if (this.analyticsSource != null)
            {
                // Tracking is sent before the transaction, once for each viewer opened.
                AnalyticsManager.getInstance().trackData("video", this.analyticsSource, null);
            }

            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            // The viewer is added on top of the full-screen container instead of replacing
            // anything. Because of the back stack entry, Back removes it and plays the two reverse
            // animations.
            fragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.transition_from_right,
                            R.anim.transition_to_left,
                            R.anim.transition_to_right,
                            R.anim.transition_from_left)
                    .add(R.id.fullScreenLayout, viewerFragment)
                    .addToBackStack(null)
                    .commit();
        }
    }
}
