package unnamed;

/**
 * The WebView-tracking SDK's fixed settings: how often its tasks run and where it keeps its
 * session id.
 */
class SdkConfig
{
    final long discoveryPeriodMs = TimingConstants.RETRY_DELAY_MS;
    final long cookiePeriodMs = TimingConstants.CHECK_INTERVAL_MS;
    final long lifecyclePeriodMs = TimingConstants.LOAD_TIMEOUT_MS;
    final long scanPeriodMs = TimingConstants.MAX_WAIT_MS;
    final long reportPeriodMs = TimingConstants.POLL_PERIOD_MS;
    final String cookieUrl = "https://cookies.example/rs/sdk/b.html";
    final String preferencesName = "webview_sdk";
}
