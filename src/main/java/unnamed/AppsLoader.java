/*
 * Lists apps described in a JSON array and records whether each is installed on the device.
 * parseApps fills the list. refresh fetches nothing: it marks the load done, records the time and
 * notifies observers with the current list. Installation is checked once per entry through the
 * Android PackageManager.
 */
package unnamed;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import android.content.Context;
import android.content.pm.PackageManager;

import com.valteno.android.core.dates.WDTDate;
import com.valteno.android.utils.AppResources;
import com.valteno.android.utils.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AppsLoader extends ItemListLoader {

    private ArrayList<AppEntry> apps = new ArrayList<>();

    @Override
    public List getItems() {
        return getApps();
    }

    @Override
    protected Map getHeaders() {
        return getParamsMap();
    }

    public void parseApps(JsonArray array) {

        Iterator<JsonElement> iter = array.iterator();
        while (iter.hasNext()) {

            JsonElement element = iter.next();
            // Each element must be a JSON object. Otherwise getAsJsonObject throws and the
            // exception leaves this method, keeping the entries already added.
            JsonObject json = element.getAsJsonObject();

            String name = JsonUtils.getString(json, "name");
            String androidId = JsonUtils.getString(json, "androidId");

            // Both name and androidId must be non-null and non-empty; for example, an entry with a
            // name but an empty androidId is dropped.
            if (androidId == null || name == null || androidId.equals("") || name.equals("")) {
                continue;
            }

            AppEntry entry = new AppEntry();
            entry.name = name;
            entry.androidId = androidId;
            entry.installed = isInstalled(androidId);

            // Entries are appended without clearing or de-duplication, so each call adds to what
            // earlier calls stored.
            apps.add(entry);
        }
    }

    /**
     * A non-static inner class, so each entry keeps a reference to the loader that made it.
     * installed is fixed at parse time and not rechecked.
     */
    public class AppEntry {

        public String name;
        public String androidId;
        public boolean installed;
    }

    public ArrayList<AppEntry> getApps() {
        return apps;
    }

    private boolean isInstalled(String packageName) {
        // The only path to true is getPackageInfo returning normally. A missing Context or a
        // NameNotFoundException both give false.
        boolean found = false;

        Context context = AppResources.getContext();
        if (context != null) {
            PackageManager packageManager = context.getPackageManager();
            try {
                packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                found = true;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }

        return found;
    }

    @Override
    public void refresh(boolean load) {
        state = LoadState.DONE;
        errorMessage = null;
        date = WDTDate.now();

        setChanged();
        notifyObservers(apps);
    }

    @Override
    protected void onResult(Object result, String error) {

    }

    @Override
    protected String getUrl() {
        return null;
    }

    protected HashMap<String, String> getParamsMap() {
        return null;
    }
}
