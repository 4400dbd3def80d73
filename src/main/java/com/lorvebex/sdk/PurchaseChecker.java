/*
 * Queues store purchases in preferences as ready-to-send request bodies and replays them to the
 * account backend. addTransaction appends one pending entry. checkAllTransactions posts every
 * pending entry; when the backend answers 200 for an entry, it removes that entry by its receipt
 * hash and saves the user transactions the backend returns. PHResponse hears when checking starts
 * and when the last request has answered, or right away when nothing is pending.
 */
package com.lorvebex.sdk;

import android.app.Activity;
import android.content.Context;

import com.lorvebex.sdk.backup.SharedPrefsHandler;
import com.lorvebex.sdk.constants.Constants;
import com.lorvebex.sdk.helpers.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps store purchases that the backend has not confirmed yet and sends them again until it does.
 */
public class PurchaseChecker {

    public interface PHResponse {
        void didStartChecking();

        void didFinishChecking();
    }

    private static final String KEY_PENDING = "pending_transactions";

    /**
     * Missing or unreadable storage reads as an empty array, so callers never handle a parse
     * error.
     */
    private static JSONArray getPending(Context context) {
        try {
            return new JSONArray(SharedPrefsHandler.prefs(context).getString(KEY_PENDING, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    public static void addTransaction(String token, String productId, int noDays, String receipt, Activity activity) {
        try {
            JSONObject transaction = new JSONObject();
            transaction.put("function", "add");
            transaction.put("token", token);
            transaction.put("product_id", productId);
            transaction.put("no_days", noDays);
            transaction.put("receipt_hash", receipt);
            // A read-modify-write of the whole stored array: the new entry is appended to what is
            // stored, and the full array is written back.
            SharedPrefsHandler.prefs(activity).edit().putString(KEY_PENDING, getPending(activity).put(transaction).toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void checkAllTransactions(Activity activity, PHResponse response) {
        response.didStartChecking();
        JSONArray pending = getPending(activity);
        // A one-element array gives the lambdas a counter they can all decrement, which a captured
        // plain local int cannot allow.
        int[] left = {pending.length()};
        // With nothing pending the loop below does not run, so finish is reported here; with two
        // pending entries, finish is reported only after both answers arrive.
        if (left[0] == 0) {
            response.didFinishChecking();
        }
        for (int i = 0; i < pending.length(); i++) {
            JSONObject transaction = pending.optJSONObject(i);
            Runnable done = () -> {
                if (--left[0] == 0) {
                    response.didFinishChecking();
                }
            };
            // The stored object is itself the request body, with function "add" and the purchase
            // fields set by addTransaction.
            AppUtils.postData(activity, Constants.API_URL_VIP, transaction, answer -> {
                try {
                    JSONObject json = new JSONObject(answer);
                    if (json.optInt("status_code") == 200) {
                        removePending(activity, transaction.getString("receipt_hash"));
                        SharedPrefsHandler.saveUserTransactions(activity, json.getJSONObject("user").getJSONArray("transactions").toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // done runs after success and after error alike, so a failed request still counts
                // toward finishing while its entry stays queued for the next check.
                done.run();
            }, error -> done.run());
        }
    }

    /**
     * Rebuilds the array without the entries whose receipt_hash matches, so all duplicates of one
     * receipt go together. It rereads storage instead of using the caller's copy, so entries added
     * in the meantime are kept.
     */
    private static void removePending(Context context, String receipt) {
        JSONArray pending = getPending(context);
        JSONArray kept = new JSONArray();
        for (int i = 0; i < pending.length(); i++) {
            if (!receipt.equals(pending.optJSONObject(i).optString("receipt_hash"))) {
                kept.put(pending.optJSONObject(i));
            }
        }
        SharedPrefsHandler.prefs(context).edit().putString(KEY_PENDING, kept.toString()).apply();
    }
}
