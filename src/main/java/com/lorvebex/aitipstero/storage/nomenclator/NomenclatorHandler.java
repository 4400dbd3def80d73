package com.lorvebex.aitipstero.storage.nomenclator;

import android.content.Context;

import org.json.JSONObject;

/**
 * The backend's nomenclators (names for codes) from the last games download.
 */
public class NomenclatorHandler {

    private static JSONObject nomenclatoare = new JSONObject();

    public static void saveNomenclatoare(JSONObject json, Context context) {
        nomenclatoare = json;
    }

    /**
     * The name of a prediction code ("1", "X", "2"), or the code itself when it has none.
     */
    public static String getPredictionName(String code) {
        JSONObject predictions = nomenclatoare.optJSONObject("predictions");
        return predictions == null ? code : predictions.optString(code, code);
    }
}
