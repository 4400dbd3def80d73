/*
 * Checks the VIP tips screen in both account states. Logged out, it shows a refusal with Buy VIP,
 * which opens offers holding only the VIP block. A signed-up user sees the VIP games only after
 * the right transaction is added. vip taps the VIP tab and returns the screen text once it is
 * non-empty.
 */
package com.lorvebex.aitipstero;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.widget.EditText;

import com.lorvebex.aitipstero.ui.account.purchasing.BuyOptionsFragment;
import com.lorvebex.sdk.backup.SharedPrefsHandler;

import org.junit.Test;

public class VipTest extends AppTestCase {

    private String vip() {
        click(R.id.vip_tips);
        waitFor(() -> !screen().isEmpty());
        return screen();
    }

    // Logged out: the refusal and Buy VIP, which opens the offers with only the VIP block.
    @Test
    public void refusedOffersVip() {
        start();
        PackageInfo p = new PackageInfo();
        p.packageName = "com.google.android.gms";
        // Makes Play services look installed so Buy VIP opens the offers rather than the
        // no-purchase message.
        shadowOf(activity.getPackageManager()).installPackage(p);
        assertEquals("VIP tips are for VIP members. Buy a VIP pass to see them.\nBuy VIP\n", vip());
        click(R.id.vip_buy);
        waitFor(() -> screen().contains("VIP Daily Ticket"));
        assertTrue(top() instanceof BuyOptionsFragment);
        assertFalse(screen().contains("Remove Ads"));
    }

    // A VIP transaction lists the VIP games; remove ads alone is refused.
    @Test
    public void vipUserSeesGames() throws Exception {
        start();
        click(R.id.login_placeholder);
        ((EditText) activity.findViewById(R.id.username)).setText("u" + System.nanoTime());
        ((EditText) activity.findViewById(R.id.password)).setText("pw");
        click(R.id.btn_signup);
        waitFor(() -> SharedPrefsHandler.isLoggedIn(activity));
        String t = SharedPrefsHandler.getRemoteUserToken(activity);
        AccountTest.add(t, 10, 7);
        // After the first add the screen still offers Buy VIP; only after adding 11 are the two
        // VIP games listed.
        assertTrue(vip().contains("Buy VIP"));
        AccountTest.add(t, 11, 7);
        assertEquals("17:30  Harbour Wanderers - Millbrook Albion\nPremier League, England\nHome win 70%\n"
                + "19:00  Inter Fiume - US Montagna\nSerie A, Italy\nAway win 65%\n", vip());
    }
}
