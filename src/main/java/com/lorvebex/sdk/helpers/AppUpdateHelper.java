/*
 * Reads the installed package's versionCode and compares it with the settings' app_version; when
 * the settings number is higher, a dialog's Update button opens this package's store page.
 */
package com.lorvebex.sdk.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import org.json.JSONObject;

/**
 * Offers the store page when the settings name a newer app_version than the installed versionCode.
 */
public class AppUpdateHelper {

    public static void init(Activity activity, JSONObject settings) {
        try {
            int installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
            // optLong yields 0 when app_version is missing or not a number, so no dialog appears
            // then; app_version 42 against versionCode 41 shows it.
            if (settings.optLong("app_version") > installed) {
                new AlertDialog.Builder(activity)
                        .setTitle("Update available")
                        .setMessage("A new version of the app is available.")
                        .setPositiveButton("Update", (dialog, which) -> activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppUtils.getStoreLink(activity)))))
                        .setNegativeButton("Later", null)
                        .show();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
