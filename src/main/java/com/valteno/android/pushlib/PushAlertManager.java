/*
 * Coordinates push-alert registration, station and location settings, and alert feeds, mostly by
 * forwarding to a shared PushManager and relaying each outcome to a caller's ResultCallback. init
 * must run first: it keeps the Context weakly, sets the retry delays, prepares PreferenceHelper
 * and fetches the PushManager, and most methods do nothing until that client exists.
 * syncRegistration decides whether to recover a device ID, register anew or migrate the stored API
 * version, and failed attempts are rescheduled on the main handler with a delay that doubles each
 * time. Preferences hold the device ID and API version across runs, and a one-permit semaphore is
 * shared by sendApiVersion and registerStation. The alert feed methods build URLs themselves and
 * enqueue OkHttp calls on the client's HTTP client.
 */
package com.valteno.android.pushlib;

import com.valteno.android.utils.JsonUtils;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Semaphore;

import com.valteno.android.networking.ApiCallback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Only one instance exists, reached through getInstance; the constructor is private.
 */
public final class PushAlertManager {

    /*
     * Interfaces
     */

    public interface ResultCallback {
        /**
         * A non-null e marks failure; responseBody may still be set alongside an error
         * (addLocation's quota case passes the server body with its own IOException), and
         * fetchAlertList can deliver a null body with a null error when parsing fails.
         */
        void onResult(JsonObject responseBody, IOException e);
    }

    /**
     * Supplies the data uploaded once registration succeeds and receives the register and migrate
     * notifications.
     */
    public interface PushListener {
        /**
         * Read after a successful registerDevice, and by registerStation as a fallback when the
         * server reports no event types; a null here makes registerDevice skip both the type and
         * the location upload.
         */
        JsonArray getAlertTypes();
        /**
         * Each element is expected to be an object with "name" and either "tileName" or
         * "latitude"/"longitude"; registerDevice encodes a tile name from the coordinates when
         * "tileName" is absent.
         */
        JsonArray getLocations();
        void onRegistered();
        void onMigrated();
    }

    /*
     * Static
     */

    private static PushAlertManager instance;

    /*
     * Members
     */

    private WeakReference<Context> contextRef;

    /**
     * Stays null until init runs, and most public methods test it before doing anything, so their
     * callbacks are never called before init.
     */
    private PushManager client;
    /**
     * If still null when registration finishes, registerDevice treats the attempt as failed and
     * schedules a retry instead of uploading types and locations.
     */
    private PushListener listener;
    /**
     * Milliseconds passed to postDelayed for the next registerDevice retry; it starts at 30 ×
     * PushUtils.DEFAULT_TIMEOUT_MS in init, is doubled after every failed attempt with no upper
     * bound, and is only reset by calling init again.
     */
    private int registerRetryDelay;
    /**
     * Retry delay for sendApiVersion, starting at the same value as registerRetryDelay and doubled
     * after each failed migration.
     */
    private int apiVersionRetryDelay;
    /**
     * Single permit: registerStation holds it while it dispatches its requests, and sendApiVersion
     * acquires it after starting a migration whose callback releases it.
     */
    private final Semaphore semaphore = new Semaphore(1);
    /**
     * Cached so setStaging can reapply the authorization after switching environments.
     */
    private String deviceToken;
    /**
     * Chooses the staging or production base in stationActiveUrl and allActiveUrl, and is passed
     * to the client by setStaging.
     */
    private boolean useStaging;

    /*
     * Methods
     */

    private PushAlertManager() { }

    private String stationActiveUrl(String stationId) {
        String urlFormat;
        String baseUrl = "https://push-api.example/v1/";
        String stagingUrl = "http://push-api-staging.example/v1/";

        Context ctx = contextRef.get();
        // When the weak reference has been cleared the station path is used; contextRef itself is
        // null until init, so init must come first.
        boolean alertFmOverride = ctx != null && ctx.getPackageName().endsWith("alertfm");

        if (alertFmOverride) {
            if (this.useStaging) {
                urlFormat = stagingUrl.concat("alerts/alertfm/%s/active");
            } else {
                urlFormat = baseUrl.concat("alerts/alertfm/%s/active");
            }

        } else {
            if (this.useStaging) {
                urlFormat = stagingUrl.concat("alerts/stations/%s/active");
            } else {
                urlFormat = baseUrl.concat("alerts/stations/%s/active");
            }
        }

        // String.format writes a null stationId as the text "null", so callers check for null
        // first.
        return String.format(urlFormat, stationId);
    }

    private String allActiveUrl(String stationId) {
        String urlFormat;
        String baseUrl = "https://push-api.example/v1/";
        String stagingUrl = "http://push-api-staging.example/v1/";

        Context ctx = contextRef.get();
        boolean alertFmOverride = ctx != null && ctx.getPackageName().endsWith("alertfm");

        if (alertFmOverride) {
            if (this.useStaging) {
                urlFormat = stagingUrl.concat("alerts/alertfm/all/active/%s");
            } else {
                urlFormat = baseUrl.concat("alerts/alertfm/all/active/%s");
            }

        } else {
            if (this.useStaging) {
                urlFormat = stagingUrl.concat("alerts/stations/all/active/%s");
            } else {
                urlFormat = baseUrl.concat("alerts/stations/all/active/%s");
            }
        }

        return String.format(urlFormat, stationId);
    }

