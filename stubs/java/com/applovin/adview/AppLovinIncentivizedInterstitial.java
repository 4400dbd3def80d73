// Stand-in for the AppLovin rewarded interstitial: no ad network here; preload succeeds at once and show reports displayed, rewarded and hidden.
package com.applovin.adview;

import android.app.Activity;
import android.content.Context;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

import java.util.HashMap;

public class AppLovinIncentivizedInterstitial {
    private boolean loaded;

    public static AppLovinIncentivizedInterstitial create(Context context) {
        return new AppLovinIncentivizedInterstitial();
    }

    public boolean isAdReadyToDisplay() {
        return loaded;
    }

    /**
     * Reports the ad received at once, with no download.
     */
    public void preload(AppLovinAdLoadListener listener) {
        loaded = true;
        if (listener != null) {
            listener.adReceived(new AppLovinAd());
        }
    }

    /**
     * Fires display, playback, reward and hide callbacks in one synchronous call, unlike a real ad
     * shown on screen.
     */
    public void show(Activity activity, AppLovinAdRewardListener rewardListener,
            AppLovinAdVideoPlaybackListener playbackListener, AppLovinAdDisplayListener displayListener,
            AppLovinAdClickListener clickListener) {
        loaded = false;
        AppLovinAd ad = new AppLovinAd();
        if (displayListener != null) {
            displayListener.adDisplayed(ad);
        }
        if (playbackListener != null) {
            playbackListener.videoPlaybackBegan(ad);
        }
        if (rewardListener != null) {
            rewardListener.userRewardVerified(ad, new HashMap<>());
        }
        if (playbackListener != null) {
            playbackListener.videoPlaybackEnded(ad, 100, true);
        }
        if (displayListener != null) {
            displayListener.adHidden(ad);
        }
    }
}
