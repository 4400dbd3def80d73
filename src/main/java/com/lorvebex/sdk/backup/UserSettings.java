package com.lorvebex.sdk.backup;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The user's settings: the prediction table option and the leagues marked favorite; touched holds
 * every league the user changed, so that choice overrides the server's favorite flag.
 */
public class UserSettings {

    public int prediction_option;
    public ArrayList<Long> favorites = new ArrayList<>();
    public ArrayList<Long> touched = new ArrayList<>();

    public boolean isFavorite(long leagueId) {
        return favorites.contains(leagueId);
    }

    public boolean isTouched(long leagueId) {
        return touched.contains(leagueId);
    }

    public void setFavorite(long leagueId, boolean favorite) {
        favorites.remove(leagueId);
        if (favorite) {
            favorites.add(leagueId);
        }
        if (!isTouched(leagueId)) {
            touched.add(leagueId);
        }
    }

    public JSONObject toJSON() {
        try {
            return new JSONObject(new Gson().toJson(this));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
