/*
 * Sends the username and password to the account backend, as a login or as a registration
 * depending on the button pressed. On status 200 it stores the returned user id, name, token and
 * transactions and posts MenuRefreshEvent so the menu can refresh. Any other status shows the
 * backend's own message, while parse or network failures show a generic message.
 */
package com.lorvebex.aitipstero.ui.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lorvebex.aitipstero.R;
import com.lorvebex.aitipstero.ui.account.events.MenuRefreshEvent;
import com.lorvebex.sdk.backup.SharedPrefsHandler;
import com.lorvebex.sdk.constants.Constants;
import com.lorvebex.sdk.helpers.AppUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login and sign up with a username and a password.
 */
public class LoginSignupFragment extends BaseAccountFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_login, container, false);
        rootView.findViewById(R.id.btn_login).setOnClickListener(v -> send("login"));
        rootView.findViewById(R.id.btn_signup).setOnClickListener(v -> send("register"));
        return rootView;
    }

    /**
     * function is "login" or "register" and travels in the request body, so one endpoint serves
     * both buttons.
     */
    private void send(String function) {
        String username = ((EditText) rootView.findViewById(R.id.username)).getText().toString().trim();
        String password = ((EditText) rootView.findViewById(R.id.password)).getText().toString();
        // The username is trimmed before this check but the password is not, so a password made
        // only of spaces passes.
        if (username.isEmpty() || password.isEmpty()) {
            showToastRelease("Please fill in the username and the password.");
            return;
        }
        JSONObject data = new JSONObject();
        try {
            data.put("function", function);
            data.put("username", username);
            data.put("password", password);
        } catch (JSONException e) {
            return;
        }
        showLoading();
        // getLifecycleActivity falls back to the running activity, so the callback still has a
        // context if the answer arrives after this screen was left.
        AppUtils.postData(getLifecycleActivity(), Constants.API_URL_VIP, data, response -> {
            hideLoading();
            try {
                JSONObject json = new JSONObject(response);
                if (json.getInt("status_code") == 200) {
                    JSONObject user = json.getJSONObject("user");
                    // Storing the token here is what makes SharedPrefsHandler.isLoggedIn return
                    // true from now on.
                    SharedPrefsHandler.saveRemoteUserCredentials(getLifecycleActivity(), user.getString("id"), user.getString("username"),
                            user.getString("token"), user.getJSONArray("transactions").toString());
                    EventBus.getDefault().post(new MenuRefreshEvent());
                } else {
                    showToastRelease(json.getString("message"));
                }
            } catch (JSONException e) {
                showToastRelease("Service temporary unavailable. Please try again Later.");
            }
        }, error -> {
            hideLoading();
            showToastRelease("Service temporary unavailable. Please try again Later.");
        });
    }
}
