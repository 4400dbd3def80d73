/*
 * Ties shared behaviour to the activity lifecycle: the event bus registration from onCreate and
 * the network receiver are both released in onDestroy. Connectivity broadcasts become one
 * onInternetConnectedCallback per change from offline to online. An interstitial is loaded ahead
 * and shown when the count of AdQueryClickEvent reaches the intervals in GlobalSingleton, and a
 * fresh one is loaded after each show.
 */
package com.lorvebex.sdk.ui.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.lorvebex.aitipstero.R;
import com.lorvebex.sdk.constants.Constants;
import com.lorvebex.sdk.helpers.AppUtils;
import com.lorvebex.sdk.singleton.GlobalSingleton;
import com.lorvebex.sdk.storage.AdQueryClickEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of the app's activities: event bus registration, network listener, loading view, drawer,
 * fragment navigation, sharing and the interstitial shown on back taps.
 */
public class BaseActivity extends FragmentActivity {

    private BroadcastReceiver internetReceiver;
    private boolean connected;
    private InterstitialAd mInterstitialAd;
    private int backTaps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Unregisters only when initInternetListener ran, since unregistering a receiver that was
        // never registered throws.
        if (internetReceiver != null) {
            unregisterReceiver(internetReceiver);
        }
        super.onDestroy();
    }

    public void initInternetListener() {
        internetReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                checkInternet();
            }
        };
        registerReceiver(internetReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Also checks at once; because connected starts false, starting online fires the callback
        // right away.
        checkInternet();
    }

    private void checkInternet() {
        NetworkInfo info = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        boolean now = info != null && info.isConnected();
        // Fires only on a change from offline to online: further broadcasts while connected call
        // nothing, and going offline just resets connected.
        if (now && !connected) {
            onInternetConnectedCallback();
        }
        connected = now;
    }

    /**
     * Empty by default; subclasses override it to react to reconnection.
     */
    public void onInternetConnectedCallback() {
    }

    public void showLoading() {
        // Needs a view with id progress in the current layout, otherwise findViewById returns null
        // and this throws.
        findViewById(R.id.progress).setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        findViewById(R.id.progress).setVisibility(View.GONE);
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void openDrawer(View view) {
        ((DrawerLayout) findViewById(R.id.drawer_layout)).openDrawer(android.view.Gravity.START);
    }

    public void closeDrawer() {
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawers();
    }

    /**
     * Answers can arrive after the activity was stopped, so the state loss is allowed.
     */
    public void addFragmentWithTag(Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }

    public void shareApp() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, AppUtils.getStoreLink(this));
        startActivity(Intent.createChooser(intent, "Share via"));
    }

    public void initInterstitialAds() {
        // Loads only when the setting is exactly 1; any other value leaves mInterstitialAd null,
        // so no tap shows an ad.
        if (GlobalSingleton.interstitial_ads_enabled != 1) {
            return;
        }
        InterstitialAd.load(this, Constants.getInterstitial(), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                mInterstitialAd = null;
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AdQueryClickEvent event) {
        backTaps++;
        int first = GlobalSingleton.ads_interstitial_delta_1;
        int every = GlobalSingleton.ads_interstitial_delta_2;
        // Due at tap first, then every every taps after it: first 3 and every 2 give taps 3, 5, 7
        // and so on, while every 0 allows only tap first.
        boolean due = backTaps == first || (backTaps > first && every > 0 && (backTaps - first) % every == 0);
        // A due tap with no loaded ad is lost; the count still advances, so the next chance is the
        // next due tap.
        if (due && mInterstitialAd != null) {
            mInterstitialAd.show(this);
            // The shown ad is cleared before loading the next one, so it cannot be shown a second
            // time.
            mInterstitialAd = null;
            initInterstitialAds();
        }
    }
}
