/*
 * Stores the user's notification choice in SharedPreferences and mirrors it onto a Firebase Cloud
 * Messaging topic subscription. init() keeps the context and at once subscribes to or unsubscribes
 * from the topic according to the stored flag, which reads as true until something is saved.
 * Saving a new value does not touch the subscription; callers pass the value to
 * refreshNotificationsRemote for that.
 */
package com.lorvebex.sdk.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.messaging.FirebaseMessaging;
import com.lorvebex.sdk.constants.Constants;
import com.lorvebex.sdk.ui.base.BaseActivity;

/**
 * Keeps the application context of the activity from init() in a static field, so init() must run
 * before getNotificationsEnabled() or setNotificationsEnabled().
 */
public class NotificationHandler {
    static Context act;

    public static void init(Activity a){
        // The cast throws ClassCastException unless the activity is a BaseActivity. The
        // application context outlives the activity, so the static field can hold it.
        act = ((BaseActivity) a).getApplicationContext();
        initNotifications();
    }

    static final String SAVE_NOTIF_KEY = "tipz_124com.syndicate.aitipsalliance";
    
    private static void  initActions(){
    }

    static final String TOPIC_NAME = "tips_ai";

    private static void initNotifications(){
        refreshNotificationsRemote(getNotificationsEnabled());
    }

    public static void refreshNotificationsRemote(boolean enabled){
        if(enabled){
            FirebaseMessaging.getInstance().subscribeToTopic(TOPIC_NAME);
        }else{
            FirebaseMessaging.getInstance().unsubscribeFromTopic(TOPIC_NAME);
        }
    }

    public static boolean getNotificationsEnabled(){
        SharedPreferences sharedPreferences = act.getSharedPreferences(act.getPackageName()+Constants.PREFS_NAME, Context.MODE_PRIVATE);
        return  sharedPreferences.getBoolean(SAVE_NOTIF_KEY , true);
    }

    public static boolean setNotificationsEnabled(boolean enabled){
        SharedPreferences sharedPreferences = act.getSharedPreferences(act.getPackageName()+Constants.PREFS_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.edit().putBoolean(SAVE_NOTIF_KEY , enabled).commit();
    }
    
}
