package com.valteno.android.whitelabel.fragments.location.audioForecast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cbcnm.iapp.sld.android.wral.R;
import com.valteno.android.application.gui.WDTImageToggleButton;
import com.valteno.android.application.gui.WDTTriStateToggleButton;
import com.valteno.android.location.WDTLocation;
import com.valteno.android.media.audio.AudioPlayer;
import com.valteno.android.utils.ImageUtils;
import com.valteno.android.utils.IntentUtils;
import com.valteno.android.utils.StringUtils;

import java.util.Observable;
import java.util.Observer;

import unnamed.FragmentUtils;

/**
 * Shows a play toggle for a location's audio forecast and opens the text detail screen on tap.
 * Both refresh when the observed location reports a MEGAFEED update.
 */
public class LocationAudioForecastFragment extends Fragment {
    private WDTLocation location;

    private WDTTriStateToggleButton playButton;
    private Observer locationObserver;
    /**
     * Holds the location id passed to AudioPlayer.play. stop() is given the same id, so it must
     * keep that value between play and stop.
     */
    private String audioId;

    public static LocationAudioForecastFragment newInstance(WDTLocation location) {
        LocationAudioForecastFragment f = new LocationAudioForecastFragment();

        f.setLocation(location);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_location_audio_forecast, container, false);

        return v;
    }

    private void setLocation(WDTLocation location) {
        this.location = location;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupAudioToggle();
        setupDetailClick();
    }

    private void setupAudioToggle() {
        // The first tint happens only once per view. Later calls, after updates or
        // updateLocation, only refresh enabled state and listeners.
        View currentButton = getView().findViewById(R.id.playAlertAudio);
        if (playButton != currentButton) {
            playButton = (WDTTriStateToggleButton)currentButton;
            //Prepare the play button for audio playback
            ImageUtils.tintDrawable(playButton.getDrawable(), Color.WHITE, 0);
        }

        // Read once so that enabled, clickable and the listener choice all agree for this pass.
        boolean hasAudio = hasAudio();

        playButton.setEnabled(hasAudio);
        playButton.setClickable(hasAudio);

        if (hasAudio) {
            playButton.setOnCheckedChangeListener(new WDTImageToggleButton.CheckedChangeListener() {

                @Override
                public void onCheckedChanged(WDTImageToggleButton button, boolean checked) {
                    //Tint the play button
                    ImageUtils.tintDrawable(playButton.getDrawable(), Color.WHITE, 0);
                    //Play or stop audio
                    toggleAudio((WDTTriStateToggleButton) button, checked);
                }
            });
        } else {
            //Prevent interactions with the play button
            playButton.setOnClickListener(null);
        }
    }

    private void setupDetailClick() {
        View view = getView();

        if (view != null) {

            // The whole fragment view acts as the link to the detail screen, but only when audio
            // exists. Otherwise its click listener is cleared.
            if (hasAudio()) {

                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Read at click time, so the text and name belong to whatever location is
                        // current then, including one set by updateLocation.
                        String forecastText = location.getAudioForecast().getText();

                        // The launch below uses the base context rather than the Activity, which
                        // is why it passes FLAG_ACTIVITY_NEW_TASK.
                        Activity activity = getActivity();

                        // These keys must match the ones WHTAudioForecastDetailActivity.readExtras
                        // reads.
                        Bundle extras = new Bundle();
                        extras.putString("forecastTitle", location.getName());
                        extras.putString("forecastText", forecastText);

                        //Open the WHTAudioForecastDetailActivity, passing in extras for the title and text.
                        IntentUtils.startActivity(activity.getBaseContext(), WHTAudioForecastDetailActivity.class, extras, Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                });
            } else {

                view.setOnClickListener(null);
            }
        }
    }

    /**
     * May be called before the view exists. Then only the field changes, and onResume starts
     * observing the new location.
     */
    public void updateLocation(WDTLocation newLocation) {

        stopObserving();
        location = newLocation;

        if (getView() != null) {
            //Register observer for the new location
            startObserving();

            //Refresh player and click listener
            setupAudioToggle();
            setupDetailClick();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        startObserving();
    }

    @Override
    public void onPause() {
        super.onPause();
        
        stopObserving();
    }

    private void startObserving() {

        // With no location, nothing is observed and any earlier observer stays as it was.
        if (location != null) {
            //start observing the new location
            stopObserving();

            locationObserver = new Observer() {
                @Override
                public void update(Observable observable, Object data) {
                    // The notification data is cast to LocationUpdateType, so any other data type
                    // throws ClassCastException here.
                    WDTLocation.LocationUpdateType updateType = (WDTLocation.LocationUpdateType)data;
                    //if this fragment is visible, refresh the UI
                    if (FragmentUtils.isFragmentVisible(LocationAudioForecastFragment.this)) {
                        // Only MEGAFEED refreshes the UI. Other update types, and any update while
                        // the fragment is not visible, are ignored.
                        switch(updateType) {
                            case MEGAFEED: {
                                setupAudioToggle();
                                setupDetailClick();
                            }
                        }
                    }
                }
            };

            location.getAudioForecast();
            location.loadFeeds();

            // The observer is added after loadFeeds has been called.
            location.addObserver(locationObserver);

        }
    }

    private void stopObserving() {

        // A non-null locationObserver means one is registered. Setting it to null afterwards makes
        // repeated calls harmless.
        if (locationObserver != null) {

            location.deleteObserver(locationObserver);
            locationObserver = null;
        }
    }

    /**
     * Returns true if an audio forecast is available for this location.
     */
    private boolean hasAudio() {

        // All three must be non-null. An empty URL still passes here; toggleAudio filters it with
        // hasText.
        return location != null
                && location.getAudioForecast() != null
                && location.getAudioForecast().getAudioUrl() != null;
    }

    /**
     * Plays or stops the AudioForecast for this location.
     */
    private void toggleAudio(final WDTTriStateToggleButton button, boolean pressed) {

        //Toggle has been checked
        if (pressed) {
            //Get the audio media Url to play
            String audioUrl = hasAudio() ? location.getAudioForecast().getAudioUrl() : null;

            //Ensure we have audio to play
            if (StringUtils.hasText(audioUrl)) {

                //in-transition state
                button.setInTransition();
                //Get the location id
                audioId = location.getId();
                //Play the audio, and add a listener to restore the UI when playback is complete.
                AudioPlayer.getInstance().play(audioUrl, audioId, new AudioPlayer.AudioPlaybackListener() {
                    @Override
                    public void onComplete(String audioId) {
                        //Set button pressed state to false
                        button.setPressed(false);
                        //Tint button
                        ImageUtils.tintDrawable(button.getDrawable(), Color.WHITE, 0);
                    }
                });
            }

        } else {
            //Stop the audio (if playing) by referencing the audioId used to play this audio clip
            AudioPlayer.getInstance().stop(audioId);
        }
    }
}
