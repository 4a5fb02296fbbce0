package unnamed;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemListLoader extends DataLoader {
	/*	protected member fields	*/
	protected ArrayList<?> items;

	/**Gets the loaded items.*/
	public List<?> getItems() {
		return items;
	}

	public int getItemCount() {
		// Returns 0 when nothing has been loaded instead of failing on null.
		return items != null ? items.size() : 0;
	}
}
