/*
 * Checks the SDK's tracking of a WebView it discovers on a resumed screen. The test and the SDK
 * talk only through cookies on a fixed URL. The page side writes cs_1 to switch tracking, and the
 * SDK writes an "ev" cookie that handedOn decodes and gathers. Page overrides load progress and
 * zoom so the test can move them. Each step idles the main looper until the matching event or
 * state shows up.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.valteno.android.host.MainLooper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class WebViewTrackingTest {

    /**
     * All cookies are read and written for this URL, so test and SDK share one cookie jar entry.
     */
    private static final String COOKIES = "https://cookies.example/rs/sdk/b.html";

    /** The device's WebView: the page's load progress and zoom, as the page sets them. */
    static class Page extends WebView {
        /**
         * Volatile so values the test sets are seen by whichever thread polls getProgress or
         * getScale.
         */
        volatile int progress;
        volatile float zoom = 1f;

        Page(Context context) {
            super(context);
        }

        @Override
        public int getProgress() {
            return progress;
        }

        @Override
        public float getScale() {
            return zoom;
        }
    }

    /**
     * Gathers every distinct ev value seen; since the SDK may overwrite the cookie, an event stays
     * matched after its cookie value is replaced.
     */
    private final List<String> events = new ArrayList<>();

    private static String cookies() {
        String all = CookieManager.getInstance().getCookie(COOKIES);
        // CookieManager returns null when the URL has no cookies; an empty string lets callers
        // split and search without a null check.
        return all != null ? all : "";
    }

    /** The events the SDK has handed to the page so far (it reads them from the "ev" cookie). */
    private boolean handedOn(String part) {
        for (String cookie : cookies().split(";")) {
            if (cookie.trim().startsWith("ev=")) {
                // substring(3) drops the "ev=" prefix, and the value is URL-decoded because it is
                // stored encoded in the cookie.
                String value = URLDecoder.decode(cookie.trim().substring(3), StandardCharsets.UTF_8);
                if (!events.contains(value)) {
                    events.add(value);
                }
            }
        }
        return events.stream().anyMatch(value -> value.contains(part));
    }

    @Test
    public void aFoundWebViewIsTrackedWhileItsPageWantsAndItsLoadAndZoomReachThePage() throws Exception {
        SdkCore core = new SdkCore(new ComponentFactory(), RuntimeEnvironment.getApplication());
        // Discovery must be on before the screen resumes, or the WebView would not be found.
        core.setDiscoveryEnabled(true);
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).create();
        Page page = new Page(screen.get());
        page.loadUrl("https://news.example/story");
        screen.get().setContentView(page);
        screen.start().resume().visible();

        // Found on the resumed screen: its cookie waits for the page, beside the session's meta.
        MainLooper.idleUntil(() -> cookies().contains("cs_1=-2"));
        assertTrue(cookies(), cookies().contains("cs_1=-2"));
        assertTrue(cookies(), cookies().contains("afx=1") && cookies().contains("meta="));
        List<String> loads = new CopyOnWriteArrayList<>();
        // A CopyOnWriteArrayList because page events may be added from another thread while the
        // test polls the list.
        core.sessionController.forwardPageEvent(loads::add);

        // The page turns tracking on (level 1, 75 % visible); the view's frame is reported.
        CookieManager.getInstance().setCookie(COOKIES, "cs_1=1-75");
        MainLooper.idleUntil(() -> handedOn("start|"));
        assertTrue(events.toString(), handedOn("level=1,visible=75"));

        // Its page loads, then is zoomed.
        page.progress = 100;
        // Both conditions matter: the load event in the ev cookie and the URL forwarded to the
        // listener registered above.
        MainLooper.idleUntil(() -> handedOn("load|") && !loads.isEmpty());
        assertTrue(events.toString(), handedOn("url=https://news.example/story"));
        assertEquals("[https://news.example/story]", loads.toString());
        page.zoom = 2f;
        MainLooper.idleUntil(() -> {
            // Dispatching pre-draw on each poll lets a pre-draw listener re-read getScale and
            // report the new zoom.
            page.getViewTreeObserver().dispatchOnPreDraw();
            return handedOn("scale=2.0");
        });
        assertTrue(events.toString(), handedOn("zoom|"));

        // The page turns it off again.
        CookieManager.getInstance().setCookie(COOKIES, "cs_1=-1");
        // The cookie change is picked up asynchronously, so the tracker's state is polled before
        // being asserted.
        MainLooper.idleUntil(() -> !core.sessionStore.getTracker("cs_1").isActive());
        assertFalse(core.sessionStore.getTracker("cs_1").isActive());
    }
}
