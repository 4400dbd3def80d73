/*
 * Posts the stored token to the VIP games endpoint and, on status 200, draws each returned game
 * with the row builder of the main games screen. Any other status, a parse failure or a network
 * error shows a message instead and makes the buy button visible; that button opens
 * BuyOptionsFragment. With no stored token an empty string is sent, and the backend's answer
 * decides what is shown.
 */
package com.lorvebex.aitipstero.ui.account.content;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorvebex.aitipstero.R;
import com.lorvebex.aitipstero.storage.Probability;
import com.lorvebex.aitipstero.storage.RemoteGame;
import com.lorvebex.aitipstero.ui.MainGamesFragment;
import com.lorvebex.aitipstero.ui.account.BaseAccountFragment;
import com.lorvebex.aitipstero.ui.account.purchasing.BuyOptionsFragment;
import com.lorvebex.sdk.backup.SharedPrefsHandler;
import com.lorvebex.sdk.constants.Constants;
import com.lorvebex.sdk.helpers.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Today's VIP games, for users holding the VIP product; others see the refusal and a buy button.
 */
public class VIPContentFragment extends BaseAccountFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_vip_content, container, false);
        // The listener is attached before the request, so the button works as soon as showRefusal
        // makes it visible.
        rootView.findViewById(R.id.vip_buy).setOnClickListener(v -> addFragmentWithTag(new BuyOptionsFragment(false, true), "vip_buy_options", getBaseActivity()));
        JSONObject data = new JSONObject();
        try {
            String token = SharedPrefsHandler.getRemoteUserToken(getLifecycleActivity());
            data.put("token", token == null ? "" : token);
        } catch (JSONException e) {
            return rootView;
        }
        showLoading();
        AppUtils.postData(getLifecycleActivity(), Constants.API_URL_VIP_GAMES, data, response -> {
            hideLoading();
            try {
                JSONObject json = new JSONObject(response);
                if (json.getInt("status_code") == 200) {
                    showGames(json.getJSONArray("games"));
                } else {
                    showRefusal(json.getString("message"));
                }
            } catch (JSONException e) {
                showRefusal("Service temporary unavailable. Please try again Later.");
            }
        }, error -> {
            hideLoading();
            showRefusal("Service temporary unavailable. Please try again Later.");
        });
        return rootView;
    }

    /**
     * Parses each element into a RemoteGame, calls fillData to set match_time, then builds
     * probability_data before drawing the row, because gameRow reads both.
     */
    private void showGames(JSONArray array) throws JSONException {
        Gson gson = new Gson();
        LinearLayout list = rootView.findViewById(R.id.vip_list);
        for (int i = 0; i < array.length(); i++) {
            RemoteGame game = gson.fromJson(array.getJSONObject(i).toString(), RemoteGame.class);
            game.fillData();
            // probabilities was parsed as a generic Object, so it is serialized back to JSON and
            // parsed again as a Probability to get typed home, draw and away values.
            game.probability_data = gson.fromJson(gson.toJson(game.probabilities), Probability.class);
            list.addView(MainGamesFragment.gameRow(getLifecycleActivity(), game));
        }
    }

    private void showRefusal(String message) {
        ((TextView) rootView.findViewById(R.id.vip_message)).setText(message);
        rootView.findViewById(R.id.vip_buy).setVisibility(View.VISIBLE);
    }
}
