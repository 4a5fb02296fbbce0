/* Stand-in for the comScore analytics SDK (not served on Maven Central): keeps its configuration and foreground state; sends nothing. */
package unnamed;

import android.content.Context;

public class ComScoreAnalytics {
    private static ComScoreAnalytics instance;
    private static boolean started, foreground;
    private ComScoreConfig config;

    public static synchronized ComScoreAnalytics getInstance() {
        if (instance == null) {
            instance = new ComScoreAnalytics();
        }
        return instance;
    }

    public void configure(ComScoreConfig config) {
        this.config = config;
    }

    public static void start(Context context) {
        started = true;
    }

    public static void notifyEnterForeground() {
        foreground = true;
    }

    public static void notifyExitForeground() {
        foreground = false;
    }

    public static boolean isInForeground() {
        return started && foreground;
    }
}
