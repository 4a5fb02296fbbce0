package com.valsalor.dvsdk.entities;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonField;

/**
 * Class BootstrapData represents the bootstrap's response object.
 */
public class BootstrapData {

    /**
     * Feature bit that enables error reporting.
     */
    public static final String FEATURE_BIT_ERROR_REPORTING = "errfb";
    /**
     * This is a JSON key for ad classes.
     */
    private static final String AD_CLASSES_KEY = "p";
    /**
     * This is a JSON key for content descriptions.
     */
    private static final String CONTENT_DESCRIPTION_KEY = "cd";
    /**
     * This is a JSON key for JavaScript response.
     */
    private static final String JS_RESPONSE_KEY = "js";
    /**
     * This is a JSON key for JavaScript interval.
     */
    private static final String JS_INTERVAL_KEY = "hi";
    /**
     * This is a JSON key for JavaScript interval retry count.
     */
    private static final String JS_INTERVAL_RETRY_COUNT_KEY = "hir";
    /**
     * This is a JSON key for location minimum refresh minutes.
     */
    private static final String LOCATION_MINIMUM_REFRESH_MINUTES = "lmrm";
    /**
     * This is a JSON key for JavaScript function names.
     */
    private static final String JS_FUNCTION_NAMES_KEY = "jse";
    /**
     * This is a JSON key for TPS DNS name.
     */
    private static final String TPS_DNS_NAME_KEY = "a";
    /**
     * This is a JSON key for session ID.
     */
    private static final String SESSION_ID_KEY = "sessid";
    /**
     * This is a JSON key for traversal interval.
     */
    private static final String TRAVERSAL_INTERVAL_KEY = "ti";
    /**
     * This is a JSON key for viewability interval.
     */
    private static final String VIEWABILITY_INTERVAL_KEY = "vi";
    /**
     * This is a JSON key for mode description.
     */
    private static final String MODE_DESCRIPTION_KEY = "mod";
    /**
     * This is a JSON key for session end time.
     */
    private static final String SESSION_END_TIME_KEY = "set";
    /**
     * This is a JSON key for max error reporting.
     */
    private static final String MAX_ERROR_REPORTING = "err";
    /**
     * This is a JSON key for feature bits.
     */
    private static final String FEATURE_BITS_KEY = "fb";

    /**
     * Session ID field.
     */
    @JsonField(key = SESSION_ID_KEY)
    private String sessionId;

    /**
     * JavaScript response field.
     */
    @JsonField(key = JS_RESPONSE_KEY)
    private String jsResponse;

    /**
     * JavaScript API functions data as specified in the bootstrap response.
     */
    @JsonField(key = JS_FUNCTION_NAMES_KEY)
    private BootstrapDataJsApiFunctions bootstrapDataJsApiFunctions;

    /**
     * Data structure for ad classes values as specified in the bootstrap response.
     */
    @JsonField(key = AD_CLASSES_KEY)
    private ArrayList<String> adClasses;

    /**
     * Mode description field.
     */
    @JsonField(key = MODE_DESCRIPTION_KEY)
    private ModeDefinition modeValue;

    /**
     * Traversal interval field.
     */
    @JsonField(key = TRAVERSAL_INTERVAL_KEY)
    private long traversalInterval;

    /**
     * JavaScript interval field.
     */
    @JsonField(key = JS_INTERVAL_KEY)
    private long jsInterval;

    /**
     * Viewability interval field.
     */
    @JsonField(key = VIEWABILITY_INTERVAL_KEY)
    private long viewabilityInterval;

    /**
     * TPS dns address field.
     */
    @JsonField(key = TPS_DNS_NAME_KEY)
    private String tpsDnsName;

    /**
     * JavaScript retry count field.
     */
    @JsonField(key = JS_INTERVAL_RETRY_COUNT_KEY)
    private int jsRetryCount;

    /**
     * Minimum refresh time field.
     */
    @JsonField(key = LOCATION_MINIMUM_REFRESH_MINUTES)
    private int locationMinimumRefreshTime;

    /**
     * Session end time field.
     */
    @JsonField(key = SESSION_END_TIME_KEY)
    private long sessionEndTime;

    /**
     * Content descriptions field.
     */
    @JsonField(key = CONTENT_DESCRIPTION_KEY)
    private ArrayList<String> contentDescriptions;

    /**
     * Maximum number of errors to report field.
     */
    @JsonField(key = MAX_ERROR_REPORTING)
    private int maxErrorReporting;

    /**
     * Feature bits field.
     */
    @JsonField(key = FEATURE_BITS_KEY)
    private ArrayList<String> featureBits;

