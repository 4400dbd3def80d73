package com.lorvebex.aitipstero;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.firebase.messaging.FirebaseMessaging;
import com.lorvebex.aitipstero.ui.MainGamesFragment;
import com.lorvebex.sdk.backup.SharedPrefsHandler;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

public class StartTest extends AppTestCase {

    @Test
    public void newUserGetsIdSettingsAndTodaysGamesFavoritesFirst() {
        start();
        assertNotNull(SharedPrefsHandler.getSavedUserId(activity));
        assertEquals(1, SharedPrefsHandler.getUserSettings(activity).prediction_option);
        String s = screen();
        String[] order = {"\u2605 12:30  Westbury", "\u2605 15:00  Riverside", "15:00  Kingsford", "18:30  Real", "20:45  AC", "21:00  Sporting"};
        for (int i = 1; i < order.length; i++) {
            assertTrue(s, s.indexOf(order[i - 1]) >= 0 && s.indexOf(order[i - 1]) < s.indexOf(order[i]));
        }
        assertTrue(s, s.contains("Premier League, England\nAway win 60%"));
        assertFalse(s, s.contains("Harbour"));
        assertTrue(FirebaseMessaging.getInstance().topics.contains("tips_ai"));
    }

    @Test
    public void downloadWaitsForNetworkRunsOnceAndConsentIsAskedOnce() {
        start();
        Object consent = ShadowAlertDialog.getLatestDialog();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        launch();
        assertSame(consent, ShadowAlertDialog.getLatestDialog());
        waitFor(() -> true);
        assertNull(top());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> top() instanceof MainGamesFragment);
        activity.onInternetConnectedCallback();
        waitFor(() -> true);
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void otherDaysAndBack() {
        start();
        click(R.id.next_day);
        waitFor(() -> screen().contains("16:00  Northgate City - Westbury Athletic"));
        activity.onBackPressed();
        waitFor(() -> screen().contains("Riverside"));
        click(R.id.prev_day);
        waitFor(() -> screen().contains("Eastcliff FC - Riverside United"));
        activity.onBackPressed();
        activity.onBackPressed();
        waitFor(() -> true);
        assertTrue(activity.isFinishing());
    }
}
