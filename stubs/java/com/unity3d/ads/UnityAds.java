// Stand-in for Unity Ads: no ad network here; initialize makes ads ready at once and show reports start and a completed finish.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class UnityAds {
    private static final List<IUnityAdsListener> LISTENERS = new ArrayList<>();
    private static boolean initialized;

    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public enum UnityAdsError { NOT_INITIALIZED, INTERNAL_ERROR }

    public static void addListener(IUnityAdsListener listener) {
        LISTENERS.add(listener);
    }

    public static void removeListener(IUnityAdsListener listener) {
        LISTENERS.remove(listener);
    }

    public static void initialize(Context context, String gameId, boolean testMode) {
        initialized = true;
        for (IUnityAdsListener l : new ArrayList<>(LISTENERS)) {
            // Ready at once for one fixed placement, while the real SDK initializes
            // asynchronously.
            l.onUnityAdsReady("Rewarded_Android");
        }
    }

    public static boolean isReady(String placementId) {
        // Ignores placementId.
        return initialized;
    }

    public static void show(Activity activity, String placementId) {
        List<IUnityAdsListener> copy = new ArrayList<>(LISTENERS);
        for (IUnityAdsListener l : copy) {
            l.onUnityAdsStart(placementId);
        }
        for (IUnityAdsListener l : copy) {
            // Always reports COMPLETED, never SKIPPED or ERROR.
            l.onUnityAdsFinish(placementId, FinishState.COMPLETED);
        }
    }
}
