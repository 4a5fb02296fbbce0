package com.valteno.android.pushlib;

import com.valteno.android.utils.JsonUtils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.location.Location;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.valteno.android.networking.ApiCallback;
import com.valteno.android.networking.AuthInterceptor;
import com.valteno.android.networking.ThreadExecutor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

import okhttp3.Call;
import okhttp3.Dispatcher;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * This class manages all interaction with server side Push Notification Service.
 */
final class PushManager {
    /**
     * An enumeration of methods that a REST call can use.
     */
    private enum HttpMethod {
        METHOD_GET,
        METHOD_DELETE,
        METHOD_POST,
        METHOD_PUT,
        METHOD_PATCH,
    }

    /**
     * The media type of JSON used in a client's request
     */
    private static final MediaType JSON_MEDIA_TYPE =
        MediaType.parse("application/json; charset=utf-8");


    /**
     * A data callback for retrieving request results.
     */
    interface ResponseCallback {
        /**
         * Called with either result data or an exception.
         *
         * @param result The result data from the API request.
         * @param exception An exception occurring during the API request.
         */
        void onResult(JsonObject result, IOException exception);
    }

    /**
     * The singleton instance.
     */
    private static PushManager instance;

    /**
     * Returns the singleton instance.
     */
    static synchronized PushManager getInstance() {
        // getInstance is synchronized, so concurrent first calls still construct and init exactly
        // one instance.
        if (instance == null) {
            instance = new PushManager();
            instance.init();
        }

        return instance;
    }

    /**
     * The unique device-specific id assigned by the server after it is registered.
     */
    private String uuid;

    /**
     * The alert server token.
     */
    private String token;

    /**
     * The Android application ID.
     */
    private String appId;

    /**
     * The media station identifier.
     */
    private String mediaStation;

    /**
     * The relative base path to an application at the backend.
     */
    private String basePath;

    /**
     * The base URL to the alerts server.
     */
    private String baseUrl;

    /**
     * The HTTP client to facilitate communication with the alerts server.
     */
    private OkHttpClient httpClient;

    /**
     * Whether or not debugging logging should be shown/enabled.
     */
    private boolean debug;

    /**
     * An override tag used for logging.
     */
    private String logTag;

    /**
     * The Basic Auth header value.
     */
    private String authorization;

    /**
     * A custom location to be used instead of the last stored tile.
     */
    private Location location;

    /**
     * The expiration time used when registering a device.
     */
    private String expirationTime;

    /**
     * The JSON dictionary of the parameters of the device update currently in flight.
     */
    private JsonObject inFlightParams;

    /**
     * Storage for the dictionary that has been successfully sent.
     */
    private JsonObject lastSentParams;

    /**
     * Constructs a new PushManager.
     */
    private PushManager() {
        // explicitly empty
    }

    /**
     * Initializes the following: `uuid`, `appId`, `basePath`, `baseUrl`.
     */
    private void init() {
        // The uuid and token come from the preferences first. appId, and through it basePath,
        // comes from PushAlertManager's context, so that manager must be set up before the first
        // getInstance call.
        uuid = PreferenceHelper.getString("PUSH_UUID");

        loadStoredToken();

        appId = PushUtils.getPackageName(PushAlertManager.getInstance().getContext());
        mediaStation = PreferenceHelper.getString("PUSH_MEDIA_STATION");
        basePath = String.format("apps/%s", appId);
        baseUrl = "https://mobile.api.example/v3/";
        debug = false;
        logTag = null;

        // The HTTP client is created last because it reads the app label through the same context.
        createHttpClient();
    }

    /**
     * Loads a token from this device's storage into this instance. It will also attempt to load the
     * token by getting the token from the FirebaseInstanceId.
     */
    private void loadStoredToken() {
        setToken(PreferenceHelper.getString("PUSH_TOKEN"));

        // Firebase is asked only when no token was found in the preferences.
        if (token == null) {
            // Token wasn't stored in this device's preferences. See if the Firebase
            // InstanceID knows the token.
            try {
                // If Firebase also returns null, the token stays unset, and readToken then
                // completes without sending a request.
                final String firebaseToken = FirebaseInstanceId.getInstance().getToken();
                if (firebaseToken != null) {
                    setToken(firebaseToken);
                }
            } catch (IllegalStateException exception) {
                // Firebase is not available; continue without a token.
            }
        }
    }

    /**
     * Gets the application name.
     */
    private String getAppName(){
        Context applicationContext = PushAlertManager.getInstance().getContext();
        ApplicationInfo applicationInfo = applicationContext.getApplicationInfo();

        return applicationContext.getPackageManager().getApplicationLabel(applicationInfo).toString();
    }

    /**
     * Returns the OkHttp client.
     */
    OkHttpClient getHttpClient() {
        return httpClient;
    }

    /**
     * Sets whether or not the staging or production environment should be accessed.
     *
     * @param staging true to use staging, false for production.
     */
    void setStaging(boolean staging) {
        // Only the base URL changes. Every REST call builds its URL from baseUrl at call time, so
        // the switch applies to requests made afterwards, not to ones already enqueued.
        baseUrl = staging ? "http://mobileapistaging.example/v3/" : "https://mobile.api.example/v3/";
    }

    /**
     * Creates the HTTP client for use in dispatching requests.
     */
    private void createHttpClient() {
        // The app label goes to AuthInterceptor, which the client applies to every call it makes.
        String appName = getAppName();
        AuthInterceptor authInterceptor = new AuthInterceptor(appName);

        // All calls from this client are dispatched through a ThreadExecutor created with 1.
        Dispatcher threadPoolDispatcher = new Dispatcher(
            new ThreadExecutor(1));

        httpClient = new OkHttpClient.Builder()
            .dispatcher(threadPoolDispatcher)
            .addInterceptor(authInterceptor)
            .build();
    }

    /**
     * Sets the authorization header from a Basic Auth header string
     *
     * @param authorization a basic auth header string
     */
    void setAuthorization(String authorization) {
        // The argument must be non-null, but the assert only checks this when assertions are
        // enabled. The value is stored with a "Basic " prefix, so pass only the credential part;
        // for example, "abc123" becomes "Basic abc123".
        assert (authorization != null);

        this.authorization = String.format("Basic %s", authorization);
    }

