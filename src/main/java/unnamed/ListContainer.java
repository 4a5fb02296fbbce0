package unnamed;

import android.view.View;

/**
 * Binds the rows that an adapter of its list has made.
 */
public interface ListContainer {

    void bindItemView(View view, int position);
}
