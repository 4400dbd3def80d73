/*
 * Gates a feature behind a rewarded video and calls adWasDisplayed when access is granted. It uses
 * one of four ad networks chosen by GlobalSingleton.getCurrentAdsProvider: 2 AppLovin, 3 AppLovin
 * MAX, 4 Unity, anything else AdMob. startRewardedVideo grants access at once if a view was
 * recorded within the last hour; otherwise it starts loading an ad and either shows a
 * Yes/Later/VIP popup or, within 10 seconds of the last Yes, retries directly. onClickedYes plays
 * the ad when ready, or lets the user through after enough failed tries. Every grant stores a
 * timestamp through setVideoViewed, and all state is static, so every caller shares it.
 */
package com.lorvebex.sdk.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.lorvebex.aitipstero.R;
import com.lorvebex.aitipstero.ui.account.purchasing.BuyOptionsFragment;
import com.lorvebex.sdk.constants.Constants;
import com.lorvebex.sdk.singleton.GlobalSingleton;
import com.lorvebex.sdk.ui.base.BaseActivity;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.Map;

public class RewardedVideoWrapper {

    /**
     * Time in epoch milliseconds of the last Yes tap in the popup, starting at 0. onClickedYes
     * measures its 8-second give-up window from it, and quick retries that skip the popup leave it
     * unchanged.
     */
    static double timeOfFirstTry;
    /**
     * Time of the last onClickedYes call; startRewardedVideo skips the popup while less than
     * 10,000 ms have passed. Starting at 0 makes the first call always show the popup.
     */
    static double time_click_yes;
    /**
     * Number of onClickedYes attempts since the popup last opened; reset to 0 just before
     * showQueryPopup.
     */
    static int counter;

    private static AppLovinIncentivizedInterstitial incentivizedInterstitial;

    /**
     * Callbacks for one request; adWasDisplayed means access is granted, whether or not an ad
     * actually played.
     */
    public interface RewardedVideoCallbacks{
        void adWasDisplayed();
        boolean adNotLoaded(); //return false to show default toast message popup.
        boolean onAdDenied();
    }

    private static MaxRewardedAd rewardedAd;

