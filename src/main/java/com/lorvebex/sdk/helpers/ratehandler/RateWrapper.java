/*
 * Each checkForRate call raises a launch counter in the shared preferences and shows the rating
 * dialog at exactly the configured count. Pressing Rate stores the rated flag and opens the store
 * page, while Later stores nothing, so a later direct showRate call can still ask.
 */
package com.lorvebex.sdk.helpers.ratehandler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.lorvebex.sdk.backup.SharedPrefsHandler;
import com.lorvebex.sdk.constants.Constants;
import com.lorvebex.sdk.helpers.AppUtils;
import com.lorvebex.sdk.singleton.GlobalSingleton;

/**
 * Counts launches and asks for a rating once the count reaches the settings' rate_covering_games,
 * unless the user already rated.
 */
public class RateWrapper {

    public static void checkForRate(Activity activity) {
        SharedPreferences prefs = SharedPrefsHandler.prefs(activity);
        // The counter is saved before the check, so the first call compares 1. With
        // rate_covering_games 5, only the fifth call shows the dialog, because the test is
        // equality and the counter keeps growing; a setting of 0 is never met.
        int count = prefs.getInt(Constants.key_rate_count, 0) + 1;
        prefs.edit().putInt(Constants.key_rate_count, count).apply();
        if (!prefs.getBoolean(Constants.KEY_RATE, false) && count == GlobalSingleton.getRateCoveringGames(activity)) {
            showRate(activity);
        }
    }

    public static void showRate(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("Rate the app")
                .setMessage("Do you enjoy the tips? Please rate us.")
                .setPositiveButton("Rate", (dialog, which) -> {
                    SharedPrefsHandler.prefs(activity).edit().putBoolean(Constants.KEY_RATE, true).apply();
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppUtils.getStoreLink(activity))));
                })
                .setNegativeButton("Later", null)
                .show();
    }
}
