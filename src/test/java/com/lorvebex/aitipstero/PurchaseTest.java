/*
 * Runs the purchase flows against the Play Billing and ad stubs. signup creates a fresh account.
 * buy installs a fake Google Play services package so buying is offered, then taps through to the
 * offers screen. Because the stub billing client cancels every flow, paid hands that screen a
 * noads_30 purchase directly. pending counts the receipts kept in preferences, and going back to
 * the games is what makes the app send them. Tests reuse static state, so InterstitialAd.shown and
 * the EventBus registration are reset before a second start.
 */
package com.lorvebex.aitipstero;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.view.*;
import android.widget.TextView;
import com.android.billingclient.api.*;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.lorvebex.aitipstero.ui.MainGamesFragment;
import com.lorvebex.aitipstero.ui.account.LoginSignupFragment;
import com.lorvebex.aitipstero.ui.account.purchasing.BuyOptionsFragment;
import com.lorvebex.sdk.backup.SharedPrefsHandler;
import com.lorvebex.sdk.constants.Constants;
import java.lang.reflect.Field;
import java.util.List;
import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.*;

public class PurchaseTest extends AppTestCase {
    /**
     * Any reflection failure becomes an AssertionError, so the test fails instead of throwing a
     * checked exception.
     */
    private static Object field(Class<?> c, String n, Object o) {
        try {
            Field f = c.getDeclaredField(n);
            f.setAccessible(true);
            return f.get(o);
        } catch (Exception e) { throw new AssertionError(e); }
    }

    private View v(int id) { return activity.findViewById(id); }

    private ViewGroup g(int id) { return activity.findViewById(id); }

    private void go(int... ids) {
        for (int id : ids) {
            // Each id is waited on until its view exists and is VISIBLE (0), because each tap can
            // open a screen whose views appear later.
            waitFor(() -> v(id) != null && v(id).getVisibility() == 0);
            click(id);
        }
    }

    private void signup() {
        start();
        // The username carries System.nanoTime so each run signs up a name that is unlikely to
        // exist already.
        go(R.id.login_placeholder);
        ((TextView) v(R.id.username)).setText("u" + System.nanoTime());
        ((TextView) v(R.id.password)).setText("p");
        go(R.id.btn_signup);
        waitFor(() -> SharedPrefsHandler.isLoggedIn(activity));
    }

    private BuyOptionsFragment buy(int... ids) {
        PackageInfo p = new PackageInfo();
        // Registering a package named com.google.android.gms makes Play services look present;
        // without it the VIP buy shows the no-purchase message instead.
        p.packageName = "com.google.android.gms";
        shadowOf(activity.getPackageManager()).installPackage(p);
        go(ids);
        // parent_2 gets children once prices arrive; the top fragment is then cast, so any other
        // screen fails with ClassCastException.
        waitFor(() -> g(R.id.parent_2).getChildCount() > 0);
        return (BuyOptionsFragment) top();
    }

    private void paid() throws Exception {
        // Single quotes are swapped for double quotes to form the JSON; BillingResult(0) is OK, so
        // the app takes noads_30 with token t1 as paid.
        buy(R.id.login_placeholder, R.id.btn_buy).onPurchasesUpdated(new BillingResult(0),
                List.of(new Purchase("{'productId':'noads_30','purchaseToken':'t1'}".replace('\'', '"'), "")));
    }

    private int pending() {
        // Counts receipts by splitting on the word: text holding two receipts splits into three
        // parts, giving 2, and an empty string gives one part, giving 0.
        return activity.getSharedPreferences(Constants.PREFS_NAME, 0).getString("pending_transactions", "").split("receipt").length - 1;
    }

    /**
     * Opens VIP tips and presses Back to the games, the step after which pending transactions are
     * sent and interstitials are counted.
     */
    private void back() { go(R.id.vip_tips); activity.onBackPressed(); }

