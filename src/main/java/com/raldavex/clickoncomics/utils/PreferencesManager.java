package com.raldavex.clickoncomics.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.raldavex.clickoncomics.Constants;

/**
 * Provides easy access to application settings and preferences.
 */
public class PreferencesManager {
    /**
     * Private constructor to prevent instantiation.
     */
    private PreferencesManager() {
    }

    /**
     * Public method to set a string preference.
     *
     * @param context A valid context
     * @param key     The setting to modify
     * @param value   The new value for the setting
     */
    public static void set(Context context, String fileName, Constants.SharedPreferenceKeys key, String value) {
        SharedPreferences prefs = context.getSharedPreferences(fileName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        // An empty or null value is stored as null, which SharedPreferences treats as removing the
        // key. A later getString then returns the default rather than an empty string.
        edit.putString(key.key, TextUtils.isEmpty(value) ? null : value);
        // commit writes to disk on the calling thread and blocks it. Its boolean result is
        // discarded, so a failed write goes unnoticed.
        edit.commit();
    }

    /**
     * Public method to get a string preference.
     *
     * @param context A valid context
     * @param key     The setting key to retrieve.
     * @return The value of the setting.
     */
    public static String getString(Context context, String fileName, Constants.SharedPreferenceKeys key) {
        return getString(context, fileName, key, null);
    }

    /**
     * Public method to get a string preference.
     *
     * @param context       A valid context
     * @param key           The setting key to retrieve
     * @param defaultString The default value to return if the key is not
     *                      present.
     * @return The value of the setting.
     */
    public static String getString(Context context, String fileName, Constants.SharedPreferenceKeys key,
                                   String defaultString) {
        SharedPreferences prefs = context.getSharedPreferences(fileName,
                Context.MODE_PRIVATE);
        return prefs.getString(key.key, defaultString);
    }

    /**
     * Public method to set a long preference.
     *
     * @param context A valid context
     * @param key     The setting to modify
     * @param value   The new value for the setting
     */
    public static void set(Context context, String fileName, Constants.SharedPreferenceKeys key, Long value) {
        SharedPreferences prefs = context.getSharedPreferences(fileName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        // The boxed Long is unboxed here, so passing null throws NullPointerException.
        edit.putLong(key.key, value);
        edit.commit();
    }

    /**
     * Public method to get a long preference.
     *
     * @param context A valid context
     * @param key     The setting key to retrieve.
     * @return The value of the setting.
     */
    public static Long getLong(Context context, String fileName, Constants.SharedPreferenceKeys key) {
        // A missing key reads as 0, so a stored 0 cannot be told apart from an absent one.
        return getLong(context, fileName, key, 0L);
    }

    /**
     * Public method to get a long preference.
     *
     * @param context The context
     * @param key     The key of the setting to retrieve
     * @param defaultLong The default value to return if the key is not present
     * @return The value of the setting
     */
    public static Long getLong(Context context, String fileName, Constants.SharedPreferenceKeys key,
                               long defaultLong) {
        SharedPreferences prefs = context.getSharedPreferences(fileName,
                Context.MODE_PRIVATE);
        // If the key holds a value of another type, SharedPreferences throws ClassCastException
        // instead of returning the default.
        return prefs.getLong(key.key, defaultLong);
    }

    public static void clearPreferences(final Context context, final String fileName) {
        SharedPreferences prefs = context.getSharedPreferences(fileName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // This removes every key in the named file, not only the ones this class wrote.
        editor.clear();
        editor.commit();
    }
}
