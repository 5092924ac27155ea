/*
 * Reads values from org.json objects and arrays. A missing key, an explicit JSON null or a value
 * of the wrong type all give the same fallback: null for objects, arrays and strings, -1 for
 * numbers, and false for booleans.
 */
package com.raldavex.clickoncomics.utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Some utility to make the access of JSON objects safe.
 */
public class JSONUtils {
    public static JSONObject optJSONObject(JSONObject jsonObject, String key) {
        return jsonObject.isNull(key) ? null : jsonObject.optJSONObject(key);
    }

    public static JSONObject optJSONObject(JSONArray jsonArray, int pos) {
        return jsonArray.isNull(pos) ? null : jsonArray.optJSONObject(pos);
    }

    public static JSONArray optJSONArray(JSONObject jsonObject, String key) {
        return jsonObject.isNull(key) ? null : jsonObject.optJSONArray(key);
    }

    public static String optString(JSONObject jsonObject, String key) {
        // The isNull check runs first so that a JSON null gives null rather than the text "null".
        return jsonObject.isNull(key) ? null : jsonObject.optString(key, null);
    }

    public static int optInt(JSONObject jsonObject, String key) {
        // A stored -1 looks the same to callers as a missing value.
        return jsonObject.isNull(key) ? -1 : jsonObject.optInt(key, -1);
    }

    public static float optFloat(JSONObject jsonObject, String key) {
        return jsonObject.isNull(key) ? -1 : (float) jsonObject.optDouble(key, -1);
    }

    public static boolean optBoolean(JSONObject jsonObject, String key) {
        return jsonObject.isNull(key) ? false : jsonObject.optBoolean(key, false);
    }
}