    /**
     * Creates the instance on first use; synchronized so two threads calling at once get the same
     * object.
     */
    public static synchronized PushAlertManager getInstance() {
        if (PushAlertManager.instance == null) {
            PushAlertManager.instance = new PushAlertManager();
        }

        return PushAlertManager.instance;
    }

    /**
     * Must be called before other methods; calling it again replaces the context and resets both
     * retry delays to their starting value.
     */
    public void init(Context context) {
        this.contextRef = new WeakReference<>(context);
        // For example, if DEFAULT_TIMEOUT_MS were 1000 the first retry would wait 30000 ms, then
        // 60000, then 120000.
        this.registerRetryDelay = 30 * PushUtils.DEFAULT_TIMEOUT_MS;
        this.apiVersionRetryDelay = this.registerRetryDelay;
        PreferenceHelper.init(context);
        this.client = PushManager.getInstance();
    }

    /**
     * Can return null once the system has collected the Context, since only a weak reference is
     * held.
     */
    Context getContext() {
        return this.contextRef.get();
    }

    public void setListener(PushListener listener) {
        this.listener = listener;
    }

    /**
     * The key becomes the client's token, the same value getStationId returns and registerStation
     * replaces.
     */
    void setApiKey(String apiKey) {
        if (this.client != null) {
            this.client.setToken(apiKey);
        }
    }

    /**
     * The token is cached even when no client exists yet, but setStaging reapplies it only after a
     * client is present.
     */
    public void setDeviceToken(String deviceToken) {
        if (this.client != null) {
            this.client.setAuthorization(deviceToken);
        }

        this.deviceToken = deviceToken;
    }

    /**
     * Unlike most methods this does not test client, so it requires init to have run.
     */
    public void setPushEnabled(boolean pushEnabled) {
        this.client.setDeviceState(pushEnabled);
    }

    /**
     * Registration here means only that the client reports the device as enabled; false before
     * init.
     */
    public boolean isRegistered() {
        return this.client != null && this.client.isDeviceEnabled();
    }

    /**
     * Before init this does nothing at all, so useStaging keeps its old value; afterwards the
     * cached device token, if any, is handed to the client again after the environment change.
     */
    public void setStaging(boolean staging) {
        if (this.client != null) {
            this.useStaging = staging;
            this.client.setStaging(this.useStaging);
            if (this.deviceToken != null) {
                this.client.setAuthorization(this.deviceToken);
            }
        }
    }

    /**
     * The client's UUID, which is null until a device ID is known or when init has not run.
     */
    public String getRegistrationId() {
        return this.client != null ? this.client.getUuid() : null;
    }

    /**
     * Returns the saved device ID, or an md5 hash of a newly generated uuid.
     *
     * @return the saved device ID or a md5 hash of a generated uuid.
     */
    private String generateDeviceId() {
        /* Read device ID from Preferences helper if found return it */
        String deviceID = PreferenceHelper.getString("WDT_MAS_VENDORDEVICE");

        /* If not found, get a new device ID */
        if (deviceID == null) {
            // A new ID is the MD5 digest of a random UUID's text, written as hex.
            try {
                String uuid = UUID.randomUUID().toString();
                MessageDigest md = MessageDigest.getInstance("MD5");
                byte[] bytes = uuid.getBytes();
                md.update(bytes, 0, bytes.length);
                // The signum of 1 keeps the number positive, and toString(16) drops leading zero
                // digits, so an ID can be shorter than 32 characters when the digest starts with
                // zero bits.
                deviceID = new BigInteger(1, md.digest()).toString(16);

            } catch (NoSuchAlgorithmException e) {
                // If MD5 is unavailable deviceID stays null and null is returned.
                e.printStackTrace();
            }
        }

        // A newly made ID is not stored here; callers persist it with saveDeviceId.
        return deviceID;
    }

    /**
     * Writes the device ID through PreferenceHelper and calls apply so the edit is committed.
     */
    private void saveDeviceId(String deviceId) {
        PreferenceHelper.putString(deviceId, "WDT_MAS_VENDORDEVICE");
        PreferenceHelper.apply();
    }

    /**
     * The station ID is the client's token, the value registerStation sets.
     */
    public String getStationId() {
        return this.client != null ? client.getToken() : null;
    }

    /**
     * Reads the string array named "alertList" through PushUtils; Arrays.asList gives a fixed-size
     * list, so callers cannot add or remove items.
     */
    public List<String> getAlertList() {
        return Arrays.asList(PushUtils.getStringArray(this.contextRef.get(), "alertList"));
    }

    /**
     * Same lookup as getAlertList but for the "weatherOpsHaloTypes" array.
     */
    public List<String> getWeatherOpsHaloTypes() {
        return Arrays.asList(PushUtils.getStringArray(this.contextRef.get(), "weatherOpsHaloTypes"));
    }

