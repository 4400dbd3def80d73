/*
 * Gates the caller's start-up work behind a personalised-ads question. The answer goes to the
 * shared preferences, and the callback runs only after a button press, or at once when an answer
 * was saved earlier.
 */
package com.lorvebex.sdk.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;

import com.lorvebex.sdk.backup.SharedPrefsHandler;

/**
 * Asks once whether ads may be personalised, keeps the answer, then runs the callback; later
 * starts run the callback at once.
 */
public class AdsConsentWrapper {

    private static final String KEY_CONSENT = "ads_consent";

    public static void initAdsConsent(Activity activity, String publisherId, Runnable callback) {
        SharedPreferences prefs = SharedPrefsHandler.prefs(activity);
        // Only the key's presence counts here, so a stored "No" skips the dialog just as a stored
        // "Yes" does.
        if (prefs.contains(KEY_CONSENT)) {
            callback.run();
            return;
        }
        // Not cancelable, so a back press or an outside tap cannot close the dialog and leave the
        // callback unrun.
        new AlertDialog.Builder(activity)
                .setTitle("Your privacy")
                .setMessage("May we show you personalised ads?")
                .setCancelable(false)
                .setPositiveButton("Yes", (dialog, which) -> {
                    prefs.edit().putBoolean(KEY_CONSENT, true).apply();
                    callback.run();
                })
                .setNegativeButton("No", (dialog, which) -> {
                    prefs.edit().putBoolean(KEY_CONSENT, false).apply();
                    callback.run();
                })
                .show();
    }
}
