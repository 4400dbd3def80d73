/*
 * Shows the stored username and one row per saved transaction, each marked valid or expired by
 * comparing its expiry time with the clock. The buy button opens BuyOptionsFragment. Logout clears
 * the stored credentials and posts MenuRefreshEvent.
 */
package com.lorvebex.aitipstero.ui.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvebex.aitipstero.R;
import com.lorvebex.aitipstero.ui.account.events.MenuRefreshEvent;
import com.lorvebex.aitipstero.ui.account.purchasing.BuyOptionsFragment;
import com.lorvebex.sdk.backup.RemoteTransaction;
import com.lorvebex.sdk.backup.SharedPrefsHandler;

import org.greenrobot.eventbus.EventBus;

/**
 * The logged-in user: name, purchases, buy and logout.
 */
public class MyAccountFragment extends BaseAccountFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_account, container, false);
        ((TextView) rootView.findViewById(R.id.account_username)).setText(SharedPrefsHandler.getRemoteUsername(getLifecycleActivity()));
        LinearLayout list = rootView.findViewById(R.id.account_transactions);
        // Transactions are read from preferences as last saved at login or by PurchaseChecker, so
        // the list is only as fresh as that save; with none saved, getReadableTransactions returns
        // an empty array.
        for (RemoteTransaction transaction : SharedPrefsHandler.getReadableTransactions(getLifecycleActivity())) {
            TextView row = new TextView(getContext());
            row.setText("Product " + transaction.productid + ", " + transaction.no_days + " days: " + (transaction.isValid() ? "valid" : "expired"));
            list.addView(row);
        }
        rootView.findViewById(R.id.btn_buy).setOnClickListener(v -> addFragmentWithTag(new BuyOptionsFragment(), "menu_F_BUY", getBaseActivity()));
        rootView.findViewById(R.id.btn_logout).setOnClickListener(v -> {
            // Credentials are cleared before the event is posted, so subscribers already see the
            // user as logged out.
            SharedPrefsHandler.logout(getLifecycleActivity());
            EventBus.getDefault().post(new MenuRefreshEvent());
        });
        return rootView;
    }
}
