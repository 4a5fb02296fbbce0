package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of sections: a header row with the section's title, then the rows of the section's own
 * adapter. Each item row is handed to the container to bind.
 */
public class SidebarAdapter extends BaseAdapter {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private final Context context;
    private final ListContainer container;
    private final List<String> titles = new ArrayList<>();
    private final List<SimpleAdapter> adapters = new ArrayList<>();
    private final List<List<?>> items = new ArrayList<>();

    public SidebarAdapter(Context context, ListContainer container) {
        this.context = context;
        this.container = container;
    }

    public void addSection(String title, SimpleAdapter adapter, List<?> sectionItems) {
        titles.add(title);
        adapters.add(adapter);
        items.add(sectionItems);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 0;
        for (SimpleAdapter adapter : adapters) {
            count += adapter.getCount() + 1;
        }
        return count;
    }

    /** The section's item at this row, or null for a header row. */
    public Object getItemAt(int position) {
        for (int section = 0; section < adapters.size(); section++) {
            int size = adapters.get(section).getCount() + 1;
            if (position == 0) {
                return null;
            }
            if (position < size) {
                return items.get(section).get(position - 1);
            }
            position -= size;
        }
        return null;
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItemAt(position) == null ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemAt(position) != null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int row = position;
        for (int section = 0; section < adapters.size(); section++) {
            SimpleAdapter adapter = adapters.get(section);
            if (row == 0) {
                TextView header = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
                header.setText(titles.get(section));
                header.setTypeface(Typeface.DEFAULT_BOLD);
                header.setPadding(16, 16, 16, 8);
                return header;
            }
            if (row <= adapter.getCount()) {
                View view = adapter.getView(row - 1, convertView instanceof TextView ? null : convertView, parent);
                container.bindItemView(view, position);
                return view;
            }
            row -= adapter.getCount() + 1;
        }
        return convertView;
    }
}
