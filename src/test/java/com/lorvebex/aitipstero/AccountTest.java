/*
 * Drives login and signup through the UI, checking the menu label, the top fragment and toasts.
 * Purchases are inserted directly by post as a form-encoded data field, the same shape
 * AppUtils.postData sends, so the account screen has transactions to list.
 */
package com.lorvebex.aitipstero;

import static org.junit.Assert.*;

import android.widget.EditText;
import android.widget.TextView;

import com.lorvebex.aitipstero.ui.account.LoginSignupFragment;
import com.lorvebex.aitipstero.ui.account.MyAccountFragment;
import com.lorvebex.aitipstero.ui.account.purchasing.BuyOptionsFragment;
import com.lorvebex.sdk.backup.SharedPrefsHandler;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class AccountTest extends AppTestCase {

    /**
     * The label reads LOGIN while logged out and My Account once logged in, as the tests assert.
     */
    private String menu() {
        return ((TextView) activity.findViewById(R.id.login_txt_user)).getText().toString();
    }

    private void form(String u, String p, int button) {
        ((EditText) activity.findViewById(R.id.username)).setText(u);
        ((EditText) activity.findViewById(R.id.password)).setText(p);
        click(button);
    }

    /**
     * Waits for the label, then checks that neither the login nor the account screen is still on
     * top.
     */
    private void await(String menu) {
        waitFor(() -> menu().equals(menu));
        assertFalse(top() instanceof LoginSignupFragment || top() instanceof MyAccountFragment);
    }

    /**
     * Waits for the toast, then checks that nothing changed: the label is still LOGIN and the
     * login screen is on top.
     */
    private void toast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("LOGIN", menu());
        assertTrue(top() instanceof LoginSignupFragment);
    }

    /**
     * Fails the test unless the server answers 200; closing the input stream ends the exchange.
     */
    static void post(String data) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://backend.example/ai1/purchase_api_v1.php").openConnection();
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write(("data=" + URLEncoder.encode(data, "UTF-8")).getBytes());
        }
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
    }

    static void add(String token, int product, int days) throws Exception {
        // nanoTime makes each call's receipt_hash different.
        post("{\"function\":\"add\",\"token\":\"" + token + "\",\"product_id\":" + product + ",\"no_days\":" + days + ",\"receipt_hash\":\"r" + System.nanoTime() + "\"}");
    }

    // Sign up, log out, log in again: my account shows the name and the transactions, Buy opens the offers.
    @Test
    public void signUpLogoutLoginShowsAccount() throws Exception {
        start();
        // A nanoTime suffix gives each run an unregistered username, so the signup succeeds.
        String u = "u" + System.nanoTime();
        assertEquals("LOGIN", menu());
        click(R.id.login_placeholder);
        form(u, "pw", R.id.btn_signup);
        await("My Account");
        String token = SharedPrefsHandler.getRemoteUserToken(activity);
        add(token, 11, 7);
        add(token, 10, 0);
        click(R.id.login_placeholder);
        click(R.id.btn_logout);
        await("LOGIN");
        click(R.id.login_placeholder);
        form(u, "pw", R.id.btn_login);
        await("My Account");
        click(R.id.login_placeholder);
        String s = screen();
        // screen lists texts one per line: the name first, then product 11 valid and product 10
        // with 0 days expired.
        assertTrue(s, s.startsWith(u + "\nProduct 11, 7 days: valid\nProduct 10, 0 days: expired\n"));
        click(R.id.btn_buy);
        assertTrue(top() instanceof BuyOptionsFragment);
    }

    // Empty field, wrong password and a taken name: a toast each, still logged out.
    @Test
    public void loginErrors() throws Exception {
        start();
        String u = "u" + System.nanoTime();
        // Registering the name first makes the final signup hit a taken name.
        post("{\"function\":\"register\",\"username\":\"" + u + "\",\"password\":\"pw\"}");
        click(R.id.login_placeholder);
        form(u, "", R.id.btn_login);
        toast("Please fill in the username and the password.");
        form(u, "bad", R.id.btn_login);
        toast("Wrong username or password");
        form(u, "pw", R.id.btn_signup);
        toast("This username is already taken");
    }
}
