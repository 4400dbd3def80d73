/*
 * Keeps app-wide state in static fields: the activity handed to init, ad switches and interstitial
 * intervals filled in elsewhere, smart banners and the leagues list. The ad provider and
 * rate_covering_games go to the shared preferences instead, so they outlive the process. Several
 * methods use the stored activity as their Context, so init must run before setRateCoveringGames,
 * refreshAdsStatus or startLeaguesDownloadBackground.
 */
package com.lorvebex.sdk.singleton;

import android.content.Context;

import com.lorvebex.aitipstero.storage.ShortLeague;
import com.lorvebex.sdk.backup.RemoteTransaction;
import com.lorvebex.sdk.backup.SharedPrefsHandler;
import com.lorvebex.sdk.helpers.AppUtils;
import com.lorvebex.sdk.helpers.smartbanners.storage.SmartBannerData;
import com.lorvebex.sdk.ui.base.BaseActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * App-wide state: the running activity, the ad settings of the last games download, smart banners
 * and the leagues list.
 */
public class GlobalSingleton {

    private static final GlobalSingleton instance = new GlobalSingleton();

    public static BaseActivity activity;
    public static boolean banner_ads_disabled = false;
    public static int video_ads_enabled;
    public static int interstitial_ads_enabled;
    public static int huawei_ads_enabled;
    public static int ads_interstitial_delta_1;
    public static int ads_interstitial_delta_2;
    public static Map<Integer, SmartBannerData> smartBannersMap = new HashMap<>();
    public static ArrayList<ShortLeague> leagues = new ArrayList<>();

    public static void init(BaseActivity a) {
        activity = a;
    }

    public static GlobalSingleton getInstance() {
        return instance;
    }

    public BaseActivity getActivity() {
        return activity;
    }

    public static void saveNewAdsProvider(Context context, int provider) {
        SharedPrefsHandler.prefs(context).edit().putInt("ads_provider", provider).apply();
    }

    public static int getCurrentAdsProvider(Context context) {
        // Provider 1 is the default until saveNewAdsProvider stores another number.
        return SharedPrefsHandler.prefs(context).getInt("ads_provider", 1);
    }

    public static boolean getUnityTestMode() {
        return false;
    }

    public static void setRateCoveringGames(JSONObject settings) {
        // A missing rate_covering_games stores 0, which RateWrapper's equality check never meets
        // because its count starts at 1.
        SharedPrefsHandler.prefs(activity).edit().putInt("rate_covering_games", settings.optInt("rate_covering_games")).apply();
    }

    public static int getRateCoveringGames(Context context) {
        return SharedPrefsHandler.prefs(context).getInt("rate_covering_games", 0);
    }

    /**
     * Recomputed from scratch: the flag is cleared first and set only if some stored product 10
     * transaction is valid, so after an expired purchase a refresh shows banners again.
     */
    public static void refreshAdsStatus() {
        banner_ads_disabled = false;
        for (RemoteTransaction transaction : SharedPrefsHandler.getReadableTransactions(activity)) {
            if (transaction.productid == 10 && transaction.isValid()) {
                banner_ads_disabled = true;
            }
        }
    }

    /**
     * The new list replaces leagues only after every entry has parsed, so a malformed entry leaves
     * the previous list in place; network errors are only logged by AppUtils.get.
     */
    public static void startLeaguesDownloadBackground() {
        AppUtils.get(activity, "https://api.backend.example/wtadmin/global/ajax/appApi.php?app=GLOBAL1&fn=getLeagues", response -> {
            try {
                JSONArray array = new JSONObject(response).getJSONArray("leagues");
                ArrayList<ShortLeague> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject league = array.getJSONObject(i);
                    list.add(new ShortLeague(league.getLong("league_id"), league.getString("league_name"), league.getString("country_name"), league.getInt("league_favorite"), league.getInt("league_star")));
                }
                leagues = list;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }
}
