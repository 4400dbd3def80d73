/*
 * Builds the settings screen from two parts. A notifications switch stores the choice locally and
 * reports it to the backend. Below it, one switch per league in GlobalSingleton.leagues records
 * the user's favorite choice. Every league toggle saves the whole shared settings object at once.
 */
package com.lorvebex.aitipstero.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import com.lorvebex.aitipstero.R;
import com.lorvebex.aitipstero.storage.ShortLeague;
import com.lorvebex.sdk.backup.SharedPrefsHandler;
import com.lorvebex.sdk.backup.UserSettings;
import com.lorvebex.sdk.helpers.NotificationHandler;
import com.lorvebex.sdk.singleton.GlobalSingleton;

/**
 * Notifications and favorite leagues.
 */
public class AppSettingsFragment extends Fragment {

    public boolean isSettings;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        Switch notifications = rootView.findViewById(R.id.settings_notifications);
        notifications.setChecked(NotificationHandler.getNotificationsEnabled());
        notifications.setOnCheckedChangeListener((button, enabled) -> {
            NotificationHandler.setNotificationsEnabled(enabled);
            NotificationHandler.refreshNotificationsRemote(enabled);
        });
        LinearLayout list = rootView.findViewById(R.id.settings_leagues);
        UserSettings settings = SharedPrefsHandler.getUserSettings(getActivity());
        for (ShortLeague league : GlobalSingleton.leagues) {
            Switch row = new Switch(getContext());
            row.setText(league.name + ", " + league.country);
            // Checked when the backend default (favorite == 1) still applies because isTouched is
            // false for this league, or when isFavorite is true; once a league is touched,
            // favorite 1 alone no longer checks it.
            row.setChecked((league.favorite == 1 && !settings.isTouched(league.id)) || settings.isFavorite(league.id));
            row.setOnCheckedChangeListener((button, favorite) -> {
                settings.setFavorite(league.id, favorite);
                // Saving on every toggle keeps preferences current without a save button; all
                // rows' listeners share the one settings object read above.
                SharedPrefsHandler.saveUserSettings(settings.toJSON(), getActivity());
            });
            list.addView(row);
        }
        return rootView;
    }
}
