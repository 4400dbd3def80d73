// Stand-in for the AppLovin SDK entry point: one shared instance; initialization finishes at once.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    private static final AppLovinSdk INSTANCE = new AppLovinSdk();

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static AppLovinSdk getInstance(Context context) {
        return INSTANCE;
    }

    public void setMediationProvider(String provider) {
    }

    public void initializeSdk(SdkInitializationListener listener) {
        if (listener != null) {
            // Calls back at once with an empty configuration, while the real SDK calls back only
            // once its initialization finishes.
            listener.onSdkInitialized(new AppLovinSdkConfiguration());
        }
    }

    public String getSdkKey() {
        return "stub-sdk-key";
    }
}