    // My Account's Buy: a price cell per store price; a tap answers unpaid; a menu item over its info
    // page clears both menu screens, so Back returns to the games
    @Test
    public void buyOptionsListPricesAndUnpaidTapIsCancelled() {
        signup();
        buy(R.id.login_placeholder, R.id.btn_buy);
        // The prices are the stub client's PRICES entries, so changing that map changes this
        // expected text.
        assertTrue(screen().contains("Save 50% on the year\n30 days\n$1.99\n365 days\n$9.99\nVIP Daily Ticket\nInfo\n7 days\n$2.99\n30 days\n$7.99\n"));
        // The stub's launchBillingFlow always answers USER_CANCELED, which is why a tap produces
        // the cancelled toast.
        g(R.id.parent_1).getChildAt(0).performClick();
        assertEquals("Purchase cancelled", ShadowToast.getTextOfLatestToast());
        go(R.id.info_1, R.id.menu_pp);
        waitFor(() -> screen().equals("Privacy Policy\n"));
        activity.onBackPressed();
        waitFor(() -> top() instanceof MainGamesFragment);
    }

    // Paid: remote add, thanks, banner gone; pending sent on back; at next start checkin: no ads
    @Test
    public void paidAnswerHidesBannerSendsPendingAndNextStartHasNoAds() throws Exception {
        signup();
        // With ads on, the banner holds one child; after the purchase it must drop to zero.
        waitFor(() -> g(R.id.ad_banner).getChildCount() == 1);
        paid();
        assertEquals(1, pending());
        waitFor(() -> g(R.id.ad_banner).getChildCount() == 0);
        assertEquals("Thank you for your purchase", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        back();
        waitFor(() -> pending() == 0);
        // Clears stored transactions, zeroes the interstitial counter and unregisters the old
        // activity from EventBus. The second start must then restore the purchase from the backend
        // at checkin, and only the new activity receives events.
        SharedPrefsHandler.saveUserTransactions(activity, "[]");
        InterstitialAd.shown = 0;
        EventBus.getDefault().unregister(activity);
        start();
        waitFor(() -> SharedPrefsHandler.getReadableTransactions(activity).length == 1);
        assertEquals(0, g(R.id.ad_banner).getChildCount());
        back();
        back();
        // Two Back trips reach the point where an interstitial normally shows, yet with no ads
        // bought the count stays 0.
        assertEquals(0, InterstitialAd.shown);
    }

    // Refused add (unknown token): the purchase stays pending after the check on back
    @Test
    public void refusedAddKeepsPending() throws Exception {
        signup();
        // A token the backend does not know makes the remote add fail, so the app asks to log in
        // again.
        SharedPrefsHandler.saveRemoteUserCredentials(activity, "", "", "bad", "[]");
        paid();
        waitFor(() -> "Please log in again".equals(ShadowToast.getTextOfLatestToast()));
        back();
        // Waits for MainActivity's private isCheckingTransactions flag to clear, so the count is
        // read after the check has finished.
        waitFor(() -> !(Boolean) field(MainActivity.class, "isCheckingTransactions", activity));
        assertEquals(1, pending());
    }

    // VIP tips' buy: no Play services -> no_buy; with them a logged-out tap asks to log in
    @Test
    public void vipBuyWithoutPlayServicesThenLoggedOutTapAsksLogin() {
        start();
        go(R.id.vip_tips, R.id.vip_buy);
        // With no Play services package installed, the VIP buy screen shows only this message.
        assertEquals("Purchases are not available on this device.\n", screen());
        activity.onBackPressed();
        buy(R.id.vip_buy);
        g(R.id.parent_2).getChildAt(0).performClick();
        // The first VIP price tapped while logged out opens a dialog whose submit button leads to
        // the login screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit).performClick();
        waitFor(() -> top() instanceof LoginSignupFragment);
    }

    // Banner 1 shown, a tap opens its link; interstitial after delta_1 back taps, then every delta_2
    @Test
    public void bannerOpensLinkAndInterstitialFollowsBackTaps() {
        start();
        TextView b = (TextView) g(R.id.ad_banner).getChildAt(0);
        assertEquals("Live scores for every game", "" + b.getText());
        b.performClick();
        assertEquals("https://app-host.example/banner/1", shadowOf(activity).getNextStartedActivity().getDataString());
        InterstitialAd.shown = 0;
        // Expected interstitial totals after each Back: the first appears on the second tap and
        // the next three taps later, so delta_1 is 2 and delta_2 is 3 in the served settings.
        for (int w : new int[] {0, 1, 1, 1, 2}) {
            back();
            assertEquals(w, InterstitialAd.shown);
        }
    }
}
