package unnamed;

import com.valteno.android.whitelabel.fragments.media.BaseMediaFragment;

/**
 * What a page tells the interface that holds it.
 */
public interface MediaListener {

    /** True where the location list is shown over the pages instead of as a page. */
    boolean isOverlayMode();

    void onAlertCountChanged(BaseMediaFragment fragment, int count);
}
