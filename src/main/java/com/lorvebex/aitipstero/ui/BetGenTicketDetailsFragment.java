/*
 * Lists a generated ticket's predictions, one text row per game. The caller either presets games,
 * which are drawn at once, or sets only hash, in which case the ticket is requested from the
 * backend and parsed with Gson before showGames runs. The Close button posts HideBetGenEvent and
 * is visible only when showRouting is set.
 */
package com.lorvebex.aitipstero.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.lorvebex.aitipstero.R;
import com.lorvebex.aitipstero.storage.RemoteTicketPrediction;
import com.lorvebex.aitipstero.storage.nomenclator.NomenclatorHandler;
import com.lorvebex.sdk.helpers.AppUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The predictions of a ticket, given or loaded by hash; with showRouting a Close button leaves the
 * generator.
 */
public class BetGenTicketDetailsFragment extends Fragment {

    public String hash;
    public boolean showRouting;
    public ArrayList<RemoteTicketPrediction> games;

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ticket_details, container, false);
        View close = rootView.findViewById(R.id.btn_close);
        close.setVisibility(showRouting ? View.VISIBLE : View.GONE);
        close.setOnClickListener(v -> EventBus.getDefault().post(new HideBetGenEvent()));
        // The backend is asked only when no games were given, so a preset list takes precedence
        // over hash.
        if (games == null && hash != null) {
            AppUtils.get(getActivity(), "https://api.backend.example/wtadmin/global/ajax/appApi.php?app=GLOBAL1&fn=getTicket&hash=" + hash, response -> {
                try {
                    // The games array is turned back into a string so Gson can map each element
                    // onto RemoteTicketPrediction by field name.
                    games = new ArrayList<>(Arrays.asList(new Gson().fromJson(new JSONObject(response).getJSONArray("games").toString(), RemoteTicketPrediction[].class)));
                    showGames();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            });
        } else {
            showGames();
        }
        return rootView;
    }

    /**
     * Appends one row per game to the ticket list. It needs rootView inflated and games set, and
     * each call adds rows instead of replacing the existing ones.
     */
    private void showGames() {
        LinearLayout list = rootView.findViewById(R.id.ticket_list);
        for (RemoteTicketPrediction game : games) {
            TextView row = new TextView(rootView.getContext());
            row.setText(game.match_time + "  " + game.home_team + " - " + game.away_team + "\n"
                    + NomenclatorHandler.getPredictionName(game.prediction) + " " + game.probability + "%");
            row.setPadding(0, 12, 0, 12);
            list.addView(row);
        }
    }
}
