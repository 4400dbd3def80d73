/*
 * Tests the bet generator end to end: each test resets RewardedVideoWrapper's private static
 * fields by reflection, starts the app, opens the generator and asks for some number of games. The
 * video gate is either skipped through a recent key_video_viewed time or passed by pressing the
 * popup's buttons. Each test then waits until the ticket list holds the expected row count. The
 * last tests switch the ads provider to check each reward path and which callbacks are reached.
 */
package com.lorvebex.aitipstero;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.*;
import android.widget.EditText;
import com.lorvebex.aitipstero.ui.*;
import com.lorvebex.aitipstero.ui.account.purchasing.BuyOptionsFragment;
import com.lorvebex.sdk.constants.Constants;
import com.lorvebex.sdk.helpers.*;
import com.lorvebex.sdk.singleton.GlobalSingleton;
import java.lang.reflect.Field;
import org.junit.Test;
import org.robolectric.shadows.*;

public class BetGenTest extends AppTestCase {
    static Field f(Class<?> c, String n) throws Exception {
        Field x = c.getDeclaredField(n);
        x.setAccessible(true);
        return x;
    }
    /**
     * Sets time_click_yes back to 0; every gate in these tests is preceded by this.
     */
    static void noTap() throws Exception {
        f(RewardedVideoWrapper.class, "time_click_yes").set(null, 0d);
    }
    void go() throws Exception {
        // Static fields can outlive a single test, so the held rewarded ad is cleared first.
        f(RewardedVideoWrapper.class, "mRewardedVideoAd").set(null, null);
        noTap();
        start();
        click(R.id.bet_generator);
    }
    SharedPreferences p() {
        return activity.getSharedPreferences(Constants.PREFS_NAME, 0);
    }
    void num(String n) {
        ((EditText) activity.findViewById(R.id.bet_games_count)).setText(n);
    }
    void gen(String n) {
        num(n);
        click(R.id.btn_generate);
    }
    void popup(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }
    void details(int n) {
        // Waits for the details screen and for ticket_list to hold n children, one per game asked
        // for.
        waitFor(() -> top() instanceof BetGenTicketDetailsFragment
                && ((ViewGroup) top().getView().findViewById(R.id.ticket_list)).getChildCount() == n);
    }

    // Viewed within the hour: no popup; the ticket is listed; Close goes back to the games.
    @Test
    public void generateShowsTicketAndCloses() throws Exception {
        go();
        Dialog d = ShadowDialog.getLatestDialog();
        // A view time of now counts as within the hour, so the gate is skipped; assertSame
        // confirms that no new dialog appeared.
        p().edit().putLong("key_video_viewed", System.currentTimeMillis()).apply();
        gen("2");
        details(2);
        assertSame(d, ShadowDialog.getLatestDialog());
        String s = screen();
        assertTrue(s, s.contains("AC Collina - Virtus Lago\nHome win 62%") && s.contains("Eastcliff FC\nAway win 60%"));
        click(R.id.btn_close);
        assertTrue(top() instanceof MainGamesFragment);
    }

    // Video ads off: made at once; My tickets lists it and opens it by hash.
    @Test
    public void myTicketsOpensTicketByHash() throws Exception {
        go();
        // Switching video ads off after start skips the gate without a stored view time.
        GlobalSingleton.video_ads_enabled = 0;
        gen("3");
        details(3);
        click(R.id.btn_close);
        click(R.id.my_tickets);
        waitFor(() -> screen().contains(AppUtils.getTodayStringDateFormatTip() + ": 3 games"));
        ((ViewGroup) activity.findViewById(R.id.tickets_list)).getChildAt(0).performClick();
        details(3);
        assertTrue(screen().contains("Riverside United - Northgate City\nHome win 55%"));
    }

    // AdMob gate: the popup's VIP button opens the remove-ads offer; Watch shows the ad and passes.
    @Test
    public void videoGateAdMob() throws Exception {
        go();
        gen("1");
        popup(R.id.btn_vip);
        waitFor(() -> top() instanceof BuyOptionsFragment);
        BuyOptionsFragment b = (BuyOptionsFragment) top();
        assertTrue(b.showRemoveAds && !b.showVip);
        activity.onBackPressed();
        waitFor(() -> top() instanceof BetGeneratorFragment);
        // The count 1 is still entered, so this tap opens the popup again and Watch passes.
        click(R.id.btn_generate);
        popup(R.id.btn_submit);
        details(1);
        assertTrue(p().getLong("key_video_viewed", 0) > 0);
    }

    // Empty or zero: a toast, no popup, no ticket.
    @Test
    public void emptyOrZeroNumberAsksNothing() throws Exception {
        go();
        Dialog d = ShadowDialog.getLatestDialog();
        // Each round starts from a reset, so the toast checked is that round's own.
        for (String n : new String[] {"", "0"}) {
            ShadowToast.reset();
            gen(n);
            assertEquals("Please enter the number of games.", ShadowToast.getTextOfLatestToast());
        }
        assertSame(d, ShadowDialog.getLatestDialog());
        assertTrue(top() instanceof BetGeneratorFragment);
    }

    // Ad not loaded yet: a toast on each tap; the seventh tap passes.
    @Test
    public void notLoadedPassesOnSeventhTap() throws Exception {
        go();
        num("1");
        ShadowToast.reset();
        View g = activity.findViewById(R.id.btn_generate);
        g.performClick();
        popup(R.id.btn_submit);
        for (int i = 2; i < 7; i++) g.performClick();
        // Six toasts in all by the sixth tap; the seventh adds none and produces the one-game
        // ticket.
        assertEquals(6, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Video not loaded yet"));
        g.performClick();
        assertEquals(6, ShadowToast.shownToastCount());
        details(1);
    }

    // Unity, started twice: each start's ad reports to that start's callbacks alone
    @Test
    public void unityReportsToCurrentCallerOnly() throws Exception {
        start();
        GlobalSingleton.saveNewAdsProvider(activity, 4);
        // shown[k] counts adWasDisplayed calls for round k; {1, 1} shows that neither round's ad
        // reported to the other round's callbacks.
        int[] shown = new int[2];
        for (int i = 0; i < 2; i++) {
            int k = i;
            // Removing key_video_viewed forces the gate each round instead of skipping it as
            // recent.
            p().edit().remove("key_video_viewed").apply();
            noTap();
            RewardedVideoWrapper.startRewardedVideo(activity, new RewardedVideoWrapper.RewardedVideoCallbacks() {
                public void adWasDisplayed() { shown[k]++; }
                public boolean adNotLoaded() { return false; }
                public boolean onAdDenied() { return false; }
            });
            popup(R.id.btn_submit);
        }
        assertArrayEquals(new int[] {1, 1}, shown);
    }

    // Providers 3 (twice: the second call reaches its own callback), 4 and 2 pass after Watch.
    @Test
    public void eachProviderRewards() throws Exception {
        go();
        // Round i asks for i + 1 games, so each details wait expects a different row count.
        int[] ps = {3, 3, 4, 2};
        for (int i = 0; i < 4; i++) {
            // From round two the generator is reopened, since Close returned to the games.
            if (i > 0) click(R.id.bet_generator);
            GlobalSingleton.saveNewAdsProvider(activity, ps[i]);
            p().edit().remove("key_video_viewed").apply();
            noTap();
            gen("" + (i + 1));
            popup(R.id.btn_submit);
            details(i + 1);
            click(R.id.btn_close);
        }
    }
}
