/*
 * Reads a game count, then asks the backend for a ticket of that many games for today and the
 * saved user id. When video ads are enabled and banners are not disabled, the request waits until
 * a rewarded video has been displayed; otherwise it starts at once. The parsed predictions are not
 * shown here but posted in a ShowTicketWithGamesEvent for a subscriber to display.
 */
package com.lorvebex.aitipstero.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.lorvebex.aitipstero.R;
import com.lorvebex.aitipstero.storage.RemoteTicketPrediction;
import com.lorvebex.aitipstero.storage.events.ShowTicketWithGamesEvent;
import com.lorvebex.sdk.backup.SharedPrefsHandler;
import com.lorvebex.sdk.helpers.AppUtils;
import com.lorvebex.sdk.helpers.RewardedVideoWrapper;
import com.lorvebex.sdk.singleton.GlobalSingleton;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Generates a ticket of today's most probable games, behind a rewarded video when video ads are on.
 */
public class BetGeneratorFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_bet_generator, container, false);
        rootView.findViewById(R.id.btn_generate).setOnClickListener(v -> {
            // Blank or non-numeric input becomes 0, so the single check below rejects it along
            // with negative counts; for example, " 5 " trims to 5, while "abc" gives 0.
            int count;
            try {
                count = Integer.parseInt(((EditText) rootView.findViewById(R.id.bet_games_count)).getText().toString().trim());
            } catch (NumberFormatException e) {
                count = 0;
            }
            if (count <= 0) {
                Toast.makeText(getActivity(), "Please enter the number of games.", Toast.LENGTH_LONG).show();
                return;
            }
            // An effectively final copy, because the anonymous callback below cannot capture
            // count, which is assigned more than once.
            int games = count;
            if (GlobalSingleton.video_ads_enabled == 1 && !GlobalSingleton.banner_ads_disabled) {
                RewardedVideoWrapper.startRewardedVideo(getActivity(), new RewardedVideoWrapper.RewardedVideoCallbacks() {
                    @Override
                    public void adWasDisplayed() {
                        generate(games);
                    }

                    // Only adWasDisplayed starts generation; in this callback and in onAdDenied
                    // nothing is generated and false is returned.
                    @Override
                    public boolean adNotLoaded() {
                        return false;
                    }

                    @Override
                    public boolean onAdDenied() {
                        return false;
                    }
                });
            } else {
                generate(games);
            }
        });
        return rootView;
    }

    /**
     * Shows the loading indicator on the running activity and hides it when the answer arrives,
     * before parsing, so a parse failure does not leave it spinning.
     */
    private void generate(int games) {
        GlobalSingleton.activity.showLoading();
        AppUtils.get(GlobalSingleton.activity, "https://api.backend.example/wtadmin/global/ajax/appApi.php?app=GLOBAL1&fn=generateTicket&user_id="
                + SharedPrefsHandler.getSavedUserId(GlobalSingleton.activity) + "&day=" + AppUtils.getTodayStringDateFormatTip() + "&games=" + games, response -> {
            GlobalSingleton.activity.hideLoading();
            try {
                RemoteTicketPrediction[] list = new Gson().fromJson(new JSONObject(response).getJSONArray("games").toString(), RemoteTicketPrediction[].class);
                EventBus.getDefault().post(new ShowTicketWithGamesEvent(new ArrayList<>(Arrays.asList(list))));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }
}
