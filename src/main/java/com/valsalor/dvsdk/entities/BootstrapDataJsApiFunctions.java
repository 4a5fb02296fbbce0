package com.valsalor.dvsdk.entities;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonField;

/**
 * Class BootstrapDataJsApiFunctions represents the JavaScript functions names extracted from the
 * bootstrap {@link BootstrapData} response object.
 */
public class BootstrapDataJsApiFunctions {

    /**
     * This is a JSON key for the tag info query function name.
     */
    private static final String GET_TAG_INFO_QUERY_KEY = "infq";

    /**
     * This is a JSON key for the tag info function name.
     */
    private static final String GET_TAG_INFO_KEY = "inf";

    /**
     * This is a JSON key for the impression ID function name.
     */
    private static final String GET_IMPRESSION_ID_KEY = "gimp";

    /**
     * This is a JSON key for the SDK rendered function name.
     */
    private static final String FIRE_SDK_RENDERED_KEY = "fipx";

    /**
     * This is a JSON key for the add companion ID function name.
     */
    private static final String ADD_COMPANION_ID_KEY = "comp";
    /**
     * Tag info query function name.
     */
    @JsonField(key = GET_TAG_INFO_QUERY_KEY)
    private String getTagInfoQueryFunction;
    /**
     * Tag info function name.
     */
    @JsonField(key = GET_TAG_INFO_KEY)
    private String getTagInfoFunction;
    /**
     * Impression ID function name.
     */
    @JsonField(key = GET_IMPRESSION_ID_KEY)
    private String getImpressionIdFunction;
    /**
     * SDK rendered function name.
     */
    @JsonField(key = FIRE_SDK_RENDERED_KEY)
    private String fireSdkRenderedFunction;
    /**
     * Add companion ID function name.
     */
    @JsonField(key = ADD_COMPANION_ID_KEY)
    private String addCompanionIdFunction;

    /**
     * Class constructor from {@link JSONObject}.
     *
     * @param bootstrapDataJsApiFunctions - Returned JavaScript functions data.
     */
    public BootstrapDataJsApiFunctions(JSONObject bootstrapDataJsApiFunctions) {
        // A null argument leaves all five function names null.
        if (bootstrapDataJsApiFunctions != null) {
            try {
                // All five keys are required and are read in this order. A missing key stops
                // parsing at that read, so it and every later field stay null. The exception is
                // printed and not rethrown, so the caller never sees it.
                getTagInfoQueryFunction = bootstrapDataJsApiFunctions.getString(GET_TAG_INFO_QUERY_KEY);
                getImpressionIdFunction = bootstrapDataJsApiFunctions.getString(GET_IMPRESSION_ID_KEY);
                addCompanionIdFunction = bootstrapDataJsApiFunctions.getString(ADD_COMPANION_ID_KEY);
                getTagInfoFunction = bootstrapDataJsApiFunctions.getString(GET_TAG_INFO_KEY);
                fireSdkRenderedFunction = bootstrapDataJsApiFunctions.getString(FIRE_SDK_RENDERED_KEY);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public String getAddCompanionIdFunction() {
        return addCompanionIdFunction;
    }

    public String getFireSdkRenderedFunction() {
        return fireSdkRenderedFunction;
    }

    public String getGetImpressionIdFunction() {
        return getImpressionIdFunction;
    }

    public String getGetTagInfoFunction() {
        return getTagInfoFunction;
    }

    /**
     * Despite the getter's name, this returns the tag info query function name read from "infq",
     * not the key.
     */
    public String getGetTagInfoQueryKey() {
        return getTagInfoQueryFunction;
    }
}
