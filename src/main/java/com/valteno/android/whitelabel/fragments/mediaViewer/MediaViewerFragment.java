/*
 * Plays the video at the link set before the view is built. onCreateView builds a black,
 * touch-absorbing frame with a centred VideoView and platform controls, and starts playback.
 * onPause pauses the video, and onDestroyView stops playback before the view goes away.
 */
package com.valteno.android.whitelabel.fragments.mediaViewer;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays one video full screen, with the platform's media controls.
 */
public class MediaViewerFragment extends Fragment {

    /**
     * Read only in onCreateView, so a link set afterwards plays only when the view is rebuilt.
     */
    private String link;
    private VideoView videoView;

    public void setLink(String link) {
        this.link = link;
    }

    public String getLink() {
        return link;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        root.setBackgroundColor(Color.BLACK);
        root.setClickable(true);
        videoView = new VideoView(getActivity());
        root.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        MediaController controller = new MediaController(getActivity());
        // Anchors the controls to the video view, so they appear over it.
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        // Without a link the player is shown empty and nothing starts.
        if (link != null) {
            videoView.setVideoURI(Uri.parse(link));
            videoView.start();
        }
        return root;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Null when the fragment pauses before its view has been created.
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    public void onDestroyView() {
        if (videoView != null) {
            // Stops playback before the view is torn down, so the player does not outlive it.
            videoView.stopPlayback();
        }
        super.onDestroyView();
    }
}
