/*
 * Shows one day's games as text rows in all_games order, with buttons to step one day back or
 * forward and to open the bet generator. Day changes are not applied here: they post a
 * GamesDateChagedEvent with the new date, and a subscriber must load that day's games. The caller
 * must set all_games and date before the view is created.
 */
package com.lorvebex.aitipstero.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lorvebex.aitipstero.R;
import com.lorvebex.aitipstero.storage.RemoteGame;
import com.lorvebex.aitipstero.storage.ShortLeague;
import com.lorvebex.aitipstero.storage.events.GamesDateChagedEvent;
import com.lorvebex.aitipstero.storage.events.ShowBetGenEvent;
import com.lorvebex.aitipstero.storage.nomenclator.NomenclatorHandler;

import org.greenrobot.eventbus.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * The games of one day, in the order MainActivity gives, with day navigation and the bet generator.
 */
public class MainGamesFragment extends Fragment {

    public ArrayList<ShortLeague> leagues;
    public LinkedHashMap<Long, ArrayList<RemoteGame>> games;
    public ArrayList<RemoteGame> all_games;
    public String date;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main_games, container, false);
        ((TextView) rootView.findViewById(R.id.games_date)).setText(date);
        LinearLayout list = rootView.findViewById(R.id.games_list);
        // Rows are built with the static gameRow, which the VIP screen also uses, so both lists
        // look the same.
        for (RemoteGame game : all_games) {
            list.addView(gameRow(getContext(), game));
        }
        rootView.findViewById(R.id.prev_day).setOnClickListener(v -> changeDay(-1));
        rootView.findViewById(R.id.next_day).setOnClickListener(v -> changeDay(1));
        rootView.findViewById(R.id.bet_generator).setOnClickListener(v -> EventBus.getDefault().post(new ShowBetGenEvent()));
        return rootView;
    }

    /**
     * Parses date as yyyy-MM-dd, shifts it by the given number of days and posts the result;
     * Calendar carries over month and year ends, so the last day of a month plus 1 gives the first
     * day of the next month.
     */
    private void changeDay(int days) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(format.parse(date));
        } catch (ParseException e) {
            // A date that does not parse leaves the screen as it is and posts nothing.
            return;
        }
        calendar.add(Calendar.DAY_OF_MONTH, days);
        EventBus.getDefault().post(new GamesDateChagedEvent(format.format(calendar.getTime())));
    }

    /**
     * One game: time, teams, league and the most probable outcome by name and percent; a star marks
     * favorites.
     */
    public static TextView gameRow(Context context, RemoteGame game) {
        TextView row = new TextView(context);
        // The ternary's else branch is the whole concatenation, so a game without probability_data
        // gets an empty third line and getBest* is never called; for example, home 50, draw 30,
        // away 20 gives the name for "1" and "50%".
        String prediction = game.probability_data == null ? "" : NomenclatorHandler.getPredictionName(game.probability_data.getBestPrediction())
                + " " + game.probability_data.getBestProbability() + "%";
        row.setText((game.favorite ? "\u2605 " : "") + game.match_time + "  " + game.home_team + " - " + game.away_team
                + "\n" + game.league_name + ", " + game.country_name + "\n" + prediction);
        row.setPadding(0, 12, 0, 12);
        return row;
    }
}
