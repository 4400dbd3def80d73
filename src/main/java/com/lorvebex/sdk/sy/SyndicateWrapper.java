/*
 * onDownloadData keeps the latest syndicate JSON in a static field. showSyndicate later builds a
 * TextFragment from its url and title and places it in the given container on the back stack.
 */
package com.lorvebex.sdk.sy;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.lorvebex.aitipstero.ui.TextFragment;

import org.json.JSONObject;

/**
 * Keeps the syndicate entry of the games download and opens its page.
 */
public class SyndicateWrapper {

    private static JSONObject syndicate;

    public static void onDownloadData(JSONObject json, Activity activity) {
        syndicate = json;
    }

    public static void showSyndicate(int containerId, Activity activity) {
        // Nothing opens until a download has delivered the entry.
        if (syndicate == null) {
            return;
        }
        TextFragment fragment = new TextFragment();
        fragment.url = syndicate.optString("url");
        fragment.title = syndicate.optString("title");
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment, "menu_SYNDICATE")
                .addToBackStack("menu_SYNDICATE")
                .commit();
    }
}