    /**
     * Class constructor from {@link JSONObject}.
     *
     * @param bootstrapResponse - Returned object.
     */
    public BootstrapData(JSONObject bootstrapResponse) {
        // A null response leaves every field at its default: null strings, lists and mode, and
        // zero numbers. In that case containsFeatureBit returns false.
        if (bootstrapResponse != null) {
            // Both lists are created before parsing starts. For any non-null response they are
            // never null, even when a required key is missing.
            adClasses = new ArrayList<>();
            contentDescriptions = new ArrayList<>();
            try {
                // Each getX read throws JSONException on a missing or mistyped key and jumps to
                // the catch. Fields are filled in this order, and every field after the first
                // failing key keeps its default. Reordering these reads changes which fields
                // survive a partial response.
                jsResponse = bootstrapResponse.getString(JS_RESPONSE_KEY);
                tpsDnsName = bootstrapResponse.getString(TPS_DNS_NAME_KEY);
                sessionId = bootstrapResponse.getString(SESSION_ID_KEY);
                traversalInterval = bootstrapResponse.getLong(TRAVERSAL_INTERVAL_KEY);
                viewabilityInterval = bootstrapResponse.getLong(VIEWABILITY_INTERVAL_KEY);
                jsInterval = bootstrapResponse.getLong(JS_INTERVAL_KEY);
                jsRetryCount = bootstrapResponse.getInt(JS_INTERVAL_RETRY_COUNT_KEY);
                // This key is optional: when "lmrm" is absent the value is 0.
                locationMinimumRefreshTime = bootstrapResponse.optInt(LOCATION_MINIMUM_REFRESH_MINUTES);

                // featureBits is created only for a non-empty array. An empty "fb" leaves it null,
                // so read it through containsFeatureBit or null-check getFeatureBits.
                JSONArray featureBitsRawArray = bootstrapResponse.getJSONArray(FEATURE_BITS_KEY);
                if (featureBitsRawArray != null && featureBitsRawArray.length() > 0) {
                    featureBits = new ArrayList<>();
                    for (int i = 0; i < featureBitsRawArray.length(); i++) {
                        featureBits.add(featureBitsRawArray.getString(i));
                    }
                }

                maxErrorReporting = bootstrapResponse.getInt(MAX_ERROR_REPORTING);

                modeValue = ModeDefinition.fromString(bootstrapResponse.getString(MODE_DESCRIPTION_KEY));
                // This key is optional: when "set" is absent the value is 0. setSessionEndTime can
                // replace it later.
                sessionEndTime = bootstrapResponse.optLong(SESSION_END_TIME_KEY);

                JSONArray adClassesRawArray = bootstrapResponse.getJSONArray(AD_CLASSES_KEY);
                for (int i = 0; i < adClassesRawArray.length(); i++) {
                    adClasses.add(adClassesRawArray.getString(i));
                }

                // This read throws only when "jse" itself is missing. Missing keys inside it are
                // caught by BootstrapDataJsApiFunctions, so they do not stop parsing here.
                JSONObject jsApiFunctionsData = bootstrapResponse.getJSONObject(JS_FUNCTION_NAMES_KEY);
                bootstrapDataJsApiFunctions = new BootstrapDataJsApiFunctions(jsApiFunctionsData);

                // This key is optional: without "cd" the list stays empty rather than null.
                JSONArray contentDescriptionsRawArray = bootstrapResponse.optJSONArray(CONTENT_DESCRIPTION_KEY);
                if (contentDescriptionsRawArray != null) {
                    for (int i = 0; i < contentDescriptionsRawArray.length(); i++) {
                        contentDescriptions.add(contentDescriptionsRawArray.getString(i));
                    }
                }
            } catch (JSONException e) {
                // The exception is only printed, not rethrown. The constructor still returns the
                // partially filled object described above.
                e.printStackTrace();
            }
        }
    }

    /**
     * Check if the given feature bit is contained in the specified feature bit list.
     *
     * @param featureBitItem {@link String} feature bit value to check against the feature bit list.
     * @return boolean True/False.
     */
    public boolean containsFeatureBit(String featureBitItem) {
        // Returns false when no feature bits were parsed, including when the "fb" array was empty.
        // For example, containsFeatureBit(FEATURE_BIT_ERROR_REPORTING) is true only if "errfb" is
        // an element of "fb".
        return featureBits != null && featureBits.contains(featureBitItem);
    }

    /**
     * Returns the internal list itself, so any change the caller makes also changes this object.
     */
    public ArrayList<String> getAdClasses() {
        return adClasses;
    }

    public BootstrapDataJsApiFunctions getBootstrapDataJsApiFunctions() {
        return bootstrapDataJsApiFunctions;
    }

    public ArrayList<String> getContentDescriptions() {
        return contentDescriptions;
    }

    public ArrayList<String> getFeatureBits() {
        return featureBits;
    }

    public long getJsInterval() {
        return jsInterval;
    }

    public String getJsResponse() {
        return jsResponse;
    }

    public int getJsRetryCount() {
        return jsRetryCount;
    }

    public int getLocationMinimumRefreshTime() {
        return locationMinimumRefreshTime;
    }

    public int getMaxErrorReporting() {
        return maxErrorReporting;
    }

    public ModeDefinition getMode() {
        return modeValue;
    }

    public long getSessionEndTime() {
        return sessionEndTime;
    }

    /**
     * Replaces the value parsed from "set" or the 0 default.
     */
    public void setSessionEndTime(long sessionEndTime) {
        this.sessionEndTime = sessionEndTime;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getTpsDnsName() {
        return tpsDnsName;
    }

    public long getTraversalInterval() {
        return traversalInterval;
    }

    public long getViewabilityInterval() {
        return viewabilityInterval;
    }

}
