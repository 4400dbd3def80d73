/*
 * Fetches the saved user's tickets from the backend and adds one row per ticket showing its day
 * and game count. Tapping a row opens BetGenTicketDetailsFragment with only the ticket hash set,
 * so that fragment loads the games itself.
 */
package com.lorvebex.aitipstero.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lorvebex.aitipstero.R;
import com.lorvebex.sdk.backup.SharedPrefsHandler;
import com.lorvebex.sdk.helpers.AppUtils;
import com.lorvebex.sdk.ui.base.BaseActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's generated tickets; a tap opens one.
 */
public class MyTicketsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_tickets, container, false);
        LinearLayout list = rootView.findViewById(R.id.tickets_list);
        // Cast once and captured by both the answer lambda and the click lambdas; the host
        // activity must be a BaseActivity.
        BaseActivity activity = (BaseActivity) getActivity();
        AppUtils.get(activity, "https://api.backend.example/wtadmin/global/ajax/appApi.php?app=GLOBAL1&fn=getTickets&user_id=" + SharedPrefsHandler.getSavedUserId(activity), response -> {
            try {
                JSONArray tickets = new JSONObject(response).getJSONArray("tickets");
                // A missing key in any ticket throws JSONException and ends the loop, keeping the
                // rows already added.
                for (int i = 0; i < tickets.length(); i++) {
                    JSONObject ticket = tickets.getJSONObject(i);
                    TextView row = new TextView(activity);
                    row.setText(ticket.getString("day") + ": " + ticket.getInt("count") + " games");
                    row.setPadding(0, 24, 0, 24);
                    // A fresh local in each iteration, so each row's click opens its own ticket.
                    String hash = ticket.getString("hash");
                    row.setOnClickListener(v -> {
                        BetGenTicketDetailsFragment fragment = new BetGenTicketDetailsFragment();
                        fragment.hash = hash;
                        activity.addFragmentWithTag(fragment, "menu_F_TICKET");
                    });
                    list.addView(row);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
        return rootView;
    }
}