    /**
     * Runs only when the client has no UUID, so a queued retry does nothing once a device ID is
     * known. On success it marks the stored API version as current, uploads the listener's types
     * and then its locations, and calls onRegistered.
     */
    private void registerDevice() {
        if (this.client != null && this.client.getUuid() == null) {
            register(new ResultCallback() {
                @Override
                public void onResult(JsonObject responseBody, IOException e) {
                    if (e != null || PushAlertManager.this.listener == null) {
                        // An error or a missing listener both count as failure: the retry is
                        // posted with the current delay, and the delay is then doubled for the
                        // attempt after it.
                        PushUtils.getMainHandler().postDelayed(PushAlertManager.this.registerRunnable, PushAlertManager.this.registerRetryDelay);
                        PushAlertManager.this.registerRetryDelay *= 2;

                    } else {
                        // Storing "3" means a later sendApiVersion sees the current version and
                        // skips migration for this new registration.
                        PreferenceHelper.putString("3", "WDT_PUSH_API_VERSION");
                        PreferenceHelper.apply();
                        final JsonArray types = PushAlertManager.this.listener.getAlertTypes();
                        if (types != null) {
                            // The types are written back inside the read's callback whatever the
                            // read returned, and the update's own result is discarded because no
                            // callback is given.
                            PushAlertManager.this.client.readTypes(new PushManager.ResponseCallback() {
                                @Override
                                public void onResult(JsonObject responseBody, IOException e) {
                                    PushAlertManager.this.client.updateTypes(types, null);
                                }
                            });

                            // Sits inside the types check, so locations are uploaded only when the
                            // listener also supplied alert types.
                            JsonArray locations = PushAlertManager.this.listener.getLocations();
                            if (locations != null) {
                                for (JsonElement element : locations) {
                                    JsonObject location = JsonUtils.asJsonObject(element);
                                    String name = JsonUtils.getString(location, "name");
                                    String tileName = JsonUtils.getString(location, "tileName");

                                    // With no tile name, one is encoded from the coordinates; the
                                    // encoder's result is checked for null just below.
                                    if (tileName == null) {
                                        double latitude = JsonUtils.getDouble(location, "latitude");
                                        double longitude = JsonUtils.getDouble(location, "longitude");

                                        tileName = LocationEncoder.encodeLatLng(new LatLng(latitude, longitude));
                                    }

                                    // Entries lacking either a name or a usable tile name are
                                    // skipped; each remaining one becomes its own createLocation
                                    // request with no result callback.
                                    if (name != null && tileName != null) {
                                        JsonObject tileObj = new JsonObject();
                                        tileObj.addProperty("name", name);
                                        tileObj.addProperty("tileName", tileName);
                                        PushAlertManager.this.client.createLocation(tileObj, null);
                                    }
                                }
                            }
                        }

                        // Reached after a successful registration, with or without an alert types
                        // array from the listener.
                        if (PushAlertManager.this.listener != null) {
                            PushAlertManager.this.listener.onRegistered();
                        }
                    }
                }
            });
        }
    }

    /**
     * Migrates a device whose stored API version (default "1" when nothing is stored) is not "3".
     * Success stores "3" and calls onMigrated; failure posts apiVersionRunnable and doubles the
     * delay. The callback releases the semaphore in either case.
     */
    private void sendApiVersion() {
        if (this.client != null) {
            String v = PreferenceHelper.getStringOrDefault("WDT_PUSH_API_VERSION", "1");
            if (!"3".equals(v)) {
                this.client.migrateDevice(v, new PushManager.ResponseCallback() {
                    @Override
                    public void onResult(JsonObject responseBody, IOException e) {
                        if (e == null) {
                            PreferenceHelper.putString("3", "WDT_PUSH_API_VERSION");
                            PreferenceHelper.apply();
                            if (PushAlertManager.this.listener != null) {
                                PushAlertManager.this.listener.onMigrated();
                            }

                        } else {
                            PushUtils.getMainHandler().postDelayed(PushAlertManager.this.apiVersionRunnable, PushAlertManager.this.apiVersionRetryDelay + 2);
                            PushAlertManager.this.apiVersionRetryDelay *= 2;
                        }
                        // Released on both paths so the permit taken below, or by a later
                        // sendApiVersion or registerStation, can be acquired again.
                        PushAlertManager.this.semaphore.release();
                    }
                });

                // An interrupt is swallowed and the method returns without holding a permit.
                try {
                    semaphore.acquire();
                } catch (InterruptedException ignored) { }
            }
        }
    }

    /**
     * No UUID but a token: ask the server for the device ID under that token, and register only if
     * that request fails. No UUID and no token: register directly. A UUID already set: only check
     * whether the API version needs migrating.
     */
    public void syncRegistration() {
        if (this.client != null) {
            if (this.client.getUuid() == null) {
                if (this.client.getToken() != null) {
                    this.client.readToken(new PushManager.ResponseCallback() {
                        @Override
                        public void onResult(JsonObject responseBody, IOException e) {
                            if (e == null) {
                                // A successful response without "deviceID" leaves the UUID unset
                                // and starts no registration; the next syncRegistration tries
                                // again.
                                String uuid = JsonUtils.getString(responseBody, "deviceID");
                                if (uuid != null) {
                                    PushAlertManager.this.client.setUuid(uuid);
                                }

                            } else {
                                PushAlertManager.this.registerDevice();
                            }
                        }
                    });

                } else {
                    this.registerDevice();
                }

            } else {
                this.sendApiVersion();
            }
        }
    }