    /**
     * Builds a request using an OKHttpClient based on the HTTP method, url and any parameters.
     *
     * @param httpMethod the HTTP method such as GET, POST, or PUT.
     * @param url the URL to request.
     * @param params the extra parameters of the request. Used for putting data in the body for a PUT
     * or POST, a query string for a GET, or nothing if null.
     */
    private Request buildRequest(HttpMethod httpMethod, String url, JsonObject params) {
        // Without authorization no request is built and null is returned. Every call that runs
        // checkReady first has already stopped before reaching this point.
        if (authorization == null) {
            return null;
        }

        HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();

        // Attach query params if provided
        if (params != null && httpMethod == HttpMethod.METHOD_GET) {
            // Query parameters are added only for GET. For other methods the same params go into
            // the body. For example, {"fields":"a,b"} on a GET becomes a single fields query
            // parameter with the value a,b.
            for (String key : JsonUtils.keySet(params)) {
                urlBuilder.addQueryParameter(key, JsonUtils.getString(params, key));
            }
        }

        Request.Builder requestBuilder = new Request.Builder().url(urlBuilder.build());
        requestBuilder.addHeader("Content-type", "application/json");
        requestBuilder.addHeader("Authorization", authorization);

        byte[] paramsByte;
        // A null params object still produces the body "{}" for POST, PUT and PATCH. For example,
        // migrateDevice sends a PUT whose body is "{}".
        if (params == null) {
            paramsByte = "{}".getBytes();
        } else {
            // getBytes() uses the platform default charset, which on Android is UTF-8 and matches
            // JSON_MEDIA_TYPE.
            paramsByte = params.toString().getBytes();
        }

        // GET gets no branch, because Request.Builder defaults to GET and a GET carries no body.
        if (httpMethod == HttpMethod.METHOD_POST) {
            requestBuilder.post(RequestBody.create(
                JSON_MEDIA_TYPE,
                paramsByte));
        } else if (httpMethod == HttpMethod.METHOD_PUT) {
            requestBuilder.put(RequestBody.create(
                JSON_MEDIA_TYPE,
                paramsByte));
        } else if (httpMethod == HttpMethod.METHOD_PATCH) {
            requestBuilder.patch(RequestBody.create(
                JSON_MEDIA_TYPE,
                paramsByte));
        } else if (httpMethod == HttpMethod.METHOD_DELETE) {
            // A DELETE with null params is sent without a body. With params the JSON goes in the
            // body, which is how deleteTypes sends its list.
            if (params == null) {
                requestBuilder.delete();
            } else {
                requestBuilder.delete(RequestBody.create(
                    JSON_MEDIA_TYPE,
                    paramsByte));
            }
        }

        return requestBuilder.build();
    }