    public static void startRewardedVideo(Activity ctxDialog, RewardedVideoCallbacks listener_1){

        //Avoid FC on missing callbacks
        if(listener_1==null){
            // Showing the toast is wrapped so that a failure still reaches the early return.
            try {
                Toast.makeText(ctxDialog, "RewardedVideoCallbacks are null", Toast.LENGTH_LONG).show();
            } catch (Exception e) {
            }
            return;
        }

        // Both times are epoch milliseconds held as doubles.
        double current_time = System.currentTimeMillis();
        double last_view_time = getLastTimeVideoViewed(ctxDialog);

        //Check if ad display within last 1 hour.
        if(current_time - last_view_time < 1 * 60 * 60 * 1000){
            // A view recorded within the last 3,600,000 ms grants access at once with no ad. For
            // example, a view at 10:00 covers a call at 10:30. A never-viewed install reads 0, so
            // it never passes this check.
            listener_1.adWasDisplayed();
            return;
        }

        //For applovin
        if(GlobalSingleton.getCurrentAdsProvider(ctxDialog) == 2) {
            // Created once and set back to null by displayVideoAd's listeners after a hide or a
            // failed reward, so the next call builds and preloads a fresh instance. The preload
            // listener ignores the result; readiness is read later in isVideoLoaded.
            if (incentivizedInterstitial == null) {
                incentivizedInterstitial = AppLovinIncentivizedInterstitial.create(ctxDialog);
            }
            if (!incentivizedInterstitial.isAdReadyToDisplay()) {
                incentivizedInterstitial.preload(new AppLovinAdLoadListener() {
                    @Override
                    public void adReceived(AppLovinAd ad) {

                    }

                    @Override
                    public void failedToReceiveAd(int errorCode) {

                    }
                });
            }
        }else if(GlobalSingleton.getCurrentAdsProvider(ctxDialog) == 3) { //Max rewarded ad load
            // Created once; the listener is set on every call, so completions reach this call's
            // context and callbacks.
            if(rewardedAd == null){
                rewardedAd = MaxRewardedAd.getInstance( "YOUR_MAX_REWARDED_AD_UNIT_ID", ctxDialog );
            }
                rewardedAd.setListener(new MaxRewardedAdListener() {
                    @Override
                    public void onAdLoaded(MaxAd maxAd) {

                    }

                    @Override
                    public void onAdLoadFailed(String s, MaxError maxError) {

                    }

                    @Override
                    public void onAdDisplayed(MaxAd maxAd) {

                    }

                    @Override
                    public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {

                    }

                    @Override
                    public void onAdHidden(MaxAd maxAd) {

                    }

                    @Override
                    public void onAdClicked(MaxAd maxAd) {

                    }

                    @Override
                    public void onRewardedVideoStarted(MaxAd maxAd) {

                    }

                    @Override
                    public void onRewardedVideoCompleted(MaxAd maxAd) {
                        setVideoViewed(ctxDialog);
                        listener_1.adWasDisplayed();
                    }

                    @Override
                    public void onUserRewarded(MaxAd maxAd, MaxReward maxReward) {

                    }

                    @Override
                    public void onAdRevenuePaid(MaxAd maxAd) {

                    }
                });

            // The load is requested on every call; whether it finished is read later through
            // isReady().
            rewardedAd.loadAd();
        }else if(GlobalSingleton.getCurrentAdsProvider(ctxDialog) == 4){ //Unity
             // Each call replaces the previous call's listener before initializing.
             loadUnityAd(ctxDialog, listener_1);
        }
        else { //Admob
            // An AdMob ad is fetched only when none is held. The load finishes asynchronously, so
            // the isVideoLoaded check that can follow immediately may still find nothing.
            if(mRewardedVideoAd == null) {
                preloadAd(ctxDialog);
            }
        }

        double current_time_1 = System.currentTimeMillis();
        // Example: Yes tapped at t=0 and this call at t=7,000 ms gives 7,000 < 10,000, so the
        // popup is skipped and counter keeps climbing; at t=12,000 the popup shows again with
        // counter reset.
        double time_since_yes_clicked = current_time_1 - time_click_yes;
        if(time_since_yes_clicked < 10000 ){
            onClickedYes(ctxDialog, listener_1);
        }else{
            counter = 0;
            showQueryPopup(ctxDialog, listener_1);
        }

    }

    /**
     * Holds the context and callbacks of the startRewardedVideo call that registered it. Only a
     * COMPLETED finish records a view and grants access, while skipped or failed plays do nothing.
     */
    private static class UnityAdsListener implements  IUnityAdsListener {
        Context ctx;
        RewardedVideoCallbacks listener;
        UnityAdsListener(Context context, RewardedVideoCallbacks callbacks) {
            ctx = context;
            listener = callbacks;
        }

        @Override
        public void onUnityAdsReady(String s) {

        }

        @Override
        public void onUnityAdsStart(String s) {

        }

        @Override
        public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
            if(finishState.equals(UnityAds.FinishState.COMPLETED)){
                setVideoViewed(ctx);
                listener.adWasDisplayed();
            } else if (finishState.equals(UnityAds.FinishState.SKIPPED)) {

            } else if (finishState.equals(UnityAds.FinishState.ERROR)) {

            }
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {

        }
    }

    private static UnityAdsListener unityAdsListener;

    private static void loadUnityAd(Context context, RewardedVideoCallbacks listener){
        // Removing the previous listener first leaves only the latest call's callbacks registered,
        // so one finished ad grants access once, to the newest request. initialize is called again
        // on every request.
        UnityAds.removeListener(unityAdsListener);
        unityAdsListener = new UnityAdsListener(context, listener);
        UnityAds.addListener(unityAdsListener);
        UnityAds.initialize(context, "YOUR_UNITY_GAME_ID", GlobalSingleton.getUnityTestMode());
    }

