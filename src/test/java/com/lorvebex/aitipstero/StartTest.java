/*
 * Checks the first start and the download cycle. A new user gets a stored id, default settings and
 * today's games with favorites first. The download waits for a network, runs once, and retries
 * failed requests on the next connection, while the day buttons page through dates. net sets the
 * shadow ConnectivityManager's active network and broadcasts CONNECTIVITY_ACTION, which is how the
 * activity learns of each change.
 */
package com.lorvebex.aitipstero;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.google.firebase.messaging.FirebaseMessaging;
import com.lorvebex.aitipstero.ui.MainGamesFragment;
import com.lorvebex.sdk.backup.SharedPrefsHandler;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

public class StartTest extends AppTestCase {

    @Test
    public void newUserGetsIdSettingsAndTodaysGamesFavoritesFirst() {
        start();
        assertNotNull(SharedPrefsHandler.getSavedUserId(activity));
        // A new user's settings default to prediction option 1.
        assertEquals(1, SharedPrefsHandler.getUserSettings(activity).prediction_option);
        String s = screen();
        String[] order = {"\u2605 12:30  Westbury", "\u2605 15:00  Riverside", "15:00  Kingsford", "18:30  Real", "20:45  AC", "21:00  Sporting"};
        // Each entry must appear after the one before it, so the starred games come first and the
        // rest follow by time.
        for (int i = 1; i < order.length; i++) {
            assertTrue(s, s.indexOf(order[i - 1]) >= 0 && s.indexOf(order[i - 1]) < s.indexOf(order[i]));
        }
        assertTrue(s, s.contains("Premier League, England\nAway win 60%"));
        // Harbour Wanderers only appears in the VIP list, so the free list must not show it.
        assertFalse(s, s.contains("Harbour"));
        assertTrue(FirebaseMessaging.getInstance().topics.contains("tips_ai"));
    }

    @Test
    public void downloadWaitsForNetworkRunsOnceAndConsentIsAskedOnce() {
        start();
        // Keeps the consent dialog from the first start; the relaunch must not show a new one.
        Object consent = ShadowAlertDialog.getLatestDialog();
        net(NetworkInfo.State.DISCONNECTED);
        launch();
        assertSame(consent, ShadowAlertDialog.getLatestDialog());
        waitFor(() -> true);
        // While offline, the relaunch shows no fragment at all.
        assertNull(top());
        net(NetworkInfo.State.CONNECTED);
        waitFor(() -> top() instanceof MainGamesFragment);
        // A second connected callback must not download again, so the back stack still holds a
        // single entry.
        activity.onInternetConnectedCallback();
        waitFor(() -> true);
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    private void net(NetworkInfo.State state) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // DetailedState.valueOf(state.name()) maps CONNECTED or DISCONNECTED to the detailed state
        // of the same name.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name()),
                ConnectivityManager.TYPE_WIFI, 0, true, state));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> true);
    }

    // Backend unreachable: first the user id, then (stored user) the games; the loading view hides and
    // the next connection downloads again
    @Test
    public void failedRequestsRetryOnNextConnection() {
        // Storing ads_consent beforehand keeps a consent dialog from coming up during the
        // relaunches.
        SharedPrefsHandler.prefs(RuntimeEnvironment.getApplication()).edit().putBoolean("ads_consent", true).commit();
        String port = System.getProperty("https.proxyPort");
        try {
            for (int i = 0; i < 2; i++) {
                // Proxy port 1 makes the backend unreachable. The first pass fails on the user id,
                // and the second, with the id stored by the first, fails on the games; finally
                // restores the port even if a wait fails.
                System.setProperty("https.proxyPort", "1");
                launch();
                // Waits until the failure has been handled: nothing is downloaded and the progress
                // view is hidden.
                waitFor(() -> !activity.downloaded && activity.findViewById(R.id.progress).getVisibility() != View.VISIBLE);
                System.setProperty("https.proxyPort", port);
                // A disconnect then connect pair, with the real port back, triggers the retry.
                net(NetworkInfo.State.DISCONNECTED);
                net(NetworkInfo.State.CONNECTED);
                waitFor(() -> top() instanceof MainGamesFragment);
            }
        } finally {
            System.setProperty("https.proxyPort", port);
        }
    }

    @Test
    public void otherDaysAndBack() {
        start();
        click(R.id.next_day);
        waitFor(() -> screen().contains("16:00  Northgate City - Westbury Athletic"));
        // Back from the next day returns to today's games.
        activity.onBackPressed();
        waitFor(() -> screen().contains("Riverside"));
        click(R.id.prev_day);
        waitFor(() -> screen().contains("Eastcliff FC - Riverside United"));
        activity.onBackPressed();
        // Back from the previous day returns to today, and a second Back from today finishes the
        // activity.
        activity.onBackPressed();
        waitFor(() -> true);
        assertTrue(activity.isFinishing());
    }
}
