/*
 * Flattens several sections into one list: each section gives a header row holding its title, then
 * its adapter's rows, so a section takes adapter.getCount() + 1 rows. getItemAt, isHeader and
 * getView all find a row the same way, walking the sections in order and subtracting each
 * section's size until the position falls inside one. Header rows are TextViews made here; item
 * rows come from the section's own adapter, and a weak map records which adapter made each row, so
 * a recycled row is only handed back to that adapter. Each item row is then passed to the
 * container with its position in the whole list.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A list of sections: a header row with the section's title, then the rows of the section's own
 * adapter. Each item row is handed to the container, if there is one, to bind.
 */
public class SectionedListAdapter extends BaseAdapter {

    /**
     * The two view types must be 0 and 1, matching the count of 2 given by getViewTypeCount.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private final Context context;
    private final ListContainer container;
    private final int headerLayoutRes;
    /**
     * These three lists run in parallel, indexed by section; addSection appends to all three
     * together so their indices stay aligned.
     */
    private final List<String> titles = new ArrayList<>();
    private final List<Adapter> adapters = new ArrayList<>();
    private final List<List<?>> items = new ArrayList<>();
    /**
     * Replaced whole by setSectionMap and only read by getSection; it plays no part in row
     * positions.
     */
    private Map<String, String> sectionMap = new HashMap<>();
    /**
     * Weak keys let rows the list has dropped leave the map without any removal here.
     */
    private final Map<View, Adapter> rowOwners = new WeakHashMap<>();

    /** headerLayoutRes is a layout whose root is a TextView, or 0 for a plain bold TextView. */
    public SectionedListAdapter(Context context, ListContainer container, int headerLayoutRes) {
        this.context = context;
        this.container = container;
        this.headerLayoutRes = headerLayoutRes;
    }

    /**
     * Notifies the list right away, so a new section's header and rows show up in the next layout.
     */
    public void addSection(String title, Adapter adapter, List<?> sectionItems) {
        titles.add(title);
        adapters.add(adapter);
        items.add(sectionItems);
        notifyDataSetChanged();
    }

    /** Names the section of each item key. */
    public void setSectionMap(Map<String, String> sectionMap) {
        this.sectionMap = sectionMap;
    }

    public String getSection(String key) {
        return sectionMap.get(key);
    }

    @Override
    public int getCount() {
        // Each section adds its rows plus one header, so an empty section still shows its header;
        // sections of 3 and 0 rows give (3+1) + (0+1) = 5.
        int count = 0;
        for (Adapter adapter : adapters) {
            count += adapter.getCount() + 1;
        }
        return count;
    }

    /** The section's item at this row, or null for a header row. */
    public Object getItemAt(int position) {
        // With sections of 2 and 1 rows, position 3 is not below the first size of 3, drops to 0
        // and then hits the second section's header, so it returns null.
        for (int section = 0; section < adapters.size(); section++) {
            int size = adapters.get(section).getCount() + 1;
            if (position == 0) {
                return null;
            }
            if (position < size) {
                List<?> list = items.get(section);
                // Takes the item from the list given to addSection when it has one at that index,
                // else asks the section's adapter; row 1 of a section is item 0.
                return list != null && position - 1 < list.size() ? list.get(position - 1)
                        : adapters.get(section).getItem(position - 1);
            }
            position -= size;
        }
        // Positions past the last section also give null, the same as a header.
        return null;
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the flat position, so an item's id changes when sections before it grow or
        // shrink.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows cannot be clicked or selected.
        return !isHeader(position);
    }

    /**
     * Same walk as getItemAt: with sections of 2 and 1 rows, position 3 becomes 0 after the first
     * section's 3 rows, so the second section's header is found; positions past the end count as
     * items.
     */
    private boolean isHeader(int position) {
        for (Adapter adapter : adapters) {
            if (position == 0) {
                return true;
            }
            position -= adapter.getCount() + 1;
            if (position < 0) {
                return false;
            }
        }
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Walks with a copy so position stays whole for bindItemView, which binds by the row's
        // place in the full list.
        int row = position;
        for (int section = 0; section < adapters.size(); section++) {
            Adapter adapter = adapters.get(section);
            if (row == 0) {
                // Any TextView offered for reuse becomes a header, so headers are only ever
                // recycled as headers.
                TextView header = convertView instanceof TextView ? (TextView) convertView : newHeader(parent);
                header.setText(titles.get(section));
                return header;
            }
            if (row <= adapter.getCount()) {
                // An offered view is passed on only when it is not a TextView and the same adapter
                // made it; a null convertView has no owner and so also gives null.
                View recycled = convertView instanceof TextView || rowOwners.get(convertView) != adapter
                        ? null : convertView;
                // Minus one because row 0 of each section is its header.
                View view = adapter.getView(row - 1, recycled, parent);
                rowOwners.put(view, adapter);
                if (container != null) {
                    container.bindItemView(view, position);
                }
                return view;
            }
            row -= adapter.getCount() + 1;
        }
        // A position past the last section returns the offered view unchanged.
        return convertView;
    }

    private TextView newHeader(ViewGroup parent) {
        if (headerLayoutRes != 0) {
            // Inflated without attaching, so the list itself adds the header to the parent.
            return (TextView) LayoutInflater.from(context).inflate(headerLayoutRes, parent, false);
        }
        TextView header = new TextView(context);
        header.setTypeface(Typeface.DEFAULT_BOLD);
        // These padding values are raw pixels.
        header.setPadding(16, 16, 16, 8);
        return header;
    }
}
