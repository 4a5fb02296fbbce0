/*
 * Serves an in-memory list of strings instead of a download. refresh marks the load done at the
 * current time and notifies observers, and getItems returns the values list.
 */
package unnamed;

import com.valteno.android.core.dates.WDTDate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ValueListLoader extends ItemListLoader {
	/*	private member fields	*/
	private ArrayList<Object> payload;
	private ArrayList<String> values;

	public void setValues(ArrayList<String> values) {
		this.values = values;
	}

	public ArrayList<String> getValues() {
		return values;
	}

	@Override
	public void refresh(boolean forced) {
		// forced is ignored; no network call is made.
		state = DataLoader.LoadState.DONE;
		errorMessage = null;
		date = WDTDate.now();
		setChanged();
		// Observers receive payload, not the values list.
		notifyObservers(payload);
	}

	@Override
	protected String getUrl() {
		return null;
	}

	@Override
	protected void onResult(Object object, String s) {
	}

	protected HashMap<String, String> getHeaderMap() {
		return null;
	}

	@Override
	protected Map getHeaders() {
		return getHeaderMap();
	}

	@Override
	public List getItems() {
		return getValues();
	}
}
