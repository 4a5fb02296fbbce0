/*
 * Base for loaders that fetch bytes and publish results to java.util.Observable observers.
 * Subclasses supply the URL, headers, bundled asset path and onResult handling. refresh decides
 * whether to load from the force flag or the cache age. usesBundledOnly then picks the branch:
 * true runs an OkHttp request and false reads the bundled asset. state, errorMessage and date
 * record the outcome. activeCall holds at most one request, and cancel drops it and marks the load
 * failed.
 */
package unnamed;

import com.valteno.android.core.dates.WDTDate;
import com.valteno.android.location.LocationManager2;
import com.valteno.android.networking.ApiCallback;
import com.valteno.android.networking.NetworkErrors;
import com.valteno.android.utils.AssetUtils;

import java.io.IOException;
import java.util.Map;
import java.util.Observable;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public abstract class DataLoader extends Observable {

    public enum LoadState {
        DONE, LOADING, FAILED
    }

    protected LoadState state;
    protected String errorMessage;

    /**
     * Zero means no caching: isCacheExpired then always returns true and every refresh reloads.
     */
    private long cacheAge = 0;
    protected WDTDate date;
    private Call activeCall;

    public final WDTDate getDate() {
        // Set to the UTC epoch on first read, so isCacheExpired always has a date to add the cache
        // age to.
        if (date == null) {
            date = WDTDate.utcEpoch();
        }
        return date;
    }

    public final void setCacheAge(long age) {
        cacheAge = age;
    }

    protected final boolean isCacheExpired() {
        // The cast narrows the long, so cache ages above Integer.MAX_VALUE wrap to other numbers.
        return cacheAge == 0 || WDTDate.plus(getDate(), 14, (int) cacheAge).isInPast();
    }

    protected boolean usesBundledOnly() {
        return true;
    }

    protected String getBundledPath() {
        return null;
    }

    protected abstract Map<String, String>
    getHeaders();

    public void refresh(final boolean load) {
        // Nothing happens while state is LOADING or while a request is still held in activeCall.
        // With load false, a load happens only when the cache has expired.
        if (state == null || state != LoadState.LOADING) {
            if (activeCall != null) {
                return;
            }

            boolean reload = load;
            if (!load) {
                reload = isCacheExpired();
            }

            if (reload) {
                state = LoadState.LOADING;
                if (usesBundledOnly()) {
                    fetchRemote();
                } else {
                    loadBundled();
                }
            }
        }
    }

    private void fetchRemote() {
        final String urlString = getUrl();

        if (urlString != null) {
            final Request request = NetworkErrors.buildRequest(urlString, getHeaders(), null);

            ApiCallback callback = new ApiCallback(true) {
                @Override
                public void onSuccess(Call call, Response response, byte[] body) {
                    state = LoadState.DONE;
                    errorMessage = null;
                    date = WDTDate.now();

                    onResult(body, null);

                    activeCall = null;
                }

                @Override
                public void onFailure(Call call, Response response, IOException e) {
                    // Failures of any call other than the current one are ignored, so a request
                    // abandoned by cancel cannot overwrite a later load's state.
                    if (call != activeCall) {
                        return;
                    }
                    state = LoadState.FAILED;
                    errorMessage = NetworkErrors.getErrorMessage(response, e);

                    activeCall = null;

                    setChanged();
                    // Observers get null on failure, while on success onResult decides what to
                    // send.
                    notifyObservers(null);
                }
            };

            LocationManager2 manager = LocationManager2.getInstance();
            OkHttpClient httpClient = manager.getHttpClient();
            // activeCall is assigned before enqueue, so the failure callback's identity check
            // compares against this call.
            activeCall = httpClient.newCall(request);
            activeCall.enqueue(callback);
        } else {
            // With no URL the load fails without notifying observers and without changing
            // errorMessage.
            state = LoadState.FAILED;
        }
    }

    private void loadBundled() {
        // The bytes go to onResult without a null check.
        byte[] bytes = AssetUtils.readAssetBytes(getBundledPath());
        state = LoadState.DONE;
        errorMessage = null;
        activeCall = null;
        date = WDTDate.now();

        onResult(bytes, null);
    }

    public void cancel() {
        if (activeCall != null) {
            activeCall.cancel();
            activeCall = null;
        }
        // cancel sets FAILED even when no request was running.
        state = LoadState.FAILED;
    }

    protected abstract void onResult(Object result, String error);

    protected abstract String getUrl();
}