    private static void showQueryPopup(Activity ctxDialog, RewardedVideoCallbacks listener){
        try {
            View viewInflated = LayoutInflater.from(ctxDialog).inflate(R.layout.z_sy_video_popup_b, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(ctxDialog);
            builder.setView(viewInflated);
            Dialog dialog = builder.create();
            // Cancelling the popup, like Later, only closes it and grants nothing.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            viewInflated.findViewById(R.id.btn_later).setOnClickListener(view -> dialog.dismiss());
            viewInflated.findViewById(R.id.btn_submit).setOnClickListener(view -> {
                // The first-try time is stamped before onClickedYes so the 8-second window starts
                // at this tap.
                timeOfFirstTry = System.currentTimeMillis();
                onClickedYes(ctxDialog, listener);
                dialog.dismiss();
            });
            // The cast requires a BaseActivity; the VIP purchase screen opens as a tagged fragment
            // instead of an ad.
            viewInflated.findViewById(R.id.btn_vip).setOnClickListener(view -> {
                ((BaseActivity)ctxDialog).addFragmentWithTag(new BuyOptionsFragment(true, false), "vip_buy_options");
                dialog.dismiss();
            });
            dialog.show();
        } catch (Exception e) {

        }
    }

    /**
     * Each attempt counts once and stamps time_click_yes. If no ad is ready, access is granted
     * anyway once more than 8,000 ms have passed since the Yes tap or on the seventh attempt. For
     * example, tapping at t=0 and retrying at t=8,500 grants access and records a view that covers
     * the next hour.
     */
    private static void onClickedYes(Activity ctxDialog, RewardedVideoCallbacks listener){
        counter++;

        time_click_yes = System.currentTimeMillis();
        if(isVideoLoaded(ctxDialog)) {
            displayVideoAd(ctxDialog, listener);
        } else {
            double current_time = System.currentTimeMillis();
            double time_since_first_try_clicked = current_time - timeOfFirstTry;
            if (time_since_first_try_clicked > 8000 || counter > 6) { //'counter > 6' means the button was clicked more than 6 times.
                setVideoViewed(ctxDialog);
                listener.adWasDisplayed();
            } else {
                // A callback returning true has handled the failure itself, so the default toast
                // is skipped.
                if(!listener.adNotLoaded()){
                    showToastVideoNotReady(ctxDialog);
                }
            }
        }
    }

    /**
     * apply() writes asynchronously; the value is a long read back by getLastTimeVideoViewed from
     * the same unprefixed preference file.
     */
    private static void setVideoViewed(Context ctxDialog){
        ctxDialog.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putLong("key_video_viewed", System.currentTimeMillis()).apply();
    }

    /**
     * Returns 0 when no view was ever stored, which startRewardedVideo treats as long expired.
     */
    public static double getLastTimeVideoViewed(Context ctxDialog){
        return ctxDialog.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE)
                                .getLong("key_video_viewed", 0);
    }

    /**
     * For providers 2 and 3 the instance read here is the one startRewardedVideo created or
     * reused; for AdMob a held ad reference counts as loaded.
     */
    private static boolean isVideoLoaded(Activity ctxDialog){
        if(GlobalSingleton.getCurrentAdsProvider(ctxDialog) == 2) {
            return incentivizedInterstitial.isAdReadyToDisplay();
        }else if (GlobalSingleton.getCurrentAdsProvider(ctxDialog) == 3) {
            return rewardedAd.isReady();
        }else if (GlobalSingleton.getCurrentAdsProvider(ctxDialog) == 4) {
            return UnityAds.isReady("Rewarded_Android");
        }
        // Any other provider value falls through to this AdMob check.
        return mRewardedVideoAd != null;
    }


    private static void showToastVideoNotReady(Context ctxDialog){
        String message = "Video not loaded yet. Please try again in a few seconds.";
        Toast.makeText(ctxDialog,message,
                        Toast.LENGTH_LONG).show();
    }
    ///////////////////// Rewarded Video /////////////////
    private static RewardedAd mRewardedVideoAd;

