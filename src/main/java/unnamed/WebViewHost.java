package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import java.util.HashSet;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The SDK's view of the app's screens: finds the WebViews under a view, names them, gives each
 * tracked view a number, keeps the session id, and hands out the WebView cookie store.
 */
class WebViewHost
{
    private final SdkConfig config;
    private final AtomicInteger viewIds = new AtomicInteger();
    private PageScanner pageScanner;
    private ViewRegistry viewRegistry;

    WebViewHost(SdkConfig config)
    {
        this.config = config;
    }

    void setPageScanner(PageScanner pageScanner)
    {
        this.pageScanner = pageScanner;
    }

    void setViewRegistry(ViewRegistry viewRegistry)
    {
        this.viewRegistry = viewRegistry;
    }

    /** The view's resource name, else "webview" and its number among the views found. */
    String getViewName(View view)
    {
        if (view.getId() != View.NO_ID)
        {
            try
            {
                return view.getResources().getResourceEntryName(view.getId());
            }
            catch (Resources.NotFoundException e)
            {
                // a generated id has no name
            }
        }
        return "webview" + (this.viewRegistry != null ? this.viewRegistry.register(view) : 0);
    }

    int nextViewId()
    {
        return this.viewIds.incrementAndGet();
    }

    View getRootView(Activity activity)
    {
        return activity.getWindow() != null ? activity.getWindow().getDecorView() : null;
    }

    /** The WebViews under the view (those whose page starts with one of the URLs, when given). */
    HashSet<WebView> findWebViews(View view, String[] urls, HashSet<WebView> found)
    {
        if (found == null)
        {
            found = new HashSet<>();
        }
        if (view instanceof WebView)
        {
            if (urls == null || matches(((WebView) view).getUrl(), urls))
            {
                found.add((WebView) view);
                if (this.viewRegistry != null)
                {
                    this.viewRegistry.register(view);
                }
            }
        }
        else if (view instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
            {
                findWebViews(group.getChildAt(i), urls, found);
            }
        }
        return found;
    }

    private static boolean matches(String url, String[] prefixes)
    {
        for (String prefix : prefixes)
        {
            if (url != null && url.startsWith(prefix))
            {
                return true;
            }
        }
        return false;
    }

    /** The id kept across starts, made on the first. */
    String loadSessionId(Context context)
    {
        SharedPreferences preferences = context.getSharedPreferences(this.config.preferencesName, Context.MODE_PRIVATE);
        String id = preferences.getString("sessionId", null);
        if (id == null)
        {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("sessionId", id).apply();
        }
        return id;
    }

    CookieManager getCookieManager()
    {
        return CookieManager.getInstance();
    }
}
