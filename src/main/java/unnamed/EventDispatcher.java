package unnamed;

import android.webkit.CookieManager;

import java.util.List;

/** Hands events to the page: on the UI thread, as the encoded "ev" cookie that its script reads. */
class EventDispatcher
{
    private final SdkConfig config;
    private final TaskScheduler executor;

    EventDispatcher(SdkConfig config, TaskScheduler executor)
    {
        this.config = config;
        this.executor = executor;
    }

    void dispatch(final List<String> events, final long time, final CookieManager cookies)
    {
        this.executor.executeOnUi(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    cookies.setCookie(config.cookieUrl, "ev=" + StringEncoder.encode(time + "\n" + String.join("\n", events)));
                }
                catch (Exception e)
                {
                }
            }
        });
    }
}