    /**
     * Keeps the loaded ad in mRewardedVideoAd. A failed load only logs and leaves the field as it
     * was, so the next startRewardedVideo retries while it stays null.
     */
    public static void preloadAd(Context context){
        Log.e("adsv", "Preloading");
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(context, Constants.getRewardedVideo(), adRequest, new RewardedAdLoadCallback(){
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.e("adsv", "Loading Failed");
            }

            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                Log.e("adsv", "Loading OK");

                mRewardedVideoAd = rewardedAd;
            }
        });
    }

    private static void displayVideoAd(Activity activity, RewardedVideoCallbacks c){

        if (GlobalSingleton.getCurrentAdsProvider(activity) == 2) {

            // Access is granted once per view, on a verified reward or on a fully watched
            // playback, whichever comes first.
            boolean[] granted = {false};
            // The reward and playback listeners can both fire for one view; the shared flag grants
            // access only once. Rejection, over quota, failed validation, decline and hide all
            // drop the instance so the next request creates a new one.
            incentivizedInterstitial.show(activity,new AppLovinAdRewardListener() {
                        @Override
                        public void userRewardVerified(AppLovinAd appLovinAd, Map<String, String> map) {
                            if (!granted[0]) {
                                granted[0] = true;
                                setVideoViewed(activity);
                                c.adWasDisplayed();
                            }
                        }

                        @Override
                        public void userOverQuota(AppLovinAd appLovinAd, Map<String, String> map) {
                            incentivizedInterstitial = null;
                        }

                        @Override
                        public void userRewardRejected(AppLovinAd appLovinAd, Map<String, String> map) {
                            incentivizedInterstitial = null;
                        }

                        @Override
                        public void validationRequestFailed(AppLovinAd appLovinAd, int i) {
                            incentivizedInterstitial = null;
                        }

                        @Override
                        public void userDeclinedToViewAd(AppLovinAd appLovinAd) {
                            incentivizedInterstitial = null;
                        }
                    },
                    new AppLovinAdVideoPlaybackListener() {
                        @Override
                        public void videoPlaybackBegan(AppLovinAd appLovinAd) {

                        }

                        @Override
                        public void videoPlaybackEnded(AppLovinAd appLovinAd, double v, boolean b) {
                            if (b && !granted[0]) {
                                //Video completed.
                                //Give rewards.
                                granted[0] = true;
                                setVideoViewed(activity);
                                c.adWasDisplayed();
                            }
                        }
                    },
                    new AppLovinAdDisplayListener() {
                        @Override
                        public void adDisplayed(AppLovinAd appLovinAd) {

                        }

                        @Override
                        public void adHidden(AppLovinAd appLovinAd) {
                            incentivizedInterstitial = null;
                        }
                    }, new AppLovinAdClickListener() {
                        @Override
                        public void adClicked(AppLovinAd appLovinAd) {

                        }
                    });
        }else if (GlobalSingleton.getCurrentAdsProvider(activity) == 3) {
            // The result arrives through the listener set by this call's startRewardedVideo.
            rewardedAd.showAd();
        }else if (GlobalSingleton.getCurrentAdsProvider(activity) == 4) {
            // The outcome arrives through the UnityAdsListener registered in loadUnityAd, for the
            // same Rewarded_Android placement checked in isVideoLoaded.
            UnityAds.show(activity, "Rewarded_Android");
        } else {
            // Clearing the reference after dismissal or a failed show makes the next
            // startRewardedVideo call preloadAd again.
            mRewardedVideoAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when ad is shown.
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when ad fails to show.
                    // Don't forget to set the ad reference to null so you
                    // don't show the ad a second time.
                    mRewardedVideoAd = null;
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when ad is dismissed.
                    // Don't forget to set the ad reference to null so you
                    // don't show the ad a second time.
                    mRewardedVideoAd = null;
                }
            });

            // The reward callback records the view and grants access; dismissing before the reward
            // leaves access ungranted.
            mRewardedVideoAd.show(activity, rewardItem -> {
                setVideoViewed(activity);
                c.adWasDisplayed();
            });
        }
    }

}
