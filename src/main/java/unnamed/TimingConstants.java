/*
 * Boxed integer timing and count constants; WebViewPoller uses POLL_PERIOD_MS as its schedule
 * period and MIN_POLL_GAP_MS as the minimum gap between checks.
 */
package unnamed;

class TimingConstants
{
    static final Integer BRIDGE_DELAY_MS = 200;
    static final Integer LOAD_TIMEOUT_MS = 1000;
    static final Integer CHECK_INTERVAL_MS = 400;
    static final Integer MAX_WAIT_MS = 5000;
    static final Integer RETRY_DELAY_MS = 1000;
    static final Integer RETRY_COUNT = 10;
    static final Integer MIN_RETRIES = 5;
    static final Integer POLL_PERIOD_MS = 500;
    static final Integer MIN_POLL_GAP_MS = 100;
    static final Integer EVENT_DELAY_MS = 200;
    static final Integer SCALE_THRESHOLD = 250;
}