    /**
     * Checks to make sure that required key values are available before continuing on with a
     * request.
     *
     * @return true if any of the required values are missing (uuid, baseUrl, authorization);
     * otherwise return false and move on.
     */
    private boolean checkReady(final ResponseCallback callback) {
        // Returns true when the caller must stop. A missing base URL or authorization is reported
        // ahead of a missing uuid, so when both are missing the message is the initialization one.
        // The error reaches the callback later, through the main handler, and not before this
        // method returns. Only null counts as missing, so an empty uuid passes this check.
        final boolean missingUuid = (uuid == null);
        final boolean missingBaseUrl = (baseUrl == null);
        final boolean missingAuth = (authorization == null);
        final boolean missingValue = missingUuid || missingBaseUrl || missingAuth;
        if (missingValue) {
            if (callback != null) {
                PushUtils.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        String errorMessage = "";

                        if (missingBaseUrl || missingAuth) {
                            errorMessage = "The push manager has not been properly initialized.";
                        } else if (missingUuid) {
                            errorMessage = "The device ID is not set.";
                        }

                        IOException exception = new IOException(errorMessage);
                        callback.onResult(null, exception);
                    }
                });
            }
        }

        return missingValue;
    }

    /**
     * Returns the dictionary representing the default location and additional parameters.
     *
     * @param tileName the 3RD LX tile name.
     */
    private JsonObject buildLocationParams(String tileName) {
        // The active flag is read when the parameters are built, so after setDeviceState the next
        // createDevice or updateDevice sends the new value.
        String activeFlag = activeFlag();

        JsonObject params = new JsonObject();
        params.addProperty("name", "Current Location");
        params.addProperty("carrierCode", "att");
        params.addProperty("activeFlag", activeFlag);
        params.addProperty("tileName", tileName);

        return params;
    }

    /**
     * Sets the device token and stores it in the preferences.
     *
     * @param newToken raw token that may or may not contain gt or lt characters
     */
    void setToken(String newToken) {
        // Null or empty input is ignored and leaves both the current token and the preference
        // unchanged. Angle brackets are removed, so "<ab12>" is stored as "ab12".
        if (!PushUtils.isEmpty(newToken)) {
            newToken = newToken.replace("<", "");
            newToken = newToken.replace(">", "");
            token = newToken;

            if (PushUtils.isNotEmpty(token)) {
                PreferenceHelper.putString(token, "PUSH_TOKEN");
            } else {
                PreferenceHelper.remove("PUSH_TOKEN");
            }

            PreferenceHelper.apply();
        }
    }

    /**
     * Gets the token.
     */
    String getToken() {
        return token;
    }

    /**
     * Sets the media station and stores it in the preferences.
     *
     * @param mediaStation a media station app identifier.
     */
    void setMediaStation(String mediaStation) {
        // An empty value removes the stored preference, but the field keeps the empty value.
        this.mediaStation = mediaStation;

        if (PushUtils.isNotEmpty(mediaStation)) {
            PreferenceHelper.putString(mediaStation, "PUSH_MEDIA_STATION");
        } else {
            PreferenceHelper.remove("PUSH_MEDIA_STATION");
        }

        PreferenceHelper.apply();
    }

    /**
     * Gets the media station identifier string.
     */
    String getMediaStation() {
        return mediaStation;
    }

    /**
     * Gets the unique ID of the server-side device, which represents this instance.
     */
    String getUuid() {
        return uuid;
    }

    /**
     * Sets the unique ID of the server-side device, which represents this instance, and stores it
     * in the preferences.
     *
     * @param uuid a string representation of a uuid. Typically generated by the server.
     */
    void setUuid(String uuid) {
        // An empty value removes the stored preference, but the field keeps the empty value, and
        // checkReady still treats it as set.
        this.uuid = uuid;

        if (PushUtils.isNotEmpty(uuid)) {
            PreferenceHelper.putString(uuid, "PUSH_UUID");
        } else {
            PreferenceHelper.remove("PUSH_UUID");
        }

        PreferenceHelper.apply();
    }

    /**
     * Sets whether all push notification are on (true) or off (false) and stores it in the
     * preferences.
     *
     * @param enable the enabled status of this device.
     */
    void setDeviceState(boolean enable) {
        // The value is persisted and read back by isDeviceEnabled, which controls the activeFlag
        // sent with device requests.
        PreferenceHelper.putBoolean(enable, "PUSH_DEVICE_STATE");
        PreferenceHelper.apply();
    }

    /**
     * Sets a location that should be used as the current location, as opposed to the last stored
     * tile.
     *
     * @param location a new location.
     */
    void setLocation(Location location) {
        // Passing null falls back to the last stored tile for later device requests.
        this.location = location;
    }

    /**
     * Gets the current tile name from the custom location, else the last stored tile, else 0,0.
     */
    private String currentTileName() {
        // A custom location set through setLocation takes precedence over the stored last tile.
        String tileName = PreferenceHelper.getString("PUSH_LAST_TILE");

        if (this.location != null) {
            tileName = LocationEncoder.encodeLocation(this.location);
        }

        // With neither a custom location nor a stored tile, the tile for coordinates 0,0 is sent.
        if (tileName == null) {
            tileName = LocationEncoder.encodeCoordinates(0.0, 0.0);
        }

        return tileName;
    }

    /**
     * Gets the current alert server token.
     */
    private String storedToken() {
        // Reads the preference rather than the token field, strips angle brackets and treats the
        // literal "invalid" as no token. For example, "<ab12>" becomes "ab12". createDevice and
        // updateDevice send this value, not getToken().
        String token = PreferenceHelper.getString("PUSH_TOKEN");
        if (token != null) {
            token = token.replace("<", "");
            token = token.replace(">", "");
            if (token.equals("invalid")) {
                token = null;
            }
        }
        return token;
    }

    /**
     * Get whether or not the device is enabled to receive ANY push notifications from the servers.
     */
    boolean isDeviceEnabled() {
        boolean enabled;

        // A missing preference counts as enabled, so a fresh install reports "y".
        if (PreferenceHelper.contains("PUSH_DEVICE_STATE")) {
            enabled = PreferenceHelper.getBoolean("PUSH_DEVICE_STATE");
        } else {
            // Turn on notifications by default, when the flag is not in the preferences.
            enabled = true;
        }

        return enabled;
    }

    /**
     * Gets 'y' if the device is enabled and 'n' if it isn't.
     */
    private String activeFlag() {
        return isDeviceEnabled() ? "y" : "n";
    }

    // BEGIN: REST API CALLS

    /**
     * Calls the server method to read a token for this device from the server.
     *
     * @param callback The callback to receive the json result of the read operation.
     */
    void readToken(final ResponseCallback callback) {
        // Without a token, the callback runs right away on the calling thread with a null result
        // and a null exception, and no request is made.
        if (token == null) {
            if (callback != null) {
                callback.onResult(null, null);
            }

            return;
        }

        // The token is URL-encoded because it is used as a path segment.
        final String encodedToken = PushUtils.urlEncode(token);
        final String pathSuffix = "/tokens";
        final String path = basePath.concat(pathSuffix);
        final String url = String.format("%s%s/%s", baseUrl, path, encodedToken);
        final Request request = buildRequest(HttpMethod.METHOD_GET, url, null);
        if (request == null) {
            checkReady(callback);
            return;
        }

        final ApiCallback apiCallback = new ApiCallback(true) {
            @Override
            public void onSuccess(Call call, Response response, byte[] body) {
                JsonObject jsonBody = JsonUtils.fromBytes(body);

                if (jsonBody != null) {
                    String uuid = JsonUtils.getString(jsonBody, "deviceID");
                    // The stored uuid changes only when the response carries a deviceID. Otherwise
                    // the existing one is kept.
                    if (uuid != null) {
                        setUuid(uuid);
                    }
                }

                if (callback != null) {
                    callback.onResult(jsonBody, null);
                }
            }

            @Override
            public void onFailure(Call call, Response response, IOException exception) {
                if (debug) {
                    Log.d(logTag, String.format("READ TOKEN ERROR: %s", exception.getLocalizedMessage()));
                }

                if (callback != null) {
                    callback.onResult(null, exception);
                }
            }
        };

        httpClient.newCall(request).enqueue(apiCallback);
    }

    /**
     * Calls the server method to register this device with the server.
     *
     * If it already has a uuid, this will update the device as if updateDevice() was called.
     *
     * @param callback The callback to receive the json result of the create operation.
     */
    void createDevice(final ResponseCallback callback) {
        // An existing uuid turns create into update, including update's duplicate checks.
        if (uuid != null) {
            // We are already registered
            updateDevice(callback);
            return;
        }

        final String tile = currentTileName();
        final String storedToken = storedToken();
        JsonObject params = buildLocationParams(tile);
        if (storedToken != null) {
            params.addProperty("token", storedToken);
        }

        // A non-null media station is sent as stationID even when it is empty, because
        // setMediaStation keeps an empty value in the field while removing the preference.
        if (mediaStation != null) {
            params.addProperty("stationID", mediaStation);
        }

        if (expirationTime != null) {
            params.addProperty("expirationTime", expirationTime);
        }

        final String pathSuffix = "/devices";
        final String path = basePath.concat(pathSuffix);
        final String url = String.format("%s%s", baseUrl, path);
        final Request request = buildRequest(HttpMethod.METHOD_POST, url, params);
        if (request == null) {
            checkReady(callback);
            return;
        }

        final ApiCallback apiCallback = new ApiCallback(true) {
            @Override
            public void onSuccess(Call call, Response response, byte[] body) {
                JsonObject jsonBody = JsonUtils.fromBytes(body);

                // The tile is saved as the last tile only when the body parses. With a custom
                // location set, its encoded tile is what gets saved.
                if (jsonBody != null) {
                    String uuid = JsonUtils.getString(jsonBody, "id");
                    // Unlike readToken, the uuid is replaced with whatever is read for "id", even
                    // when the response lacks that key.
                    setUuid(uuid);

                    // Mark the successfully sent tile
                    PreferenceHelper.putString(tile, "PUSH_LAST_TILE");
                    PreferenceHelper.apply();
                }

                if (callback != null) {
                    callback.onResult(jsonBody, null);
                }
            }

            @Override
            public void onFailure(Call call, Response response, IOException exception) {
                if (debug) {
                    Log.d(logTag, String.format("CREATE DEVICE ERROR: %s", exception.getLocalizedMessage()));
                }

                if (callback != null) {
                    callback.onResult(null, exception);
                }
            }
        };

        httpClient.newCall(request).enqueue(apiCallback);
    }

    /**
     * Calls the server migrate method to transfer a device from another app.
     * A "Gone" response is reported as an empty result without an error.
     *
     * @param migrationKey the version to migrate the device from.
     * @param callback the callback to receive the eventual result.
     */
    void migrateDevice(String migrationKey, final ResponseCallback callback) {
        if (checkReady(callback)) { return; }

        final String encodedUuid = getEncodedUuid();
        final String pathSuffix = "/devices";
        final String path = basePath.concat(pathSuffix);
        // migrationKey is placed into the query string as given, without encoding.
        final String url = String.format("%s%s/%s/migrate?from_version=%s",
            baseUrl, path, encodedUuid, migrationKey);
        final Request request = buildRequest(HttpMethod.METHOD_PUT, url, null);

        final ApiCallback apiCallback = new ApiCallback(true) {
            @Override
            public void onSuccess(Call call, Response response, byte[] body) {
                JsonObject jsonBody = JsonUtils.fromBytes(body);

                if (callback != null) {
                    callback.onResult(jsonBody, null);
                }
            }

            @Override
            public void onFailure(Call call, Response response, IOException exception) {
                if (debug) {
                    Log.d(logTag, String.format("MIGRATE DEVICE ERROR: %s", exception.getLocalizedMessage()));
                }

                if (callback == null) {
                    return;
                }

                // A 410 response is reported as an empty object with no exception, so callers can
                // tell it apart from a real failure.
                if (null != response && response.code() == 410) {
                    // the backend could not find an old migration target
                    callback.onResult(new JsonObject(), null);
                } else {
                    callback.onResult(null, exception);
                }
            }
        };

        httpClient.newCall(request).enqueue(apiCallback);
    }

    /**
     * Update the stored device with any new parameters.
     *
     * @param callback the callback to receive the eventual result.
     */
    void updateDevice(final ResponseCallback callback) {
        if (checkReady(callback)) {
            return;
        }

        final String tile = currentTileName();
        final String storedToken = storedToken();
        // The whole parameter set is built before the duplicate checks, because they compare this
        // object as a whole.
        JsonObject params = buildLocationParams(tile);

        if (storedToken != null) {
            params.addProperty("token", storedToken);
        }

        if (mediaStation != null) {
            params.addProperty("stationID", mediaStation);
        }

        if (expirationTime != null) {
            params.addProperty("expirationTime", expirationTime);
        }

        // Do not send if we sent this dictionary before
        if(params.equals(inFlightParams)) {
            if(debug) {
                Log.d(logTag, "This dictionary is already in flight.");
            }
            if(callback != null) {
                callback.onResult(null, null);
            }
            return;
        }
        // Parameters equal to the last successful update are also skipped. The comparison covers
        // every key, so a change in activeFlag, token, stationID, expirationTime or tile sends the
        // update again.
        if(params.equals(lastSentParams)) {
            if(debug) {
                Log.d(logTag, String.format("This dictionary already successfully sent."));
            }
            if(callback != null) {
                callback.onResult(null, null);
            }
            return;
        }

        final String pathSuffix = "/devices";
        final String path = basePath.concat(pathSuffix);
        final String uuid = getEncodedUuid();
        final String url = String.format("%s%s/%s", baseUrl, path, uuid);
        final Request request = buildRequest(HttpMethod.METHOD_PUT, url, params);

        final ApiCallback apiCallback = new ApiCallback(true) {
            @Override
            public void onSuccess(Call call, Response response, byte[] body) {
                // Only a success records the sent parameters. After a failure lastSentParams keeps
                // its older value, so the same parameters will be sent again on the next call.
                lastSentParams = JsonUtils.copyJsonObject(params);
                inFlightParams = null;

                JsonObject jsonBody = JsonUtils.fromBytes(body);

                if (jsonBody != null) {
                    // Mark the successfully updated tile
                    PreferenceHelper.putString(tile, "PUSH_LAST_TILE");
                    PreferenceHelper.apply();
                }

                if (callback != null) {
                    callback.onResult(jsonBody, null);
                }
            }

            @Override
            public void onFailure(Call call, Response response, IOException exception) {
                if (debug) {
                    Log.d(logTag, String.format("UPDATE DEVICE ERROR: %s", exception.getLocalizedMessage()));
                }

                // Clearing the in-flight marker on failure as well as on success keeps a failed
                // request from blocking later identical updates.
                inFlightParams = null;

                if (callback != null) {
                    callback.onResult(null, exception);
                }
            }
        };

        // Remember the parameters until the request completes
        inFlightParams = params;
        // The marker is set before enqueueing, so a second call made before this one completes
        // finds it and returns early.
        httpClient.newCall(request).enqueue(apiCallback);
    }

    /**
     * Creates or updates a location that this device is monitoring for alerts and filter sets.
     *
     * @param location the location parameters to send.
     * @param callback the callback to receive the eventual result.
     */
    void createLocation(JsonObject location, final ResponseCallback callback) {
        if (checkReady(callback)) { return; }

        JsonObject params = JsonUtils.copyJsonObject(location);

        // These two keys override any keys with the same names in the supplied location.
        params.addProperty("authFlag", "y");
        params.addProperty("appID", this.appId);

        final String encodedUuid = getEncodedUuid();
        final String pathSuffix = "/devices";
        final String path = basePath.concat(pathSuffix);
        final String url = String.format(
            "%s%s/%s/locations", baseUrl, path, encodedUuid);
        final Request request = buildRequest(HttpMethod.METHOD_POST, url, params);

        final ApiCallback apiCallback = new ApiCallback(true) {
            @Override
            public void onSuccess(Call call, Response response, byte[] body) {
                JsonObject jsonBody = JsonUtils.fromBytes(body);

                if (jsonBody != null) {
                    if(debug) {
                        Log.d(logTag, String.format("Created id: %s",
                                JsonUtils.getString(jsonBody, "id")));
                    }
                }
                if (callback != null) {
                    callback.onResult(jsonBody, null);
                }
            }

            @Override
            public void onFailure(Call call, Response response, IOException exception) {
                if (debug) {
                    Log.d(logTag, String.format("CREATE LOCATION ERROR: %s", exception.getLocalizedMessage()));
                }

                if (callback != null) {
                    callback.onResult(null, exception);
                }
            }
        };

        httpClient.newCall(request).enqueue(apiCallback);
    }

    /**
     * Reads the locations for which this device is receiving alerts.
     *
     * @param callback The callback to receive the data result.
     */
    void readLocations(final ResponseCallback callback) {
        // When appId is null this returns without calling the callback at all. checkReady is not
        // evaluated, so no error is posted.
        if (appId == null || checkReady(callback)) { return; }

        final String encodedUuid = getEncodedUuid();
        final String pathSuffix = "/devices";
        final String path = basePath.concat(pathSuffix);
        final String url = String.format(
            "%s%s/%s/locations", baseUrl, path, encodedUuid);
        final Request request = buildRequest(HttpMethod.METHOD_GET, url, null);

        final ApiCallback apiCallback = new ApiCallback(true) {

            @Override
            public void onSuccess(Call call, Response response, byte[] body) {
                if(debug) {
                    Log.d(logTag, String.format("readLocations success"));
                }
                JsonObject jsonBody = JsonUtils.fromBytes(body);
                if (callback != null) {
                    callback.onResult(jsonBody, null);
                }
            }

            @Override
            public void onFailure(Call call, Response response, IOException exception) {
                if(debug) {
                    Log.d(logTag, String.format("readLocations error: %s", exception.getLocalizedMessage()));
                }
                if (callback != null) {
                    callback.onResult(null, exception);
                }
            }
        };
        httpClient.newCall(request).enqueue(apiCallback);
        // The log line is written after enqueueing, so the response callback may already have run.
        if(debug) {
            Log.d(logTag, String.format("readLocations request: %s", url));
        }
    }

    /**
     * Deletes a location from this device.
     *
     * @param locationId the locationId to be updated.
     * @param callback the callback to receive the eventual result.
     */
    void deleteLocation(String locationId, final ResponseCallback callback) {
        // A null locationId returns silently, without a callback and before the readiness check.
        if (locationId == null) { return; }
        if (checkReady(callback)) { return; }

        // The location id is URL-encoded because it becomes a path segment.
        final String encodedLocationId = PushUtils.urlEncode(locationId);
        final String encodedUuid = getEncodedUuid();
        final String pathSuffix = "/devices";
        final String path = basePath.concat(pathSuffix);
        final String url = String.format(
            "%s%s/%s/locations/%s", baseUrl, path, encodedUuid, encodedLocationId);
        final Request request = buildRequest(HttpMethod.METHOD_DELETE, url, null);

        final ApiCallback apiCallback = new ApiCallback(true) {
            @Override
            public void onSuccess(Call call, Response response, byte[] body) {
                JsonObject jsonBody = JsonUtils.fromBytes(body);

                if (callback != null) {
                    callback.onResult(jsonBody, null);
                }
            }

            @Override
            public void onFailure(Call call, Response response, IOException exception) {
                if (debug) {
                    Log.d(logTag, String.format("DELETE LOCATION ERROR: %s", exception.getLocalizedMessage()));
                }

                if (callback != null) {
                    callback.onResult(null, exception);
                }
            }
        };
        httpClient.newCall(request).enqueue(apiCallback);
    }

    /**
     * Enables the device to receive lightning alerts with HTTP PUT method.
     *
     * @param radius the radius of the device as an integer.
     * @param allClearTimeout the allClearTimeout value in minutes.
     * @param callback the callback to receive the eventual result.
     */
    void enableLightningAlerts(Integer radius, Integer allClearTimeout, final ResponseCallback callback) {
        if (checkReady(callback)) { return; }

        // Missing values default to 13 and 30, and all values are sent as strings; for example, a
        // radius of 5 is sent as "5".
        String radiusString = radius != null ? String.valueOf(radius) : "13";
        String allClearTimeoutString = allClearTimeout != null ? String.valueOf(allClearTimeout) : "30";

        JsonObject params = new JsonObject();
        params.addProperty("radius", radiusString);
        params.addProperty("allClearTimeout", allClearTimeoutString);

        final String encodedUuid = getEncodedUuid();
        final String pathSuffix = "/devices";
        final String path = basePath.concat(pathSuffix);
        final String url = String.format(
                "%s%s/%s/lightning_alerts", baseUrl, path, encodedUuid);
        final Request request = buildRequest(HttpMethod.METHOD_PUT, url, params);

        if(debug) {
            Log.d(logTag, String.format("PUT: %s", url));
        }

        final ApiCallback apiCallback = new ApiCallback(true) {
            @Override
            public void onSuccess(Call call, Response response, byte[] body) {
                if(debug) {
                    Log.d(logTag, String.format("ENABLE LIGHTNING ALERTS OK: %d", response.code()));
                }
                JsonObject jsonBody = JsonUtils.fromBytes(body);
                if (callback != null) {
                    callback.onResult(jsonBody, null);
                }
            }

            @Override
            public void onFailure(Call call, Response response, IOException exception) {
                if(debug) {
                    Log.d(logTag, String.format("ENABLE LIGHTNING ALERTS WITH RADIUS ERROR: %s", exception.getLocalizedMessage()));
                }
                if (callback != null) {
                    // A 409 response is reported as an empty object with no exception.
                    if(null != response && response.code() == 409) {
                        // A 409 conflict is reported as an empty result.
                        callback.onResult(new JsonObject(), null);
                    } else {
                        callback.onResult(null, exception);
                    }
                }
            }
        };
        httpClient.newCall(request).enqueue(apiCallback);
    }

    /**
     * Disables lightning alerts that are already enabled using HTTP DELETE method.
     *
     * @param callback the callback to receive the eventual result.
     */
    void disableLightningAlerts(final ResponseCallback callback) {
        if (checkReady(callback)) { return; }

        final String encodedUuid = getEncodedUuid();
        final String pathSuffix = "/devices";
        final String path = basePath.concat(pathSuffix);
        final String url = String.format(
                "%s%s/%s/lightning_alerts", baseUrl, path, encodedUuid);
        // This DELETE is sent without a body, because params are null.
        final Request request = buildRequest(HttpMethod.METHOD_DELETE, url, null);

        if(debug) {
            Log.d(logTag, String.format("DELETE: %s", url));
        }

        final ApiCallback apiCallback = new ApiCallback(true) {

            @Override
            public void onSuccess(Call call, Response response, byte[] body) {
                if(debug) {
                    Log.d(logTag, String.format("UPDATE LIGHTNING ALERTS WITH RADIUS OK: %d", response.code()));
                }
                JsonObject jsonBody = JsonUtils.fromBytes(body);
                if (callback != null) {
                    callback.onResult(jsonBody, null);
                }
            }

            @Override
            public void onFailure(Call call, Response response, IOException exception) {
                if(debug) {
                    Log.d(logTag, String.format("UPDATE LIGHTNING ALERTS WITH RADIUS ERROR: %s", exception.getLocalizedMessage()));
                }
                if (callback != null) {
                    callback.onResult(null, exception);
                }
            }
        };
        httpClient.newCall(request).enqueue(apiCallback);
    }

    /**
     * Reads the existing status of lightning alerts for a device.
     *
     * @param callback the callback to receive the eventual result.
     */
    void readLightningAlerts(final ResponseCallback callback) {
        if (checkReady(callback)) { return; }

        final String encodedUuid = getEncodedUuid();
        final String pathSuffix = "/devices";
        final String path = basePath.concat(pathSuffix);
        final String url = String.format(
                "%s%s/%s/lightning_alerts", baseUrl, path, encodedUuid);

        final Request request = buildRequest(HttpMethod.METHOD_GET, url, null);
        if(debug) {
            Log.d(logTag, String.format("GET: %s", url));
        }

        final ApiCallback apiCallback = new ApiCallback(true) {
            @Override
            public void onSuccess(Call call, Response response, byte[] body) {
                if(debug) {
                    Log.d(logTag, String.format("READ LIGHTNING ALERTS OK: %d", response.code()));
                }
                JsonObject jsonBody = JsonUtils.fromBytes(body);
                if (callback != null) {
                    callback.onResult(jsonBody, null);
                }

            }

            @Override
            public void onFailure(Call call, Response response, IOException exception) {
                if(debug) {
                    Log.d(logTag, String.format("READ LIGHTNING ALERTS ERROR: %s", exception.getLocalizedMessage()));
                }
                if (callback != null) {
                        callback.onResult(null, exception);
                }
            }
        };
        httpClient.newCall(request).enqueue(apiCallback);
    }

    /**
     * Reads the existing status of lightning alerts for a device without logging a successful
     * response.
     *
     * @param callback the callback to receive the eventual result.
     */
    void readLightningAlertsSilently(final ResponseCallback callback){
        // Same request as readLightningAlerts, except no log line is written on success.
        if (checkReady(callback)) { return; }

        final String encodedUuid = getEncodedUuid();
        final String pathSuffix = "/devices";
        final String path = basePath.concat(pathSuffix);
        final String url = String.format(
                "%s%s/%s/lightning_alerts", baseUrl, path, encodedUuid);
        final Request request = buildRequest(HttpMethod.METHOD_GET, url, null);
        if(debug){
            Log.d(logTag, String.format("GET: %s", url));
        }

        final ApiCallback apiCallback = new ApiCallback(true) {
            @Override
            public void onSuccess(Call call, Response response, byte[] body) {
                JsonObject jsonBody = JsonUtils.fromBytes(body);
                if (callback != null) {
                    callback.onResult(jsonBody, null);
                }

            }

            @Override
            public void onFailure(Call call, Response response, IOException exception) {
                if(debug) {
                    Log.d(logTag, String.format("READ LIGHTNING ALERTS ERROR: %s", exception.getLocalizedMessage()));
                }
                if (callback != null) {
                    callback.onResult(null, exception);
                }
            }
        };
        httpClient.newCall(request).enqueue(apiCallback);
    }

    /**
     * Gets a list of custom events of an owner for this device.
     *
     * @param owner the owner of the custom events.
     * @param callback the callback to receive the eventual result.
     */
    void readCustomEvents(String owner, final ResponseCallback callback) {
        if (checkReady(callback)) { return; }

        final String encodedUuid = getEncodedUuid();
        final String pathSuffix = "/devices";
        final String path = basePath.concat(pathSuffix);
        // owner is inserted into the path as given; only the uuid is encoded here.
        final String url = String.format("%s%s/%s/custom_events/%s",
            baseUrl, path, encodedUuid, owner);
        final Request request = buildRequest(HttpMethod.METHOD_GET, url, null);

        if(debug){
            Log.d(logTag, String.format("GET: %s", url));
        }

        final ApiCallback apiCallback = new ApiCallback(true) {
            @Override
            public void onSuccess(Call call, Response response, byte[] body) {
                JsonObject jsonBody = JsonUtils.fromBytes(body);
                if (callback != null) {
                    callback.onResult(jsonBody, null);
                }
            }

            @Override
            public void onFailure(Call call, Response response, IOException exception) {
                if(debug) {
                    Log.d(logTag, String.format("READ CUSTOM EVENTS FOR OWNER ERROR: %s", exception.getLocalizedMessage()));
                }
                if (callback != null) {
                    callback.onResult(null, exception);
                }
            }
        };
        httpClient.newCall(request).enqueue(apiCallback);
    }

    /**
     * Reads all events that are active for this device.
     *
     * @param fields optional list of fields to include in the response.
     * @param callback the callback to receive the eventual result.
     */
    void readActiveEvents(String[] fields, final ResponseCallback callback){
        if (checkReady(callback)) { return; }

        final String encodedUuid = getEncodedUuid();
        final String pathSuffix = "/devices";
        final String path = basePath.concat(pathSuffix);
        final String url = String.format(
            "%s%s/%s/active_events", baseUrl, path, encodedUuid);
        JsonObject params = null;

        // Fields are joined with commas, so {"title","severity"} is sent as the query value
        // title,severity. A null or empty array sends no fields parameter.
        if (fields != null && fields.length > 0) {
            String joined = PushUtils.join(fields, ",");
            params = new JsonObject();
            params.addProperty("fields", joined);
        }

        final Request request = buildRequest(HttpMethod.METHOD_GET, url, params);

        if(debug) {
            Log.d(logTag, String.format("GET: %s", url));
        }

        final ApiCallback apiCallback = new ApiCallback(true) {
            @Override
            public void onSuccess(Call call, Response response, byte[] body) {
                JsonObject jsonBody = JsonUtils.fromBytes(body);
                if (callback != null) {
                    callback.onResult(jsonBody, null);
                }
            }

            @Override
            public void onFailure(Call call, Response response, IOException exception) {
                if(debug) {
                    Log.d(logTag, String.format("READ ACTIVE EVENTS ERROR: %s", exception.getLocalizedMessage()));
                }
                if (callback == null) {
                    return;
                }
                // A 404 response is reported as an empty object with no exception.
                if (null != response && response.code() == 404) {
                    // No active events is not an error
                    callback.onResult(new JsonObject(), null);
                } else {
                    // Failure in all other instances
                    callback.onResult(null, exception);
                }
            }
        };
        httpClient.newCall(request).enqueue(apiCallback);
    }

    /**
     * Reads all events for a particular location as a 3rd LX alert.
     *
     * @param event the type of event to use when searching for alerts.
     * @param walrusLocation the location to check for events.
     * @param fields optional list of fields to include in the response.
     * @param callback the callback to receive the eventual result.
     */
    void readActiveEventsForLocation(String event, String walrusLocation, String[] fields, final ResponseCallback callback) {
        if (checkReady(callback)) { return; }

        final String encodedUuid = getEncodedUuid();
        final String pathSuffix = "/devices";
        final String path = basePath.concat(pathSuffix);
        // walrusLocation and event are inserted into the path as given; only the uuid is encoded
        // here.
        final String url = String.format("%s%s/%s/alertable_locations/%s/active_events/%s",
            baseUrl, path, encodedUuid, walrusLocation, event);
        JsonObject params = null;
        if (fields != null && fields.length > 0) {
            String joined = PushUtils.join(fields, ",");
            params = new JsonObject();
            params.addProperty("fields", joined);
        }

        final Request request = buildRequest(HttpMethod.METHOD_GET, url, params);

        if(debug) {
            Log.d(logTag, String.format("GET: %s", url));
        }

        final ApiCallback apiCallback = new ApiCallback(true) {
            @Override
            public void onSuccess(Call call, Response response, byte[] body) {
                JsonObject jsonBody = JsonUtils.fromBytes(body);
                if (callback != null) {
                    callback.onResult(jsonBody, null);
                }
            }

            @Override
            public void onFailure(Call call, Response response, IOException exception) {
                if(debug) {
                    Log.d(logTag, String.format("READ ACTIVE EVENTS ERROR: %s", exception.getLocalizedMessage()));
                }
                if (callback == null) {
                    return;
                }
                // As in readActiveEvents, a 404 here is reported as an empty object with no
                // exception.
                if (null != response && response.code() == 404) {
                    // No active events is not an error
                    callback.onResult(new JsonObject(), null);
                } else {
                    // Failure in all other instances
                    callback.onResult(null, exception);
                }
            }
        };

        httpClient.newCall(request).enqueue(apiCallback);
    }

    /**
     * Gets a list of the event types that affect this device.
     *
     * @param callback the callback to receive the eventual result.
     */
    void readTypes(final ResponseCallback callback) {
        if (checkReady(callback)) { return; }

        final String encodedUuid = getEncodedUuid();
        final String pathSuffix = "/devices";
        final String path = basePath.concat(pathSuffix);
        final String url = String.format("%s%s/%s/types", baseUrl, path, encodedUuid);
        final Request request = buildRequest(HttpMethod.METHOD_GET, url, null);

        final ApiCallback apiCallback = new ApiCallback(true) {
            @Override
            public void onSuccess(Call call, Response response, byte[] body) {
                JsonObject jsonBody = JsonUtils.fromBytes(body);
                if (callback != null) {
                    callback.onResult(jsonBody, null);
                }
            }

            @Override
            public void onFailure(Call call, Response response, IOException exception) {
                if(debug) {
                    Log.d(logTag, String.format("READ TYPES ERROR: %s", exception.getLocalizedMessage()));
                }
                if (callback != null) {
                    callback.onResult(null, exception);
                }
            }
        };

        httpClient.newCall(request).enqueue(apiCallback);
    }

    /**
     * Updates the list of event types for which the server should send out push notifications.
     *
     * @param eventTypes A list of string types to send to the server.
     * @param callback the callback to receive the eventual result.
     */
    void updateTypes(JsonArray eventTypes, final ResponseCallback callback) {
        if (checkReady(callback)) { return; }

        ArrayList<String> typesList = JsonUtils.toStringList(eventTypes);
        ArrayList<String> upperArray = new ArrayList<String>();
        // Types are upper-cased with the default locale, and the HashSet then drops duplicates, so
        // order is not kept. For example, ["wind","Wind","hail"] is sent as WIND and HAIL in any
        // order.
        for(String type : typesList) {
            upperArray.add(type.toUpperCase());
        }

        JsonArray jsonTypes = JsonUtils.toJsonArray(new ArrayList<String>(new HashSet<String>(upperArray)));
        JsonObject jsonParams = new JsonObject();
        jsonParams.add("eventTypes", jsonTypes);

        final String encodedUuid = getEncodedUuid();
        final String pathSuffix = "/devices";
        final String path = basePath.concat(pathSuffix);
        final String url = String.format(
            "%s%s/%s/types", baseUrl, path, encodedUuid);

        final Request request = buildRequest(HttpMethod.METHOD_PUT, url, jsonParams);

        final ApiCallback apiCallback = new ApiCallback(true) {
            @Override
            public void onSuccess(Call call, Response response, byte[] body) {
                JsonObject jsonBody = JsonUtils.fromBytes(body);
                if (callback != null) {
                    callback.onResult(jsonBody, null);
                }
            }

            @Override
            public void onFailure(Call call, Response response, IOException exception) {
                if(debug) {
                    Log.d(logTag, String.format("UPDATE TYPES ERROR: %s", exception.getLocalizedMessage()));
                }
                if (callback != null) {
                    callback.onResult(null, exception);
                }
            }
        };

        httpClient.newCall(request).enqueue(apiCallback);
    }

    /**
     * Updates an event type for which the server should send out push notifications.
     *
     * @param type the type to send to the server.
     * @param callback the callback to receive an acknowledgement of the update.
     */
    void updateType(String type, final ResponseCallback callback) {
        if (checkReady(callback)) { return; }

        final String encodedUuid = getEncodedUuid();
        final String pathSuffix = "/devices";
        final String path = basePath.concat(pathSuffix);
        final String url =
            String.format("%s%s/%s/types/%s", baseUrl, path, encodedUuid, type.toUpperCase());
        final Request request = buildRequest(HttpMethod.METHOD_PUT, url, null);

        final ApiCallback apiCallback = new ApiCallback(true) {
            @Override
            public void onSuccess(Call call, Response response, byte[] body) {
                JsonObject jsonBody = JsonUtils.fromBytes(body);
                if (callback != null) {
                    callback.onResult(jsonBody, null);
                }
            }

            @Override
            public void onFailure(Call call, Response response, IOException exception) {
                if(debug) {
                    Log.d(logTag, String.format("UPDATE TYPE ERROR: %s", exception.getLocalizedMessage()));
                }
                if (callback != null) {
                    callback.onResult(null, exception);
                }
            }
        };

        httpClient.newCall(request).enqueue(apiCallback);
    }

    /**
     * Combines with an existing list of event types for which the server should send out push
     * notifications.
     *
     * @param eventTypes the list of string types to send to the server.
     * @param callback the callback to receive an acknowledgement of the update.
     */
    void patchTypes(final JsonArray eventTypes, final ResponseCallback callback) {
        if (checkReady(callback)) { return; }

        ArrayList<String> typesList = JsonUtils.toStringList(eventTypes);
        ArrayList<String> upperArray = new ArrayList<String>();
        // Same normalization as updateTypes: upper-case first, then remove duplicates.
        for(String type : typesList) {
            upperArray.add(type.toUpperCase());
        }

        JsonArray jsonTypes = JsonUtils.toJsonArray(new ArrayList<String>(new HashSet<String>(upperArray)));
        JsonObject jsonParams = new JsonObject();
        jsonParams.add("eventTypes", jsonTypes);

        final String encodedUuid = getEncodedUuid();
        final String pathSuffix = "/devices";
        final String path = basePath.concat(pathSuffix);
        final String url = String.format("%s%s/%s/types", baseUrl, path, encodedUuid);
        // PATCH sends only the given types, which the endpoint combines with the existing list,
        // while updateTypes sends the full list with PUT.
        final Request request = buildRequest(HttpMethod.METHOD_PATCH, url, jsonParams);

        final ApiCallback apiCallback = new ApiCallback(true) {
            @Override
            public void onSuccess(Call call, Response response, byte[] body) {
                JsonObject jsonBody = JsonUtils.fromBytes(body);
                if (callback != null) {
                    callback.onResult(jsonBody, null);
                }
            }

            @Override
            public void onFailure(Call call, Response response, IOException exception) {
                if(debug) {
                    Log.d(logTag, String.format("UPDATE TYPES ERROR: %s", exception.getLocalizedMessage()));
                }
                if (callback != null) {
                    callback.onResult(null, exception);
                }
            }
        };

        httpClient.newCall(request).enqueue(apiCallback);
    }

    /**
     * Deletes an individual type for which this device does not want push notifications.
     *
     * @param type the type to send to the server.
     * @param callback the callback to receive an acknowledgement of the update.
     */
    void deleteType(final String type, final ResponseCallback callback) {
        if (checkReady(callback)) { return; }

        final String encodedUuid = getEncodedUuid();
        final String pathSuffix = "/devices";
        final String path = basePath.concat(pathSuffix);
        // type must be non-null. It is upper-cased and placed in the path without encoding.
        final String url =
                String.format("%s%s/%s/types/%s", baseUrl, path, encodedUuid, type.toUpperCase());
        final Request request = buildRequest(HttpMethod.METHOD_DELETE, url, null);

        final ApiCallback apiCallback = new ApiCallback(true) {
            @Override
            public void onSuccess(Call call, Response response, byte[] body) {
                JsonObject jsonBody = JsonUtils.fromBytes(body);
                if (callback != null) {
                    callback.onResult(jsonBody, null);
                }
            }

            @Override
            public void onFailure(Call call, Response response, IOException exception) {
                if(debug) {
                    Log.d(logTag, String.format("UPDATE TYPE ERROR: %s", exception.getLocalizedMessage()));
                }
                if (callback != null) {
                    callback.onResult(null, exception);
                }
            }
        };
        httpClient.newCall(request).enqueue(apiCallback);
    }

    /**
     * Deletes a list of types for which this device does not want push notifications.
     *
     * @param eventTypes list of string types to convert to JSON and send to the server.
     * @param callback the callback to receive an acknowledgement of the update.
     */
    void deleteTypes(final JsonArray eventTypes, final ResponseCallback callback) {
        if (checkReady(callback)) { return; }

        ArrayList<String> typesList = JsonUtils.toStringList(eventTypes);

        ArrayList<String> upperArray = new ArrayList<String>();
        // Same normalization as updateTypes: upper-case first, then remove duplicates.
        for(String type : typesList) {
            upperArray.add(type.toUpperCase());
        }

        JsonArray jsonTypes = JsonUtils.toJsonArray(new ArrayList<String>(new HashSet<String>(upperArray)));
        JsonObject jsonParams = new JsonObject();
        jsonParams.add("eventTypes", jsonTypes);

        final String encodedUuid = getEncodedUuid();
        final String pathSuffix = "/devices";
        final String path = basePath.concat(pathSuffix);
        final String url = String.format("%s%s/%s/types", baseUrl, path, encodedUuid);
        // This DELETE carries the type list in its body, unlike deleteType, which names the type
        // in the URL.
        final Request request = buildRequest(HttpMethod.METHOD_DELETE, url, jsonParams);

        final ApiCallback apiCallback = new ApiCallback(true) {
            @Override
            public void onSuccess(Call call, Response response, byte[] body) {
                JsonObject jsonBody = JsonUtils.fromBytes(body);
                if (callback != null) {
                    callback.onResult(jsonBody, null);
                }
            }

            @Override
            public void onFailure(Call call, Response response, IOException exception) {
                if(debug) {
                    Log.d(logTag, String.format("UPDATE TYPES ERROR: %s", exception.getLocalizedMessage()));
                }
                if (callback != null) {
                    callback.onResult(null, exception);
                }
            }
        };
        httpClient.newCall(request).enqueue(apiCallback);
    }

    // END: REST API CALLS

    /**
     * Helper for encoding the uuid that is used in multiple places.
     */
    String getEncodedUuid() {
        // The uuid is URL-encoded because it is used as a path segment in every device URL.
        return PushUtils.urlEncode(uuid);
    }
}
