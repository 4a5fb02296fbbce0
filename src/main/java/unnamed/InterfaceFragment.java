/*
 * Abstract base for the root interface. It holds the page provider that attachAdapter sets and
 * offers empty hooks that subclasses override: key and back handling, page switching, badges and
 * image fades. As the MediaListener it derives overlay mode from hasTabBar and routes alert counts
 * to updateBadgeCount.
 */
package unnamed;

import com.valteno.android.whitelabel.fragments.media.BaseMediaFragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import com.valteno.android.whitelabel.managers.InterfaceAdapter;

/**
 * The root interface (sidebar or tabs) that shows the configured pages.
 */
public abstract class InterfaceFragment extends Fragment implements MediaListener {

    private PageProvider pageProvider;

    public void attachAdapter(InterfaceAdapter adapter) {
        // The field is set before the hook runs, so an override of onPageProviderChanged can
        // already read getPageProvider.
        this.pageProvider = adapter;
        onPageProviderChanged(adapter);
    }

    public PageProvider getPageProvider() {
        return pageProvider;
    }

    public void onPageProviderChanged(PageProvider pageProvider) {
    }

    public void restoreState(Bundle savedInstanceState) {
        // Restoring state only forwards the bundle to the onMainActivityCreated hook.
        onMainActivityCreated(savedInstanceState);
    }

    public void onMainActivityCreated(Bundle savedInstanceState) {
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // By default the key is not handled, so the caller goes on with its own handling.
        return false;
    }

    public boolean consumeBackPress() {
        // By default the back press is not consumed.
        return false;
    }

    public void dimLayout(View view) {
        // Dimming shows the given overlay view, and a null view is ignored.
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public void undimLayout(View view) {
        if (view != null) {
            // GONE rather than INVISIBLE, so the hidden overlay takes no layout space.
            view.setVisibility(View.GONE);
        }
    }

    public void switchToPage(int pageIndex) {
    }

    public void updateBadgeCount(BaseMediaFragment fragment, int badgeCount) {
    }

    public boolean hasTabBar() {
        return false;
    }

    public void fadeOutImage(View view) {
    }

    public void fadeInImage(View view) {
    }

    @Override
    public boolean isOverlayMode() {
        // Overlay mode is on exactly when a subclass reports a tab bar, which is off by default.
        return hasTabBar();
    }

    @Override
    public void onAlertCountChanged(BaseMediaFragment fragment, int count) {
        // A page's alert count becomes that page's badge count.
        updateBadgeCount(fragment, count);
    }
}
