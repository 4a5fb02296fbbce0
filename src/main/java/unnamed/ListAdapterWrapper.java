/*
 * Forwards every ListAdapter query to the wrapped adapter, so the list shows the wrapped items
 * unchanged. As a BaseAdapter it keeps its own observers, which hear of a change when
 * notifyDataSetChanged is called on the wrapper.
 */
package unnamed;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * A BaseAdapter over any ListAdapter, so that its list can be told to redraw through
 * notifyDataSetChanged. The observer, if given, also hears the wrapped adapter's changes.
 */
public class ListAdapterWrapper extends BaseAdapter {

    private final ListAdapter wrapped;

    public ListAdapterWrapper(ListAdapter wrapped, DataSetObserver observer) {
        this.wrapped = wrapped;
        // The optional observer is registered on the wrapped adapter, not on the wrapper, and
        // nothing here unregisters it.
        if (observer != null) {
            wrapped.registerDataSetObserver(observer);
        }
    }

    @Override
    public int getCount() {
        return wrapped.getCount();
    }

    @Override
    public Object getItem(int position) {
        return wrapped.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return wrapped.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        // The view type and the type count are both forwarded, so recycled convertViews match the
        // wrapped adapter's layouts.
        return wrapped.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return wrapped.getViewTypeCount();
    }

    @Override
    public boolean isEnabled(int position) {
        // hasStableIds and areAllItemsEnabled are not forwarded and keep BaseAdapter's defaults,
        // false and true.
        return wrapped.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return wrapped.getView(position, convertView, parent);
    }
}