    /**
     * After createDevice returns, the device ID is generated (or reused) and saved even when e
     * reports a failure, and only then is the caller's callback run.
     */
    public void register(final ResultCallback callback) {
        if (this.client != null) {
            this.client.createDevice(new PushManager.ResponseCallback() {
                @Override
                public void onResult(JsonObject responseBody, IOException e) {
                    // generateDeviceId returns the stored ID when one exists, so in that case the
                    // same value is written back.
                    String deviceId = PushAlertManager.this.generateDeviceId();
                    PushAlertManager.this.saveDeviceId(deviceId);

                    if (callback != null) {
                        callback.onResult(responseBody, e);
                    }
                }
            });
        }
    }

    /**
     * Forwards to the client's updateDevice and relays its result unchanged; nothing is called
     * when init has not run.
     */
    public void unregister(final ResultCallback callback) {
        if (this.client != null) {
            this.client.updateDevice(new PushManager.ResponseCallback() {
                @Override
                public void onResult(JsonObject responseBody, IOException e) {
                    if (callback != null) {
                        callback.onResult(responseBody, e);
                    }
                }
            });
        }
    }

    /**
     * Relays the result of the client's readTypes to the caller.
     */
    public void fetchHistory(final ResultCallback callback) {
        if (this.client != null) {
            this.client.readTypes(new PushManager.ResponseCallback() {
                @Override
                public void onResult(JsonObject responseBody, IOException e) {
                    if (callback != null) {
                        callback.onResult(responseBody, e);
                    }
                }
            });
        }
    }

    /**
     * The given array is passed to the client's updateTypes as is.
     */
    public void updateLocations(JsonArray locations, final ResultCallback callback) {
        if (this.client != null) {
            this.client.updateTypes(locations, new PushManager.ResponseCallback() {
                @Override
                public void onResult(JsonObject responseBody, IOException e) {
                    if (callback != null) {
                        callback.onResult(responseBody, e);
                    }
                }
            });
        }
    }

    /**
     * The settings string goes to the client's updateType, and its result is relayed unchanged.
     */
    public void updateAlertSettings(String settings, final ResultCallback callback) {
        if (this.client != null) {
            this.client.updateType(settings, new PushManager.ResponseCallback() {
                @Override
                public void onResult(JsonObject responseBody, IOException e) {
                    if (callback != null) {
                        callback.onResult(responseBody, e);
                    }
                }
            });
        }
    }

    /**
     * The array is sent through the client's patchTypes.
     */
    public void addLocations(JsonArray settings, final ResultCallback callback) {
        if (this.client != null) {
            this.client.patchTypes(settings, new PushManager.ResponseCallback() {
                @Override
                public void onResult(JsonObject responseBody, IOException e) {
                    if (callback != null) {
                        callback.onResult(responseBody, e);
                    }
                }
            });
        }
    }

    /**
     * The settings string is passed to the client's deleteType.
     */
    public void deleteLocation(String settings, final ResultCallback callback) {
        if (this.client != null) {
            this.client.deleteType(settings, new PushManager.ResponseCallback() {
                @Override
                public void onResult(JsonObject responseBody, IOException e) {
                    if (callback != null) {
                        callback.onResult(responseBody, e);
                    }
                }
            });
        }
    }

    /**
     * The array is passed to the client's deleteTypes.
     */
    public void replaceLocations(JsonArray settings, final ResultCallback callback) {
        if (this.client != null) {
            this.client.deleteTypes(settings, new PushManager.ResponseCallback() {
                @Override
                public void onResult(JsonObject responseBody, IOException e) {
                    if (callback != null) {
                        callback.onResult(responseBody, e);
                    }
                }
            });
        }
    }

