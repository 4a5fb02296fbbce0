package unnamed;

import android.content.Context;

/**
 * The sidebar's sections, each row bound by the sidebar list.
 */
public class SidebarAdapter extends SectionedListAdapter {

    public SidebarAdapter(Context context, ListContainer container) {
        super(context, container, 0);
    }
}
