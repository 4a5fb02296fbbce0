package unnamed;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** The WebViews found so far, each with a number that stays its own while it lives. */
class ViewRegistry
{
    private final List<WeakRef<View>> views = new ArrayList<>();

    ViewRegistry(TaskScheduler executor, WebViewHost webViewHost)
    {
    }

    synchronized int register(View view)
    {
        WeakRef<View> ref = new WeakRef<View>(view);
        int index = this.views.indexOf(ref);
        if (index < 0)
        {
            this.views.add(ref);
            index = this.views.size() - 1;
        }
        return index + 1;
    }
}
