/*
 * Map weather layer that fetches its frame list, then shows either a static tile overlay or an
 * animated ground overlay that cycles through frame bitmaps. init posts a SwarmFrameFetcher, and
 * onFramesLoaded stores the FrameSet. refreshOverlays then clears old overlays before building
 * tiles or a SwarmAnimator. The animator feeds onFrameTimes and onFrameReady, which fill an LRU
 * frame cache and start frameAdvancer, swapping the ground overlay image every 500 ms. Time
 * changes go both to the listener and to Observable observers.
 */
package com.valteno.android.googlemapslib;

import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.util.LruCache;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Observable;
import java.util.TimeZone;

public final class WDTSwarmOverlay extends Observable implements SwarmLoadListener, FrameListener {
    /*properties*/
    private WDTSwarmOverlayListener listener;

    // Layer properties
    private String baseLayer;
    private String layerName;
    private String layerStyle;
    private FrameSet frames;
    private float opacity;

    // Animation
    private boolean animating;
    private int loadedCount;
    private int frameCount;
    private ArrayList<Calendar> frameTimes;
    private int frameIndex;
    private SwarmAnimator animator;
    private LruCache<String, BitmapDescriptor> frameCache;
    private TileOverlay tileOverlay;
    private GroundOverlay groundOverlay;

    // Frame loading and playback
    private SwarmFrameFetcher fetcher;
    private Handler handler;
    /**
     * Re-posts itself every 500 ms until clear removes it; a frame missing from the cache, or a
     * missing ground overlay, leaves the current image in place.
     */
    private Runnable frameAdvancer = new Runnable() {
        @Override
        public void run() {
            frameIndex++;
            // Wraps on frameCount, so every frame index is visited and frames not cached yet are
            // skipped.
            if (frameIndex >= frameCount) {
                frameIndex = 0;
            }
            final String key = "frame" + frameIndex;
            BitmapDescriptor desc = frameCache.get(key);
            if (desc != null) {
                if (groundOverlay != null) {
                    // Change frame
                    groundOverlay.setImage(desc);
                    showCurrentFrame();
                }
            }
            handler.postDelayed(frameAdvancer, 500);
        }
    };

    /*initialization*/
    public WDTSwarmOverlay() {
        /*properties*/
        initDefaults();
    }

    public WDTSwarmOverlay(WDTSwarmOverlayListener listener) {
        /*properties*/
        setListener(listener);
        initDefaults();
    }

    private void initDefaults() {
        this.opacity = 0.0f;

        this.frameIndex = 0;
        this.loadedCount = 0;
        // Default number of animation frames, also the total reported when loading starts.
        this.frameCount = 6;
        this.animating = false;

        // Bound to the constructing thread's looper, so the overlay must be created on a looper
        // thread such as the main thread.
        this.handler = new Handler();
    }

    public void setListener(WDTSwarmOverlayListener listener) {
        this.listener = listener;
    }

    /*property accessors*/
    public float getZoom() {
        GoogleMap map = getMap();
        // Falls back to zoom 8 when the manager holds no map.
        return (map != null) ? map.getCameraPosition().zoom : 8.0f;
    }

    public GoogleMap getMap() {
        return WDTSwarmManager.getInstance().getMap();
    }

    public boolean isAnimating() {
        return animating;
    }

    public int getFrameCount() {
        return frameCount;
    }

    public void setFrameCount(int frames) {
        // Values outside 2 to 8 are ignored; the upper bound matches the eight-entry frame cache.
        if (frames > 1 && frames <= 8) {
            this.frameCount = frames;
        }
    }

    public void setAnimating(boolean playing) {
        // Switching mode rebuilds the overlays only once a frame set has loaded; before that, the
        // flag just waits for onFramesLoaded.
        animating = playing;
        if (frames != null) {
            refreshOverlays();
        }
    }

    public void setOpacity(float value) {
        // Clamped to 0..1 and applied as map transparency, so 0 is fully opaque and 1 is
        // invisible.
        opacity = (value < 0.0f) ? 0.0f : value;
        opacity = (opacity > 1.0f) ? 1.0f : opacity;
        if (groundOverlay != null) {
            groundOverlay.setTransparency(opacity);
        }
        if (tileOverlay != null) {
            tileOverlay.setTransparency(opacity);
        }
    }

    /*observers*/
    private void notifyLoadStarted(){
        if (listener != null) {
            listener.onProgress(0, getFrameCount());
        }
    }

    private void onFrameLoaded(int total) {
        // Once every frame reported by the animator has arrived, the animator is detached, which
        // lets onCameraChanged rebuild it for a new view.
        loadedCount++;

        if(listener != null){
            listener.onProgress(loadedCount, total);
        }

        if(loadedCount == total){
            stopAnimator();
        }
    }

    /*api*/
    public void init(String baseID, String layerName, String layerStyle) {
        this.baseLayer = baseID;
        this.layerName = layerName;
        this.layerStyle = layerStyle;

        // layerName may hold several comma-separated products; the fetch runs later on the current
        // thread's looper rather than inline.
        fetcher = new SwarmFrameFetcher(this, layerName);
        new Handler().post(fetcher);
    }

