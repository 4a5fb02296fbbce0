/*
 * Builds a short animation for a layer: the constructor picks the newest frame times, posts their
 * parsed calendars to the main thread, then fetches one image per time on a worker thread and
 * posts each as it arrives. Every callback goes through the main-looper handler and reads the
 * listener only when it runs, so a listener set on the main thread right after construction still
 * receives all of them.
 */
package com.valteno.android.googlemapslib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the last frames of the layer, drawn over the map's visible box, one after the other on a
 * worker thread, and hands each to the listener on the main thread (after the list of times).
 */
class SwarmAnimator {
    private static final int FRAME_WIDTH = 512;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private FrameListener listener;

    SwarmAnimator(GoogleMap map, String baseLayer, String layerName, String style, FrameSet frames, int frameCount) {
        // Times come from the base layer, else from the first name of the comma-separated layer
        // list; with neither, the time list is empty and no frame is fetched.
        List<String> all = frames.getTimes(baseLayer);
        if (all == null) {
            all = frames.getTimes(layerName.split(",")[0]);
        }
        // Example: 12 times and frameCount 5 keep the last five, oldest first; frameCount 20 keeps
        // all 12.
        final List<String> times = all == null ? new ArrayList<String>()
                : new ArrayList<>(all.subList(Math.max(0, all.size() - frameCount), all.size()));
        // Read once on the calling thread; every frame is fetched and reported for this box even
        // if the map moves.
        final LatLngBounds bounds = map.getProjection().getVisibleRegion().latLngBounds;
        final List<Calendar> calendars = new ArrayList<>();
        for (String time : times) {
            calendars.add(TimeUtils.parseCalendar(time, 0, "yyyy-MM-dd'T'HH:mm:ss", TimeZone.getTimeZone("UTC")));
        }
        handler.post(() -> {
            if (listener != null) {
                listener.onFrameTimes(calendars);
            }
        });
        new Thread(() -> {
            for (int i = 0; i < times.size(); i++) {
                final int frame = i;
                final Bitmap bitmap = fetch(layerName, style, times.get(i), bounds);
                handler.post(() -> {
                    if (listener != null) {
                        // A failed fetch still reports its frame, with a null bitmap.
                        listener.onFrameReady(frame, times.size(), bitmap, bounds);
                    }
                });
            }
        }, "swarm-animator").start();
    }

    private static Bitmap fetch(String layerName, String style, String time, LatLngBounds bounds) {
        double aspect = (bounds.northeast.latitude - bounds.southwest.latitude)
                / Math.max(1e-6, bounds.northeast.longitude - bounds.southwest.longitude);
        // Example: a box 10 degrees tall and 20 wide gives aspect 0.5 and a 512 by 256 image;
        // height stays between 1 and 2048, and a width under 1e-6 degrees counts as 1e-6.
        int height = (int) Math.max(1, Math.min(2048, Math.round(FRAME_WIDTH * aspect)));
        String url = SwarmUrls.frame(layerName, style, time, bounds.southwest.longitude, bounds.southwest.latitude,
                bounds.northeast.longitude, bounds.northeast.latitude, FRAME_WIDTH, height);
        Request request = new Request.Builder().url(url).build();
        try (Response response = WDTSwarmManager.getInstance().getHttpClient().newCall(request).execute()) {
            byte[] bytes = response.isSuccessful() && response.body() != null ? response.body().bytes() : null;
            return bytes != null ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length) : null;
        } catch (IOException e) {
            return null;
        }
    }

    void setFrameListener(FrameListener listener) {
        this.listener = listener;
    }
}