    /**
     * Resolves a tile name from the location (its "tileName", or else one encoded from its
     * coordinates), then reads the server's current locations and creates the new one only while
     * the count is under computeQuota.
     */
    public void addLocation(JsonObject location, final ResultCallback callback) {
        if (this.client != null) {
            /* Collect location keys */
            final String tileName = JsonUtils.getString(location, "tileName");
            final LatLng latLng = PushUtils.toLatLng(location);
            final String tileNameObj = (tileName == null) ? LocationEncoder.encodeLatLng(latLng) : tileName;

            // When neither a tile name nor an encoded one is available, the caller gets an error
            // and no request is made.
            if (null == tileNameObj) {
                if (callback != null) {
                    callback.onResult(null, new IOException("Missing location keys, cannot be created"));
                }
                return;
            }

            // The resolved tile name is written into the object returned by copyJsonObject, and
            // that object is what gets sent.
            final JsonObject locationObj = JsonUtils.copyJsonObject(location);
            if (null != tileNameObj) {
                // After this step the object carries the resolved tile name whether it was
                // supplied or encoded.
                if (locationObj.has("tileName")) {
                    locationObj.remove("tileName");
                }
                locationObj.addProperty("tileName", tileNameObj);
            }

            // The quota check needs the current count, so the create request is issued only from
            // inside the read's callback.
            this.client.readLocations(new PushManager.ResponseCallback() {
                @Override
                public void onResult(JsonObject responseBody, IOException e) {
                    if (e == null) {
                        int quota = PushAlertManager.this.computeQuota();
                        JsonArray locations = JsonUtils.getJsonArray(responseBody, "locations");
                        // For example, with a quota of 5 a server list of 4 locations lets the
                        // create proceed, while 5 or more, or a response with no "locations"
                        // array, yields "Location quota exceeded." together with the server body.
                        if (locations != null && locations.size() < quota) {
                            PushAlertManager.this.client.createLocation(locationObj, new PushManager.ResponseCallback() {
                                @Override
                                public void onResult(JsonObject responseBody, IOException e) {
                                    if (callback != null) {
                                        callback.onResult(responseBody, e);
                                    }
                                }
                            });

                        } else if (callback != null) {
                            callback.onResult(responseBody, new IOException("Location quota exceeded."));
                        }

                    } else if (callback != null) {
                        callback.onResult(responseBody, e);
                    }
                }
            });
        }
    }

    /**
     * Relays the client's readLocations result as the alert data.
     */
    public void fetchAlerts(final ResultCallback callback) {
        if (this.client != null) {
            this.client.readLocations(new PushManager.ResponseCallback() {
                @Override
                public void onResult(JsonObject responseBody, IOException e) {
                    if (callback != null) {
                        callback.onResult(responseBody, e);
                    }
                }
            });
        }
    }

    /**
     * The tileId is handed to the client's deleteLocation and its result relayed unchanged.
     */
    public void fetchTileAlerts(String tileId, final ResultCallback callback) {
        if (this.client != null) {
            this.client.deleteLocation(tileId, new PushManager.ResponseCallback() {
                @Override
                public void onResult(JsonObject responseBody, IOException e) {
                    if (callback != null) {
                        callback.onResult(responseBody, e);
                    }
                }
            });
        }
    }

    /**
     * The location is stored on the client before updateDevice is issued, and the update's result
     * goes to the caller.
     */
    public void updateLocation(Location location, final ResultCallback callback) {
        if (this.client != null) {
            this.client.setLocation(location);
            this.client.updateDevice(new PushManager.ResponseCallback() {
                @Override
                public void onResult(JsonObject responseBody, IOException e) {
                    if (callback != null) {
                        callback.onResult(responseBody, e);
                    }
                }
            });
        }
    }

