package com.valteno.android.analytics;

import android.app.Activity;
import android.content.Context;

import com.valteno.android.utils.JsonUtils;
import com.valteno.android.utils.StringUtils;

import com.google.gson.JsonObject;

/**
 * Defines common behavior on interfaces to third party analytics libraries.
 */
public abstract class AnalyticsTracker {
    /**
     * The tracker's own section of the configuration, set by the subclass initialize.
     */
    protected JsonObject data;
    protected boolean enabled = false;

    public AnalyticsTracker() {
    }

    /**
     * Also the suffix of the lookup key in AnalyticsManager.trackData, so renaming it changes
     * which configuration entries match.
     */
    public abstract String getName();

    public void onStart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onContextStart(Context context) {
    }

    public void onContextStop(Context context) {
    }

    public void onLocation(double latitude, double longitude) {
    }

    /**
     * Performs variable substitution on provided inputs.
     *
     * @param variables  provides substitutable values for the identified placeholders in the data
     *
     * @param data  contains values with embedded placeholders for variable substitution
     * @return  results of substituting the placeholders with values from the variables object,
     *          or the variables object when the data is empty
     */
    public JsonObject mergeData(JsonObject variables, JsonObject data) {
        // Null variables return data unchanged. Empty or null data returns the variables object
        // itself, so writing into the result writes into variables.
        if (variables != null) {
            if (!JsonUtils.isEmptyOrNull(data)) {
                JsonObject temp = (data != null) ? JsonUtils.copyJsonObject(data) : new JsonObject();

                for (String key : JsonUtils.keySet(data)) {
                    String value = JsonUtils.getString(data, key);
                    temp.addProperty(key, replaceVariables(variables, value));
                }

                data = temp;
            } else {
                data = variables;
            }
        }

        return data;
    }

    /**
     * Substitutes each variable key found in the template with its value.
     *
     * @param variables  keys to look for and the values to put in their place
     * @param template  text containing the variable keys
     * @return  converted template
     */
    public String replaceVariables(JsonObject variables, String template) {
        // Keys are replaced in keySet order, e.g. {"$a":"x"} turns "page-$a" into "page-x". A
        // value that contains another key may or may not be replaced again, depending on that
        // order.
        String result = template;
        for (String key : JsonUtils.keySet(variables)) {
            String value = JsonUtils.getString(variables, key);
            result = StringUtils.replaceLiteral(result, key, value);
        }

        return result;
    }

    abstract public void track(JsonObject data, JsonObject variables);
}
