package unnamed;

import com.valteno.android.whitelabel.fragments.media.BaseMediaFragment;

/**
 * The configured pages: one list of items per config section.
 */
public interface PageProvider {

    int getPageCount();

    int getPageSize(int pageIndex);

    BaseMediaFragment getPage(int pageIndex, int itemIndex);

    String getPageTitle(int pageIndex);

    boolean isLocationPage(int pageIndex);

    boolean isLocationItem(int pageIndex, int itemIndex);
}
