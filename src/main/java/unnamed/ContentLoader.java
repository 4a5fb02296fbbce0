/*
 * Loads the JSON content document for one location code and notifies observers with the parsed
 * JsonObject. setLocationCode must come first, because refresh does nothing while the code is
 * null. When enabled, refresh requests the document over OkHttp from a URL built from the app
 * package name and the code. When disabled, it reads a bundled default asset instead. Responses
 * that arrive after the code has changed are dropped.
 */
package unnamed;

import com.google.gson.JsonObject;

import com.valteno.android.core.dates.WDTDate;
import com.valteno.android.location.LocationManager2;
import com.valteno.android.networking.ApiCallback;
import com.valteno.android.networking.NetworkErrors;
import com.valteno.android.utils.AppUtils;
import com.valteno.android.utils.AssetUtils;
import com.valteno.android.utils.JsonUtils;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ContentLoader extends DataLoader {

    private String locationCode;
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setLocationCode(String code) {
        // Passing the current code again changes nothing. A different code, or any null, sets date
        // to the UTC epoch and state to DONE, so a request still pending for the old code no
        // longer blocks the next refresh.
        if (code == null || !code.equals(locationCode)) {
            this.locationCode = code;
            date = WDTDate.utcEpoch();
            state = LoadState.DONE;
        }
    }

    @Override
    public void refresh(boolean load) {
        // The load flag and cache age are never consulted here: every call made outside LOADING
        // starts a new load.
        if (locationCode == null || state != null && state == LoadState.LOADING) {
            return;
        }
        state = LoadState.LOADING;
        if (enabled) {
            requestContent();
        } else {
            state = LoadState.DONE;
            errorMessage = null;
            date = new WDTDate();
            loadDefaultContent();
        }
    }

    @Override
    protected void onResult(Object result, String error) {
        if (result != null && error == null) {
            // result must be a byte array of JSON text. When JsonUtils.fromBytes returns null,
            // observers are not notified.
            JsonObject json = JsonUtils.fromBytes((byte[]) result);
            if (json != null) {
                setChanged();
                notifyObservers(json);
            }
        }
    }

    private void requestContent() {
        Request request = NetworkErrors.buildRequest(getUrl(), getHeaders(), null);
        // The code is captured at request time so both callbacks can compare it with the current
        // locationCode. For example, if the code changed from A to B while A's request ran, A's
        // response is discarded and state is left to B's request.
        final String requestedCode = locationCode;
        ApiCallback callback = new ApiCallback(true) {
            @Override
            public void onSuccess(Call call, Response response, byte[] body) {
                if (!requestedCode.equals(locationCode)) {
                    return;
                }
                state = LoadState.DONE;
                errorMessage = null;
                date = new WDTDate();

                onResult(body, null);
            }

            @Override
            public void onFailure(Call call, Response response, IOException e) {
                if (!requestedCode.equals(locationCode)) {
                    return;
                }
                state = LoadState.FAILED;
                errorMessage = NetworkErrors.getErrorMessage(response, e);
            }
        };

        LocationManager2 manager = LocationManager2.getInstance();
        OkHttpClient httpClient = manager.getHttpClient();

        Call call = httpClient.newCall(request);
        call.enqueue(callback);
    }

    public void loadDefaultContent() {
        // If the asset read returns null, observers get nothing, although refresh has already set
        // DONE.
        byte[] bytes = AssetUtils.readAssetBytes("plist/default.json");
        if (bytes != null) {
            onResult(bytes, null);
        }
    }

    @Override
    protected String getUrl() {
        // The location code fills two slots: once as a directory and once as the prefix of the
        // file name.
        String packageName = AppUtils.getAppPackageName();
        return String.format(Locale.getDefault(),
                "https://content.forecast-host.example/clients/CLIENT/%s/%s/%s_3.json",
                packageName,
                locationCode,
                locationCode);
    }

    @Override
    protected Map<String, String>
    getHeaders() {
        return null;
    }
}
