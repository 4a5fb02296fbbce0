package unnamed;

import android.content.Context;

/**
 * The sidebar's sections, each row bound by the sidebar list; section headers are white on the
 * sidebar's navy.
 */
public class SidebarAdapter extends SectionedListAdapter {

    public SidebarAdapter(Context context, ListContainer container) {
        super(context, container, com.cbcnm.iapp.sld.android.wral.R.layout.listheader_sidebar);
    }
}