    /**
     * Sets the client's token to the station ID through one of three paths while holding the
     * semaphore. With no current token, or the same one, the device ID is saved and the device
     * updated. With a different token and no stored device ID, the server's types and locations
     * are read under the old token, the new token is set, a device is created, and the types and
     * locations are sent again.
     */
    public void registerStation(String stationId, final ResultCallback callback) {
        if (this.client != null) {
            try {
                // An interrupt is swallowed and the method continues without the permit, yet still
                // releases one at the end.
                this.semaphore.acquire();
            } catch (InterruptedException ignored) { }

            // Angle brackets are stripped, so "<KXYZ>" becomes "KXYZ"; formatting a null stationId
            // would give "null", which is why null is handled separately below.
            String tmp = String.format("%s", String.format("%s", stationId));
            tmp = tmp.replace("<", "").replace(">", "");
            final String tokenValue;
            if (stationId == null) {
                tokenValue = null;
            } else {
                tokenValue = tmp;
            }

            // Because generateDeviceId returns the stored ID whenever one exists, currentId
            // differs from the stored value only when nothing was stored yet.
            String currentId = this.generateDeviceId();
            if (this.client.getToken() == null || this.client.getToken().equals(tokenValue)) {
                this.saveDeviceId(currentId);
                this.client.setToken(tokenValue);
                this.client.updateDevice(new PushManager.ResponseCallback() {
                    @Override
                    public void onResult(JsonObject responseBody, IOException e) {
                        if (callback != null) {
                            callback.onResult(responseBody, e);
                        }
                    }
                });

            } else if (!currentId.equals(PreferenceHelper.getString("WDT_MAS_VENDORDEVICE"))) {
                // token already set, need to retrieve settings
                this.client.readTypes(new PushManager.ResponseCallback() {
                    @Override
                    public void onResult(final JsonObject responseBody, IOException e) {
                        if (e == null) {
                            // Collects each event type's "type" string in lower case, so "TOR"
                            // becomes "tor".
                            JsonArray types = new JsonArray();
                            JsonArray alertTypes = JsonUtils.getJsonArray(responseBody, "eventTypes");
                            if (alertTypes != null) {
                                for (JsonElement alertType : alertTypes) {
                                    JsonObject typeObj = JsonUtils.asJsonObject(alertType);
                                    if (typeObj != null) {
                                        types.add(JsonUtils.getString(typeObj, "type").toLowerCase());
                                    }
                                }
                            }

                            // The server's types are used when it returned a non-empty
                            // "eventTypes" list; otherwise the listener's types, or null when
                            // there is no listener.
                            final JsonArray typesToApply = (alertTypes != null && alertTypes.size() > 0) ? types : (PushAlertManager.this.listener != null ? PushAlertManager.this.listener.getAlertTypes() : null);
                            PushAlertManager.this.client.readLocations(new PushManager.ResponseCallback() {
                                @Override
                                public void onResult(JsonObject locationsBody, IOException e) {
                                    if (e == null) {
                                        // set token first
                                        PushAlertManager.this.client.setToken(tokenValue);
                                        // These are the locations read under the old token, kept
                                        // for recreation after the new device exists.
                                        final JsonArray locations = locationsBody.getAsJsonArray("locations");
                                        PushAlertManager.this.client.createDevice(new PushManager.ResponseCallback() {
                                            @Override
                                            public void onResult(JsonObject responseBody, IOException e) {
                                                if (e == null) {
                                                    PushAlertManager.this.client.readTypes(new PushManager.ResponseCallback() {
                                                        @Override
                                                        public void onResult(JsonObject responseBody, IOException e) {
                                                            // The types are written back inside readTypes'
                                                            // callback whatever it returned, and the update
                                                            // result is discarded.
                                                            PushAlertManager.this.client.updateTypes(typesToApply, null);
                                                        }
                                                    });

                                                    if (locations != null) {
                                                        for (int i = 0; i < locations.size(); ++i) {
                                                            JsonObject location = locations.get(i).getAsJsonObject();
                                                            String name = JsonUtils.getString(location, "name");
                                                            String tileName = JsonUtils.getString(location, "tileName");

                                                            // Only entries with both a name and a tile name are
                                                            // recreated; unlike registerDevice, no tile name is
                                                            // derived from coordinates here.
                                                            if (!(name == null || tileName == null)) {
                                                                JsonObject tile = new JsonObject();
                                                                tile.addProperty("name", name);
                                                                tile.addProperty("tileName", tileName);
                                                                PushAlertManager.this.client.createLocation(tile, null);
                                                            }
                                                        }
                                                    }
                                                }
                                                // The caller gets createDevice's result, success or
                                                // error; the type and location uploads started above
                                                // report to no one.
                                                if (callback != null) {
                                                    callback.onResult(responseBody, e);
                                                }
                                            }
                                        });
                                    } else if (callback != null) {
                                        callback.onResult(locationsBody, e);
                                    }
                                }
                            });
                        } else if (callback != null) {
                            callback.onResult(responseBody, e);
                        }
                    }
                });

            } else {
                // Same steps as the first branch: the token is replaced and the device updated
                // without reading or carrying over settings.
                this.saveDeviceId(currentId);
                this.client.setToken(tokenValue);
                this.client.updateDevice(new PushManager.ResponseCallback() {
                    @Override
                    public void onResult(JsonObject responseBody, IOException e) {
                        if (callback != null) {
                            callback.onResult(responseBody, e);
                        }
                    }
                });
            }

            // Released once every request has been dispatched, while their callbacks may still be
            // pending.
            this.semaphore.release();
        }
    }

    /**
     * The media station set here is the one fetchStationAlerts later reads; it is stored on the
     * client before the device update is sent.
     */
    public void confirmStation(String stationId, final ResultCallback callback) {
        if (this.client != null) {
            this.client.setMediaStation(stationId);
            this.client.updateDevice(new PushManager.ResponseCallback() {
                @Override
                public void onResult(JsonObject responseBody, IOException e) {
                    if (callback != null) {
                        callback.onResult(responseBody, e);
                    }
                }
            });
        }
    }

    /**
     * Fetches alert text directly over HTTP rather than through a PushManager request. A null
     * alert ID gets an immediate error and no request is made.
     */
    public void fetchAlertText(String alertId, final ResultCallback callback) {
        if (this.client != null) {

            /* Verify an Alert ID is provided */
            if (alertId == null) {
                if (callback != null) {
                    callback.onResult(null, new IOException("No alert ID provided in payload."));
                }

                return;
            }

            String baseUrl = "https://alert-text.example/feeds/mwr/alerttext?ID=%s";
            String urlFormat;

            if (this.useStaging) {
                urlFormat = baseUrl;
            } else {
                urlFormat = baseUrl;
            }

            String alertUrl = String.format(urlFormat, alertId);
            // The request is enqueued on the client's OkHttp client, so its result arrives
            // asynchronously through ApiCallback.
            Request request = new Request.Builder().url(alertUrl).build();
            ApiCallback apiCallback = new ApiCallback(true) {
                @Override
                public void onSuccess(Call call, Response res, byte[] bytes) {
                    // The body is decoded with the platform default charset before being parsed as
                    // JSON.
                    JsonObject obj = JsonUtils.parseJsonObject(new String(bytes));
                    // If the body does not parse to an object, the callback is never called,
                    // neither with data nor with an error.
                    if (obj != null && callback != null) {
                        callback.onResult(obj, null);
                    }
                }

                @Override
                public void onFailure(Call call, Response res, IOException e) {
                    if (callback != null) {
                        callback.onResult(null, e);
                    }
                }
            };

            this.client.getHttpClient().newCall(request).enqueue(apiCallback);
        }
    }

