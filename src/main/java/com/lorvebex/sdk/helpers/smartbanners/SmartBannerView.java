package com.lorvebex.sdk.helpers.smartbanners;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvebex.sdk.helpers.smartbanners.storage.SmartBannerData;
import com.lorvebex.sdk.singleton.GlobalSingleton;

/**
 * The app's own banner: its text in the given layout, a tap opens its link. Nothing while banner
 * ads are disabled by a purchase.
 */
public class SmartBannerView {

    public static void buildBannerWithSettings(Activity activity, SmartBannerData data, ViewGroup layout) {
        if (GlobalSingleton.banner_ads_disabled || data == null) {
            return;
        }
        TextView banner = new TextView(activity);
        banner.setText(data.text);
        banner.setPadding(16, 16, 16, 16);
        banner.setOnClickListener(v -> activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data.link))));
        layout.addView(banner);
    }
}
