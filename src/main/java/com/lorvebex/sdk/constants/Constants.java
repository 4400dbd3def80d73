/*
 * Collects shared constants in one place: preference file and key names, backend and store
 * addresses, an ad display interval, and ad unit identifiers. The ad identifiers are private and
 * are handed out through static getters; RewardedVideoWrapper loads its AdMob rewarded ad with
 * getRewardedVideo().
 */
package com.lorvebex.sdk.constants;

public class Constants {

    public static final String KEY_RATE = "fewfr345";
    public static final String key_rate_count = "qwfertghyj35";
    /**
     * Serves as a SharedPreferences file name. NotificationHandler prefixes it with the package
     * name, while RewardedVideoWrapper uses it alone, so those two classes read and write
     * different preference files.
     */
    public static final String PREFS_NAME = "fgwr4t6566678w";


    public static final String API_URL = "https://backend.example/retrob/api.php";
    public static final String API_URL_BACKUP = "https://backup.example/apps/retrob.json";
    public static final String API_URL_VIP = "https://backend.example/ai1/purchase_api_v1.php";
    public static final String API_URL_VIP_GAMES = "https://backend.example/ai1/vip_games.php";
    public static final String SOFA_LINK = "https://play.google.com/store/apps/details?id=com.sofascore.results&referrer=utm_source%3Dexampleapp%26utm_medium%3Dbanner%26utm_campaign%3Dapp_banner";

    public static final String PP_URL = "";

    public static final int DELTA_TOUCHES_ADS = 2;


    private static final String TEST_INTERSTITIAL = "ca-app-pub-3940256099942544/1033173712";
    private static final String TEST_REWARDED_VIDEO = "ca-app-pub-3940256099942544/5224354917";
    private static final String TEST_APP = "ca-app-pub-3940256099942544~3347511713";
    private static final String TEST_BANNER = "ca-app-pub-3940256099942544/6300978111";


    /**
     * Each getter below returns one of these four values unchanged.
     */
    private static final String INTERSTITIAL = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    private static final String REWARDED_VIDEO = "YOUR_REWARDED_VIDEO_AD_UNIT_ID";
    private static final String APP = "YOUR_ADMOB_APP_ID";
    private static final String BANNER =  "YOUR_BANNER_AD_UNIT_ID";


    public static final String getInterstitial(){
        return INTERSTITIAL;
    }

    public static final String getRewardedVideo(){
        return REWARDED_VIDEO;
    }

    public static final String getAppAddIdBanner(){
        return APP;
    }

    public static final String getBanner(){
        return BANNER;
    }

}
