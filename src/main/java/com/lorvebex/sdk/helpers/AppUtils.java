package com.lorvebex.sdk.helpers;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Small shared helpers: dates, the store link and the backend requests.
 */
public class AppUtils {

    public static String getTodayStringDateFormatTip() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    public static String getStoreLink(Context context) {
        return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
    }

    /**
     * GET; network errors are only logged.
     */
    public static void get(Context context, String url, Response.Listener<String> listener) {
        Volley.newRequestQueue(context).add(new StringRequest(Request.Method.GET, url, listener, Throwable::printStackTrace));
    }

    /**
     * POST with the JSON payload in the form field "data", as the purchase and VIP APIs take it.
     */
    public static void postData(Context context, String url, JSONObject data, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        Volley.newRequestQueue(context).add(new StringRequest(Request.Method.POST, url, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                return Collections.singletonMap("data", data.toString());
            }
        });
    }
}