    /**
     * Fetches the alert list for a tile directly over HTTP; a null tile name gets an immediate
     * error.
     */
    public void fetchAlertList(String tileName, final ResultCallback callback) {
        if (this.client != null) {

            /* Verify a tile name is provided */
            if (tileName == null) {
                if (callback != null) {
                    callback.onResult(null, new IOException("No tile ID provided in location dictionary."));
                }

                return;
            }

            String baseUrl = "https://alert-list.example/feeds/mwr/alertlist?TN=%s";
            String urlFormat;
            if (this.useStaging) {
                urlFormat = baseUrl;
            } else {
                urlFormat = baseUrl;
            }

            String listUrl = String.format(urlFormat, tileName);
            Request request = new Request.Builder().url(listUrl).build();
            ApiCallback apiCallback = new ApiCallback(true) {
                @Override
                public void onSuccess(Call call, Response res, byte[] bytes) {
                    JsonObject obj = JsonUtils.parseJsonObject(new String(bytes));
                    // Unlike fetchAlertText, the callback runs even when parsing fails, receiving
                    // a null body and a null error.
                    if (callback != null) {
                        callback.onResult(obj, null);
                    }
                }

                @Override
                public void onFailure(Call call, Response res, IOException e) {
                    if (callback != null) {
                        callback.onResult(null, e);
                    }
                }
            };

            this.client.getHttpClient().newCall(request).enqueue(apiCallback);
        }
    }

    /**
     * Requires a media station set beforehand (see confirmStation); its ID is put into the
     * active-alerts URL built by stationActiveUrl.
     */
    public void fetchStationAlerts(final ResultCallback callback) {
        if (this.client != null) {
            if (this.client.getMediaStation() != null) {
                String listUrl = this.stationActiveUrl(this.client.getMediaStation());
                Request request = new Request.Builder().url(listUrl).build();
                ApiCallback apiCallback = new ApiCallback(true) {
                    @Override
                    public void onSuccess(Call call, Response res, byte[] bytes) {
                        JsonObject obj = JsonUtils.parseJsonObject(new String(bytes));
                        // A body that does not parse to an object means the callback is not
                        // called.
                        if (obj != null && callback != null) {
                            callback.onResult(obj, null);
                        }
                    }

                    @Override
                    public void onFailure(Call call, Response res, IOException e) {
                        if (callback != null) {
                            callback.onResult(null, e);
                        }
                    }
                };
                this.client.getHttpClient().newCall(request).enqueue(apiCallback);

            } else if (callback != null) {
                // Without a media station the caller gets this error and no request is made.
                callback.onResult(null, new IOException("No station ID provided."));
            }
        }
    }

    /**
     * The alert ID is put at the end of the all-active URL built by allActiveUrl; a null ID gets
     * an immediate error.
     */
    public void fetchAlertById(String alertId, final ResultCallback callback) {
        if (this.client != null) {

            /* Verify an Alert ID is provided */
            if (alertId == null) {
                if (callback != null) {
                    callback.onResult(null, new IOException("No alert ID provided."));
                }

                return;
            }

            String listUrl = this.allActiveUrl(alertId);
            Request request = new Request.Builder().url(listUrl).build();
            ApiCallback apiCallback = new ApiCallback(true) {
                @Override
                public void onSuccess(Call call, Response res, byte[] bytes) {
                    JsonObject obj = JsonUtils.parseJsonObject(new String(bytes));
                    // As in fetchStationAlerts, an unparsable body leaves the callback uncalled.
                    if (obj != null && callback != null) {
                        callback.onResult(obj, null);
                    }
                }

                @Override
                public void onFailure(Call call, Response res, IOException e) {
                    if (callback != null) {
                        callback.onResult(null, e);
                    }
                }
            };
            this.client.getHttpClient().newCall(request).enqueue(apiCallback);
        }
    }