    // Reports the time of the frame currently shown
    private void showCurrentFrame() {
        if (!animating) {
            // Static mode reports the newest time in the base layer's list, parsed as UTC.
            List<String> frameList = frames.getTimes(baseLayer);
            if (frameList != null) {
                String frameTime = frameList.get(frameList.size() - 1);
                Calendar calendar = TimeUtils.parseCalendar(frameTime, 0,
                        "yyyy-MM-dd'T'HH:mm:ss", TimeZone.getTimeZone("UTC"));
                if (listener != null) {
                    listener.onTimeChanged(calendar);
                }
                notifyTimeChanged(calendar);
            }
        } else {
            // Animated mode needs onFrameTimes to have supplied at least frameIndex + 1 times.
            Calendar calendar = frameTimes.get(frameIndex);
            if (listener != null) {
                listener.onTimeChanged(calendar);
            }
            notifyTimeChanged(calendar);
        }
    }

    private void notifyTimeChanged(Calendar time) {
        // setChanged is required, or Observable skips notifyObservers.
        setChanged();
        notifyObservers(time);
    }

    public void onCameraChanged(CameraPosition position) {
        // Only rebuilds after the animator has finished loading, so camera moves made during
        // loading are ignored.
        if (animating && frames != null) {
            if (animator == null) {
                refreshOverlays();
            }
        }
    }

    private void refreshOverlays() {
        GoogleMap map = getMap();
        if (map != null) {
            // Clear any existing animators & overlays
            clear();
            if (animating) {
                startAnimation(map);
            } else {
                // Static tile overlay
                showTiles(map);
            }
        }
    }

    // Shows the layer as a tile overlay
    private void showTiles(GoogleMap map) {
        // Tiles sit at zIndex 100, the same as the animated ground overlay.
        TileOverlayOptions options = new TileOverlayOptions().zIndex(100).transparency(opacity);
        SwarmTileProvider tileProvider =
                new SwarmTileProvider(256, 256, baseLayer, layerName, layerStyle, frames);
        options.tileProvider(tileProvider);
        tileOverlay = map.addTileOverlay(options);
        tileOverlay.setTransparency(opacity);
        showCurrentFrame();
    }

    private void startAnimation(GoogleMap map) {
        notifyLoadStarted();
        animator = new SwarmAnimator(map, baseLayer, layerName, layerStyle, frames, frameCount);
        animator.setFrameListener(this);
    }

    private void stopAnimator(){
        if (animator != null) {
            animator.setFrameListener(null);
            animator = null;
        }
    }

    // Tears down and releases resources
    public void clear() {
        // Also runs before each rebuild; nulling the fetcher makes a later onFramesLoaded from an
        // old fetch do nothing.
        stopAnimator();

        frameIndex = 0;
        loadedCount = 0;

        handler.removeCallbacks(frameAdvancer);
        fetcher = null;

        if (tileOverlay != null) {
            tileOverlay.remove();
            tileOverlay = null;
        }
        if (groundOverlay != null) {
            groundOverlay.remove();
            groundOverlay = null;
        }
        if (frameCache != null) {
            // The cache is evicted and then nulled, so the next ready frame creates a fresh cache
            // and restarts frameAdvancer.
            frameCache.evictAll();
            frameCache = null;
        }
    }

    // Frame listener
    @Override
    public void onFrameTimes(List<Calendar> times) {
        frameTimes = new ArrayList<>(times);
    }

    @Override
    public void onFrameReady(int frame, int total, Bitmap bitmap, LatLngBounds bounds) {
        GoogleMap map = getMap();
        if (animator != null && map != null) {
            // Progress is counted before the bitmap is used. The last frame is still cached even
            // though onFrameLoaded detaches the animator, because the check has already passed.
            onFrameLoaded(total);

            if (bitmap != null) {
                BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
                // The first bitmap creates the ground overlay at its bounds; later frames only
                // swap images through frameAdvancer. An OutOfMemoryError leaves the overlay null,
                // so the next frame tries again.
                if (groundOverlay == null) {
                    try {
                        GroundOverlayOptions options =
                                new GroundOverlayOptions().zIndex(100);
                        options.image(descriptor).anchor(0.0f, 0.0f).
                                positionFromBounds(bounds);

                        groundOverlay = map.addGroundOverlay(options);
                        groundOverlay.setTransparency(opacity);
                    } catch (OutOfMemoryError err) {
                        groundOverlay = null;
                    }
                }

                if (frameCache == null) {
                    // Eight entries cover the largest frame count, so a full animation stays
                    // cached; the first cached frame also starts playback.
                    frameCache = new LruCache<>(8);
                    handler.postDelayed(frameAdvancer, 500);
                }

                String key = "frame" + frame;
                if (descriptor != null) {
                    frameCache.put(key, descriptor);
                }
            }
        }
    }

    /*SwarmLoadListener*/
    @Override
    public void onFramesLoaded(FrameSet frames) {
        if (fetcher != null) {
            fetcher = null;
            // On the first load this.frames is null, so equals is false and the overlays are
            // built; an identical later set leaves them alone.
            final boolean refresh = !frames.equals(this.frames);
            this.frames = frames;
            if (refresh) {
                refreshOverlays();
            }
        }
    }

    @Override
    public void onLoadError(String error) {
        // Load errors are only forwarded; no retry is scheduled.
        if (listener != null) {
            listener.onError(error);
        }
    }
}
