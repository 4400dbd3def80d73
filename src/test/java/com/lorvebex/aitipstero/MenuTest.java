/*
 * Drives the navigation drawer of the running activity under Robolectric and checks what each
 * entry does. Info pages load fixed backend URLs into a web view, share and contact start chooser
 * intents, and the rate and update dialogs open the store page. Every drawer tap goes through
 * item, which opens the drawer with the menu button, taps the entry and checks the drawer closed
 * again. settle advances the main looper between those steps so the slide has finished. The rate
 * tests count launches, so the order start, launch, launch matters.
 */
package com.lorvebex.aitipstero;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.lorvebex.sdk.constants.Constants;
import com.lorvebex.sdk.helpers.AppUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

public class MenuTest extends AppTestCase {
    static final String STORE = "https://play.google.com/store/apps/details?id=com.lorvebex.aitipstero", RATE = "Rate the app";

    private void item(int id) {
        DrawerLayout d = activity.findViewById(R.id.drawer_layout);
        click(R.id.menu_button);
        settle(d);
        // Gravity 3 is Gravity.LEFT, the side this drawer slides from; the assertion fails if the
        // menu button did not open it.
        assertTrue(d.isDrawerOpen(3));
        click(id);
        settle(d);
        assertFalse(d.isDrawerOpen(3));
    }

    private static void settle(DrawerLayout d) {
        // One second of looper time runs the drawer's delayed work, computeScroll pushes its
        // pending slide forward, and the last idle runs whatever that posted; without these
        // isDrawerOpen can still report the old state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        d.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void page(int id, String url, String title) {
        item(id);
        // Waits until the screen text is exactly the title line, then reads the last URL the
        // shadowed web view loaded; for example menu_pp must load the syndicate/ai1/pp.html
        // address.
        waitFor(() -> screen().equals(title + "\n"));
        assertEquals("https://api.backend.example/syndicate/ai1/" + url, shadowOf((WebView) top().getView().findViewById(R.id.text_web)).getLastLoadedUrl());
    }

    private Intent sent() {
        // The next started intent must be a chooser wrapping an ACTION_SEND intent; the inner
        // intent is returned so callers can check its extras.
        Intent c = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, c.getAction());
        Intent i = c.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, i.getAction());
        return i;
    }

    private static boolean shown(String title) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Concatenating with an empty string turns the CharSequence title into a String, so a
        // dialog with no title compares as "null" and never matches.
        return d != null && d.isShowing() && title.equals("" + shadowOf(d).getTitle());
    }

    private void accept() {
        // Taps the positive button of the latest dialog, lets queued work run, then expects the
        // store page to have been opened.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertEquals(STORE, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void menuItemsShowTheirResults() {
        start();
        page(R.id.menu_pp, "pp.html", "Privacy Policy");
        page(R.id.menu_terms, "tc.html", "Terms & Conditions");
        page(R.id.menu_app_details, "app.html", "Tutorial");
        page(R.id.app_icon, "syndicate.html", "Tips Syndicate");
        item(R.id.menu_share);
        assertEquals(STORE, sent().getStringExtra(Intent.EXTRA_TEXT));
        item(R.id.menu_contact);
        assertArrayEquals(new String[]{"contact@app-support.example"}, sent().getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void contactWithoutEmailAppToasts() {
        start();
        // checkActivities(true) makes the shadow resolve intents against installed activities, so
        // with no mail app the contact intent cannot start and the app must toast instead.
        shadowOf(activity.getApplication()).checkActivities(true);
        item(R.id.menu_contact);
        assertEquals("No email clients installed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rateAskedOnThirdLaunchNotYetRated() {
        start();
        launch();
        assertFalse(shown(RATE));
        launch();
        assertTrue(shown(RATE));
        accept();
        // Accepting stores KEY_RATE as true in the app preferences, which is what stops later
        // launches from asking.
        assertTrue(activity.getSharedPreferences(Constants.PREFS_NAME, 0).getBoolean(Constants.KEY_RATE, false));
    }

    @Test
    public void rateFromMenuThenNeverAsked() {
        start();
        item(R.id.menu_rate);
        assertTrue(shown(RATE));
        accept();
        launch();
        launch();
        // Rating from the menu after the first start means the launch count that would otherwise
        // raise the dialog passes without it.
        assertFalse(shown(RATE));
    }

    @Test
    public void updateOfferedOnlyAboveInstalledVersion() throws Exception {
        start();
        assertFalse(shown("Update available"));
        String day = AppUtils.getTodayStringDateFormatTip();
        // Fetches today's games list live from the backend and reads the whole stream with the \A
        // delimiter. It then raises settings.app_version to 2 and feeds the result back through
        // processDownloadedData for the same day, so the update dialog must appear.
        JSONObject r = new JSONObject(new Scanner(new URL("https://api.backend.example/wtadmin/global/ajax/appApi.php?app=GLOBAL1&fn=getGamesList&day=" + day).openStream(), "UTF-8").useDelimiter("\\A").next());
        r.getJSONObject("settings").put("app_version", 2);
        activity.processDownloadedData(r.toString(), day);
        assertTrue(shown("Update available"));
        accept();
    }
}
