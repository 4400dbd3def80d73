/*
 * Wraps one private preference file with typed getters and setters under fixed keys. Settings and
 * transactions are stored as JSON strings and read back with Gson. The four account keys are
 * written together at login and removed together at logout, and isLoggedIn depends only on the
 * token key. The guest user_id lives under its own key and is not touched by login or logout.
 */
package com.lorvebex.sdk.backup;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.lorvebex.sdk.constants.Constants;

import org.json.JSONObject;

/**
 * The user's guest id, settings, account credentials and transactions, kept in preferences.
 */
public class SharedPrefsHandler {

    /**
     * The app's preference file, shared by every class that keeps state there.
     */
    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getSavedUserId(Context context) {
        return prefs(context).getString("user_id", null);
    }

    public static void saveUserId(String userId, Context context) {
        prefs(context).edit().putString("user_id", userId).apply();
    }

    public static UserSettings getUserSettings(Context context) {
        String settings = prefs(context).getString("user_settings", null);
        // Returns null rather than defaults when no settings have been saved yet.
        return settings == null ? null : new Gson().fromJson(settings, UserSettings.class);
    }

    public static void saveUserSettings(JSONObject settings, Context context) {
        prefs(context).edit().putString("user_settings", settings.toString()).apply();
    }

    /**
     * Checks only the type, not the object's contents.
     */
    public static boolean validSettings(Object settings) {
        return settings instanceof JSONObject;
    }

    public static JSONObject createNewSettings() {
        UserSettings settings = new UserSettings();
        settings.prediction_option = 1;
        return settings.toJSON();
    }

    public static boolean isLoggedIn(Context context) {
        // Only the presence of the token counts, whatever its value.
        return getRemoteUserToken(context) != null;
    }

    public static String getRemoteUserToken(Context context) {
        return prefs(context).getString("remote_token", null);
    }

    public static String getRemoteUsername(Context context) {
        return prefs(context).getString("remote_username", null);
    }

    public static void saveRemoteUserCredentials(Context context, String id, String username, String token, String transactions) {
        prefs(context).edit().putString("remote_id", id).putString("remote_username", username)
                .putString("remote_token", token).putString("transactions", transactions).apply();
    }

    public static void logout(Context context) {
        // Removes the same four keys that saveRemoteUserCredentials writes, so isLoggedIn becomes
        // false afterwards; the guest user_id and the settings stay.
        prefs(context).edit().remove("remote_id").remove("remote_username").remove("remote_token").remove("transactions").apply();
    }

    public static void saveUserTransactions(Context context, String transactions) {
        prefs(context).edit().putString("transactions", transactions).apply();
    }

    public static RemoteTransaction[] getReadableTransactions(Context context) {
        // Defaults to "[]" so a user with nothing saved gets an empty array.
        return new Gson().fromJson(prefs(context).getString("transactions", "[]"), RemoteTransaction[].class);
    }
}
