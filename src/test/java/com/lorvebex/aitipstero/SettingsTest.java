/*
 * Checks the app options screen. Turning notifications off drops the tips_ai topic subscription,
 * and the switch stays off when the screen is reopened. Marking leagues as favorites reorders the
 * games list. league scans the league switches by text prefix with no bound, so a name that is
 * absent ends in a NullPointerException once getChildAt returns null.
 */
package com.lorvebex.aitipstero;

import static org.junit.Assert.*;

import android.view.ViewGroup;
import android.widget.Switch;

import com.google.firebase.messaging.FirebaseMessaging;
import com.lorvebex.aitipstero.storage.events.GamesDateChagedEvent;
import com.lorvebex.aitipstero.ui.MainGamesFragment;
import com.lorvebex.sdk.helpers.AppUtils;
import com.lorvebex.sdk.singleton.GlobalSingleton;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

import java.util.ArrayList;

public class SettingsTest extends AppTestCase {

    private Switch notifications() {
        click(R.id.menu_app_options);
        return top().getView().findViewById(R.id.settings_notifications);
    }

    private Switch league(String name) {
        ViewGroup list = top().getView().findViewById(R.id.settings_leagues);
        for (int i = 0; ; i++) {
            Switch s = (Switch) list.getChildAt(i);
            if (s.getText().toString().startsWith(name)) return s;
        }
    }

    @Test
    public void notificationsOffUnsubscribes() {
        start();
        assertTrue(FirebaseMessaging.getInstance().topics.contains("tips_ai"));
        Switch s = notifications();
        assertTrue(s.isChecked());
        s.performClick();
        assertFalse(FirebaseMessaging.getInstance().topics.contains("tips_ai"));
        assertFalse(notifications().isChecked());
    }

    @Test
    public void favoriteLeaguesComeFirst() {
        // Emptying the shared league list first lets the wait below tell when start has loaded all
        // four leagues.
        GlobalSingleton.leagues = new ArrayList<>();
        start();
        waitFor(() -> GlobalSingleton.leagues.size() == 4);
        notifications();
        assertFalse(league("La Liga").isChecked());
        league("La Liga").performClick();
        Switch pl = league("Premier League");
        assertTrue(pl.isChecked());
        // La Liga was turned on, and Premier League starts checked and is turned off, so only La
        // Liga remains a favorite.
        pl.performClick();
        // A date-changed event for today makes the games screen rebuild with the new favorites.
        EventBus.getDefault().post(new GamesDateChagedEvent(AppUtils.getTodayStringDateFormatTip()));
        waitFor(() -> top() instanceof MainGamesFragment);
        // The regex folds each three-line game into its time and league, so "★ 18:30  A - B", then
        // "La Liga, C", then a tip line, becomes "★ 18:30 La Liga;". Only the La Liga games are
        // starred and first.
        assertTrue(screen().replaceAll("(.*?)  .*\n(.*), .*\n.*\n", "$1 $2;").endsWith("generator\n\u2605 18:30 La Liga;\u2605 21:00 La Liga;12:30 Premier League;15:00 Premier League;15:00 Championship;20:45 Serie A;"));
    }
}