    // Reads the location quota stored under an assembled preference key, falling back to 5.
    int computeQuota() {
        // The preference key is assembled from these arrays in a fixed order, with some positions
        // reusing array elements by index, so editing any array changes the key being read.
        final char[] letters = {'a', 'b', 'c', 'd'};
        final int[] firstDigits = {0x7, 0x6, 0x7};
        final int[] secondDigits = {0x9, 0x6, 0x3, 0x6, 0x8};
        final int[] thirdDigits = {0x1, 0x3, 0x8, 0x8, 0x5, 0x7, 0x0};
        final int[] fourthDigits = {0x0, 0x1, 0x8, 0x4};

        // Each value appended is a single decimal digit, so every append adds exactly one
        // character to the key.
        StringBuilder key = new StringBuilder();
        for (int i : firstDigits) {
            key.append(String.valueOf(i));
        }

        key.append(letters[2]);

        for (int i : secondDigits) {
            key.append(String.valueOf(i));
        }

        key.append(letters[0]);
        key.append(String.valueOf(firstDigits[1]));
        key.append(letters[3]);
        key.append(letters[2]);

        for (int i : thirdDigits) {
            key.append(String.valueOf(i));
        }

        key.append(letters[2]);

        for (int i : fourthDigits) {
            key.append(String.valueOf(i));
        }

        key.append(letters[2]);
        key.append(String.valueOf(thirdDigits[4])).append(String.valueOf(thirdDigits[5]));
        key.append(letters[2]);
        key.append(String.valueOf(firstDigits[2]));
        key.append(letters[2]);
        key.append(String.valueOf(thirdDigits[1]));

        // A stored 0 is treated as unset and gives 5, so a quota of zero cannot be expressed; a
        // negative value passes through and makes addLocation's count check fail for every list
        // size.
        int quota = PreferenceHelper.getInt(key.toString());
        return (quota != 0) ? quota : 5;
    }

    /**
     * @param callback : The callback to handle the request
     */
    public void setTimeRange(Integer start, Integer end, final ResultCallback callback) {
        // Boxed start and end values are passed to the client's enableLightningAlerts as given,
        // nulls included.
        if (this.client != null) {
            this.client.enableLightningAlerts(start, end, new PushManager.ResponseCallback() {
                @Override
                public void onResult(JsonObject responseBody, IOException e) {
                    if (callback != null) {
                        callback.onResult(responseBody, e);
                    }
                }
            });
        }
    }

    /**
     * @param callback : The callback to handle the request
     */
    public void fetchSettings(final ResultCallback callback) {
        // This runs the client's disableLightningAlerts and relays its result.
        if (this.client != null) {
            this.client.disableLightningAlerts(new PushManager.ResponseCallback() {
                @Override
                public void onResult(JsonObject responseBody, IOException e) {
                    if (callback != null) {
                        callback.onResult(responseBody, e);
                    }
                }
            });
        }
    }

    /**
     * @param callback : The callback to handle the request
     */
    public void fetchStatus(final ResultCallback callback) {
        if (this.client != null) {
            // The client's readLightningAlerts supplies the result given to the caller.
            this.client.readLightningAlerts(new PushManager.ResponseCallback() {
                @Override
                public void onResult(JsonObject responseBody, IOException e) {
                    if (callback != null) {
                        callback.onResult(responseBody, e);
                    }
                }
            });
        }
    }

    /**
     * @param callback : The callback to handle the request
     */
    public void fetchDeviceInfo(final ResultCallback callback) {
        if (this.client != null) {
            // The client's readLightningAlertsSilently supplies the result given to the caller.
            this.client.readLightningAlertsSilently(new PushManager.ResponseCallback() {
                @Override
                public void onResult(JsonObject responseBody, IOException e) {
                    if (callback != null) {
                        callback.onResult(responseBody, e);
                    }
                }
            });
        }
    }

    /**
     * @param callback : The callback for the request
     */
    public void updateTile(String tnn, final ResultCallback callback) {
        if (this.client != null) {
            // The tnn string is passed to the client's readCustomEvents, whose result is relayed.
            this.client.readCustomEvents(tnn, new PushManager.ResponseCallback() {
                @Override
                public void onResult(JsonObject responseBody, IOException e) {
                    if (callback != null) {
                        callback.onResult(responseBody, e);
                    }
                }
            });
        }
    }

    public void subscribeTopics(String[] topics, final ResultCallback callback) {
        if (this.client != null) {
            // The topics array goes to the client's readActiveEvents, and its result is relayed
            // unchanged.
            this.client.readActiveEvents(topics, new PushManager.ResponseCallback() {
                @Override
                public void onResult(JsonObject responseBody, IOException e) {
                    if (callback != null) {
                        callback.onResult(responseBody, e);
                    }
                }
            });
        }
    }

    public void sendTopicSubscription(String latlng,
                                      String date,
                                      String[] topics,
                                      final ResultCallback callback) {
        if (this.client != null) {
            // All three arguments go to the client's readActiveEventsForLocation in the same
            // order, with no checks for null.
            this.client.readActiveEventsForLocation(latlng, date, topics, new PushManager.ResponseCallback() {
                @Override
                public void onResult(JsonObject responseBody, IOException e) {
                    if (callback != null) {
                        callback.onResult(responseBody, e);
                    }
                }
            });
        }
    }

    /*
     * Handler
     */

    Runnable registerRunnable = new Runnable() {
        @Override
        public void run() {
            // registerDevice checks the UUID again, so a retry that fires after a device ID has
            // been set does nothing.
            PushAlertManager.this.registerDevice();
        }
    };

    /**
     * Posted by sendApiVersion after a failed migration; because the stored version is re-read on
     * each run, a retry after a successful migration makes no request.
     */
    Runnable apiVersionRunnable = new Runnable() {
        @Override
        public void run() {
            PushAlertManager.this.sendApiVersion();
        }
    };
}
