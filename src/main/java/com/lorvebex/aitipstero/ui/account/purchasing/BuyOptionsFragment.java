/*
 * Sells two in-app products, a remove-ads package with remote id 10 and a tips package with remote
 * id 11, by combining a remote purchase API with Google Play Billing. Control runs from
 * onActivityCreated to startDownload, which fetches the product definitions, then to
 * startGooglePricesDownload and queryProducts, which fetch store prices, and on to
 * putProductsInInterface, which builds one clickable price row per RemotePrice. A row click
 * launches the Play billing flow. The result returns in onPurchasesUpdated, and handlePurchase
 * consumes it and reports it to the server through buyProductRemote. The fields no_ads, pro_tips
 * and mBillingClient are shared across these asynchronous steps, so later steps depend on the
 * earlier ones having finished.
 */
package com.lorvebex.aitipstero.ui.account.purchasing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lorvebex.aitipstero.R;
import com.lorvebex.aitipstero.ui.TextFragment;
import com.lorvebex.aitipstero.ui.account.BaseAccountFragment;
import com.lorvebex.aitipstero.ui.account.LoginSignupFragment;
import com.lorvebex.aitipstero.ui.account.events.MenuRefreshEvent;
import com.lorvebex.sdk.PurchaseChecker;
import com.lorvebex.sdk.backup.RemotePrice;
import com.lorvebex.sdk.backup.RemoteProduct;
import com.lorvebex.sdk.backup.SharedPrefsHandler;
import com.lorvebex.sdk.singleton.GlobalSingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own PurchasesUpdatedListener: startGooglePricesDownload registers it on the
 * billing client, so every purchase result comes back to onPurchasesUpdated.
 */
public class BuyOptionsFragment extends BaseAccountFragment implements PurchasesUpdatedListener {

    /**
     * Created only after the remote product list arrives, and stays null if Play services are
     * unavailable or the server request fails; buyProduct and handlePurchase call it directly, so
     * they rely on startGooglePricesDownload having run.
     */
    private BillingClient mBillingClient;

    /**
     * Parsed from the server response keys "10" and "11", the same numbers later passed as
     * product_id; putProductsInInterface writes the matched store details into their RemotePrice
     * entries in place.
     */
    RemoteProduct no_ads;
    RemoteProduct pro_tips;

    /**
     * Both sections are shown unless a flag is cleared before onActivityCreated runs.
     */
    public boolean showVip = true;
    public boolean showRemoveAds = true;

    /**
     * The first argument controls the remove-ads section (buy_parent_1), the second the VIP
     * section (buy_parent_2), the reverse of the field order above.
     */
    public BuyOptionsFragment(boolean _showRemoveAds, boolean _showVip)
    {
        showVip = _showVip;
        showRemoveAds = _showRemoveAds;
    }

    /**
     * A fragment rebuilt by the framework through this constructor gets the field defaults, so
     * both sections are shown again.
     */
    public BuyOptionsFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_vip_buy, container, false);
        return rootView;
    }

    /**
     * Any status other than SUCCESS, such as missing, disabled or needing an update, counts as
     * unavailable.
     */
    public boolean isGooglePlayServicesAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Sections are hidden before any loading starts; showNoBuy may later hide both regardless
        // of these flags.
        if(!showRemoveAds)
        {
            rootView.findViewById(R.id.buy_parent_1).setVisibility(View.GONE);
        }
        if(!showVip)
        {
            rootView.findViewById(R.id.buy_parent_2).setVisibility(View.GONE);
        }

        if (isGooglePlayServicesAvailable(GlobalSingleton.activity)) {
            startDownload();
        }
        else{
            showNoBuy(); // show no buy options
        }
    }

    /**
     * Called when Play services are missing or billing setup fails; it swaps both purchase
     * sections for the no_buy message.
     */
    public void showNoBuy()
    {
        rootView.findViewById(R.id.no_buy).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.buy_parent_1).setVisibility(View.GONE);
        rootView.findViewById(R.id.buy_parent_2).setVisibility(View.GONE);
    }

    /**
     * Requires no_ads and pro_tips to be parsed already; a null or empty promo hides its label,
     * for example a promo of "" leaves promo_1 GONE instead of showing blank text.
     */
    private void fillPromos()
    {
        TextView promo_1 = rootView.findViewById(R.id.promo_1);
        TextView promo_2 = rootView.findViewById(R.id.promo_2);

        if(no_ads.promo != null)
        {
            if(no_ads.promo.length() != 0)
                promo_1.setText(no_ads.promo);
            else
            {
                promo_1.setVisibility(View.GONE);
            }
        }
        else
        {
            promo_1.setVisibility(View.GONE);
        }

        if(pro_tips.promo != null)
        {
            if(pro_tips.promo.length() != 0)
                promo_2.setText(pro_tips.promo);
            else
            {
                promo_2.setVisibility(View.GONE);
            }
        }
        else
        {
            promo_2.setVisibility(View.GONE);
        }
    }

    /**
     * Posts a form field "data" holding {"function":"get_purchase_products"}; on status 200 it
     * parses the two products, fills promos and starts the Play price lookup, otherwise it shows a
     * toast.
     */
    private void startDownload()
    {
        showLoading();

        final JSONObject json_params = new JSONObject();

        try {
            json_params.put("function", "get_purchase_products");
        } catch (Exception e)
        {
            // ignored; the request is sent with whatever fields were set
        }

        final String data_json = json_params.toString();

        String url_post = "https://app-host.example/syndicate/ai1/purchase_api_v1.php";

        showLoading();
        // A new Volley queue is created for each call, not shared with buyProductRemote.
        RequestQueue queue = Volley.newRequestQueue(getLifecycleActivity());
        StringRequest sr = new StringRequest(
                Request.Method.POST,
                url_post,
                response -> {
                    hideLoading();
                    try {
                        JSONObject response_json = new JSONObject(response);


                        // A response without status_code produces no toast and no products; only
                        // the loading indicator is hidden.
                        if (response_json.has("status_code")) {
                            int status_code = response_json.getInt("status_code");

                            if (status_code == 200) {

                                Gson gson = new GsonBuilder().create();
                                // If key "10" or "11" is absent, getJSONObject throws
                                // JSONException and the generic unavailable toast is shown, so
                                // billing is never started.
                                no_ads = gson.fromJson(response_json.getJSONObject("response").getJSONObject("10").toString(), RemoteProduct.class);
                                pro_tips = gson.fromJson(response_json.getJSONObject("response").getJSONObject("11").toString(), RemoteProduct.class);

                                // Promos are shown from server data right away, while prices wait
                                // for the asynchronous Play query.
                                fillPromos();
                                startGooglePricesDownload(no_ads, pro_tips);

                            } else {
                                // For any non-200 status the server's own message is shown.
                                Toast.makeText(getLifecycleActivity(), response_json.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (JSONException e) // unable to parse json. something bad happened
                    {
                        Toast.makeText(getLifecycleActivity(), "Service temporary unavailable. Please try again Later.", Toast.LENGTH_LONG).show();
                    }
                    hideLoading();
                }, error -> {
            hideLoading();
            Toast.makeText(getLifecycleActivity(), "Service temporary unavailable. Please try again Later.", Toast.LENGTH_LONG).show();
        }) {
            // Volley sends this map form-encoded as the POST body, so the server receives the JSON
            // as a single string field.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();

                params.put("data", data_json);

                return params;
            }
        };

        queue.add(sr);
    }

    /**
     * Rebuilds the tips price list; removeAllViews keeps repeated calls from duplicating rows, and
     * getPrice needs a matched SkuDetails, so any exception here propagates to the catch in
     * putProductsInInterface.
     */
    private void initProTipsInterface(RemoteProduct pro_tips)
    {
        ((TextView) rootView.findViewById(R.id.title_2)).setText(pro_tips.name);
        rootView.findViewById(R.id.info_2).setOnClickListener(view -> {
            TextFragment textFragment = new TextFragment();
            textFragment.url = "http://app-host.example/syndicate/ai1/info_2.html";
            textFragment.title = "Daily Ticket Info";
            addFragmentWithTag(textFragment, "1_TX", getBaseActivity());
        });

        LinearLayout parent_2 = rootView.findViewById(R.id.parent_2);
        parent_2.removeAllViews();

        for(RemotePrice product_price : pro_tips.prices)
        {
            View cell = LayoutInflater.from(getContext()).inflate(R.layout.cell_product_price_2, parent_2, false);

            TextView name_txt = cell.findViewById(R.id.txt_1);
            TextView price_txt = cell.findViewById(R.id.txt_2);

            name_txt.setText(product_price.text);
            price_txt.setText(product_price.store_sku_details.getPrice());

            // Logged-in users go straight to the Play flow with product id 11; others are offered
            // the login popup and nothing is bought.
            cell.setOnClickListener(v -> {
                if (SharedPrefsHandler.isLoggedIn(getLifecycleActivity())) {
                    buyProduct(11, product_price);
                } else {
                    showLoginPopup();
                }
            });

            parent_2.addView(cell);
        }
    }

    /**
     * Mirrors initProTipsInterface for the remove-ads product, using a different cell layout and
     * product id 10.
     */
    private void initNoAdsInterface(RemoteProduct no_ads)
    {
        ((TextView) rootView.findViewById(R.id.title_1)).setText(no_ads.name);
        rootView.findViewById(R.id.info_1).setOnClickListener(view -> {
            TextFragment textFragment = new TextFragment();
            textFragment.url = "http://app-host.example/syndicate/ai1/info_1.html";
            textFragment.title = "Remove Ads Info";
            addFragmentWithTag(textFragment, "1_TX", getBaseActivity());
        });

        LinearLayout parent_1 = rootView.findViewById(R.id.parent_1);
        parent_1.removeAllViews();

        for(RemotePrice product_price : no_ads.prices)
        {
            View cell = LayoutInflater.from(getContext()).inflate(R.layout.cell_product_price, parent_1, false);

            TextView name_txt = cell.findViewById(R.id.txt_1);
            TextView price_txt = cell.findViewById(R.id.txt_2);

            name_txt.setText(product_price.text);
            price_txt.setText(product_price.store_sku_details.getPrice());

            cell.setOnClickListener(v -> {
                if (SharedPrefsHandler.isLoggedIn(getLifecycleActivity())) {
                    buyProduct(10, product_price);
                } else {
                    showLoginPopup();
                }
            });

            parent_1.addView(cell);
        }
    }

    /**
     * Shows a dialog asking the user to log in; the transparent window background lets the custom
     * layout's own shape show. Any exception is swallowed, so on failure no dialog appears.
     */
    private void showLoginPopup() {
        try {
            View alertLayout = LayoutInflater.from(getLifecycleActivity()).inflate(R.layout.z_sy_login_vip_popup_b, null);

            AlertDialog.Builder alert = new AlertDialog.Builder(getLifecycleActivity());
            alert.setView(alertLayout);

            final Dialog confDialog = alert.create();
            confDialog.setCancelable(true);
            confDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            alertLayout.findViewById(R.id.btn_later).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confDialog.cancel();

                }
            });

            alertLayout.findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Navigation is started before the dialog is cancelled; the later button only
                    // dismisses.
                    redirectToLogin();
                    confDialog.cancel();
                }
            });

            confDialog.show();
        } catch (Exception e) {

        }
    }

    private void redirectToLogin()
    {
        addFragmentWithTag(new LoginSignupFragment(), "menu_F_LOGIN", getBaseActivity());
    }

    /**
     * Opens the Play purchase screen for the row's SkuDetails; the outcome arrives asynchronously
     * in onPurchasesUpdated, not here.
     */
    private void buyProduct(int product_id, RemotePrice product_price) {
        BillingFlowParams billingFlowParams = BillingFlowParams
                .newBuilder()
                .setSkuDetails(product_price.store_sku_details)
                .build();

        mBillingClient.launchBillingFlow(getBaseActivity(), billingFlowParams);
    }

    /**
     * Records a completed purchase on the server with function "add", the user's token, no_days
     * taken from the price's value, a receipt string and the product id; on status 200 it stores
     * the returned user data, thanks the user and asks the menu to refresh.
     */
    private void buyProductRemote(int product_id, RemotePrice product_price)
    {
        showLoading();

        final JSONObject json_params = new JSONObject();
        // The receipt is generated locally, not taken from the Play purchase: two ints in 0..999
        // plus the product of two floats in [0,1), for example 412 + 87 + 0.5*0.3 gives
        // "ai1_499.15".
        String receipt = "ai1_" + Math.abs(new Random().nextInt(1000) + new Random().nextInt(1000) + new Random().nextFloat() * new Random().nextFloat());

        try {
            json_params.put("function", "add");
            json_params.put("token", SharedPrefsHandler.getRemoteUserToken(getLifecycleActivity()));
            json_params.put("no_days", product_price.value);
            json_params.put("receipt_hash", receipt);
            json_params.put("product_id", product_id);

        } catch (Exception e)
        {
            // ignored; the request is sent with whatever fields were set
        }

        // The transaction is logged through PurchaseChecker before the server request is sent, so
        // this happens whatever the server answers.
        PurchaseChecker.addTransaction(SharedPrefsHandler.getRemoteUserToken(getLifecycleActivity()), ""+product_id, product_price.value, receipt, GlobalSingleton.getInstance().getActivity());

        final String data_json = json_params.toString();

        String url_post = "https://app-host.example/syndicate/ai1/purchase_api_v1.php";

        showLoading();
        RequestQueue queue = Volley.newRequestQueue(getLifecycleActivity());
        StringRequest sr = new StringRequest(
                Request.Method.POST,
                url_post,
                response -> {
                    hideLoading();
                    try {
                        JSONObject response_json = new JSONObject(response);


                        if (response_json.has("status_code")) {
                            int status_code = response_json.getInt("status_code");

                            if (status_code == 200) {

                                // All four user fields must be present; a missing one throws
                                // JSONException, so credentials are not saved and the generic
                                // toast appears instead.
                                String id = response_json.getJSONObject("user").getString("id");
                                String username = response_json.getJSONObject("user").getString("username");
                                String token = response_json.getJSONObject("user").getString("token");
                                String transactions = response_json.getJSONObject("user").getJSONArray("transactions").toString();

                                // Replaces the stored credentials and transaction list with the
                                // server's copy, which now includes this purchase.
                                SharedPrefsHandler.saveRemoteUserCredentials(getLifecycleActivity(), id, username, token, transactions);

                                AlertDialog.Builder builder = new AlertDialog.Builder(getLifecycleActivity());
                                builder.setMessage("Thank you for your purchase")
                                        .setCancelable(false)
                                        .setPositiveButton("OK", (dialog, which) -> {
                                        });
                                builder.create().show();

                                // Subscribers to MenuRefreshEvent can redraw account state that
                                // depends on the saved credentials.
                                EventBus.getDefault().post(new MenuRefreshEvent());
                            } else {
                                Toast.makeText(getLifecycleActivity(), response_json.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (JSONException e) // unable to parse json. something bad happened
                    {
                        Toast.makeText(getLifecycleActivity(), "Service temporary unavailable. Please try again Later.", Toast.LENGTH_LONG).show();
                    }
                    hideLoading();
                }, error -> {
            hideLoading();
            Toast.makeText(getLifecycleActivity(), "Service temporary unavailable. Please try again Later.", Toast.LENGTH_LONG).show();
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();

                params.put("data", data_json);

                return params;
            }
        };

        queue.add(sr);
    }

    /**
     * Builds the billing client with this fragment as listener and pending purchases enabled, then
     * connects; only a successful setup proceeds to the price query, and any other setup result
     * hides loading and shows the no-buy message.
     */
    private void startGooglePricesDownload(RemoteProduct no_ads, RemoteProduct pro_tips)
    {
        mBillingClient = BillingClient.newBuilder(GlobalSingleton.activity).setListener(this).enablePendingPurchases().build();

        mBillingClient.startConnection(new BillingClientStateListener() {

                                           @Override
                                           public void onBillingSetupFinished(BillingResult billingResult) {
                                               if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                                   queryProducts(no_ads, pro_tips);
                                               } else {
                                                   hideLoading();
                                                   showNoBuy();
                                               }
                                           }

                                           @Override
                                           public void onBillingServiceDisconnected() {

                                           }
                                       }
        );
    }

    /**
     * Collects the store ids of both products into one in-app query; the callback passes on only
     * the list, so a failed query is handled as a null list in putProductsInInterface.
     */
    private void queryProducts(RemoteProduct no_ads, RemoteProduct pro_tips)
    {
        List<String> skuList = new ArrayList<>();

        for(RemotePrice rp : no_ads.prices) {
            skuList.add(rp.store_id);
        }
        for(RemotePrice rp : pro_tips.prices) {
            skuList.add(rp.store_id);
        }

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

        mBillingClient.querySkuDetailsAsync(params.build(),
                (billingResult, skuDetailsList) -> {
                    hideLoading();
                    putProductsInInterface(skuDetailsList, no_ads, pro_tips);
                });
    }

    /**
     * Attaches Play SkuDetails to each RemotePrice by a case-insensitive id match, then builds
     * both sections; a null list shows a retry toast and leaves the sections empty.
     */
    private void putProductsInInterface(List<SkuDetails> skuDetailsList, RemoteProduct no_ads, RemoteProduct pro_tips) {
        if (null == skuDetailsList) {
            showToastRelease("Please try again later.");
            return;

        }

        for(RemotePrice rp : no_ads.prices) {
            for (int i = 0; i < skuDetailsList.size(); i++) {
                SkuDetails skuDetails = skuDetailsList.get(i);

                // If several details match one price, the last one in the list wins; a price with
                // no match keeps whatever store_sku_details it had.
                if(skuDetails.getSku().equalsIgnoreCase(rp.store_id)) {
                    rp.store_sku_details = skuDetails;
                }
            }
        }
        for(RemotePrice rp : pro_tips.prices) {
            for (int i = 0; i < skuDetailsList.size(); i++) {
                SkuDetails skuDetails = skuDetailsList.get(i);

                if(skuDetails.getSku().equalsIgnoreCase(rp.store_id)) {
                    rp.store_sku_details = skuDetails;
                }
            }
        }

        // Any failure while building either section, such as a price without matched details, is
        // reported as one toast; rows already added to the first section stay.
        try {
            initNoAdsInterface(no_ads);
            initProTipsInterface(pro_tips);
        } catch (Exception e)
        {
            showToastRelease("Error fetching products from Google");
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Only an OK result with a non-null list is processed; an OK result with a null list falls
        // through to the generic failure toast.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.
            Toast.makeText(getLifecycleActivity(), "Purchase cancelled", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getLifecycleActivity(), "Purchase not available for the moment. please try again soon", Toast.LENGTH_LONG).show();
        }
    }

     /**
      * Consumes the purchase asynchronously with an empty listener, so the consume result is not
      * checked, and for consumable in-app items this is what allows buying again. The SKU is then
      * matched against remove-ads prices first and tips prices second, and the first match is
      * recorded remotely under id 10 or 11. A SKU matching neither is consumed but never recorded.
      */
     private void handlePurchase(Purchase purchase) {
         ConsumeResponseListener listener = (billingResult, purchaseToken) -> {
         };
         mBillingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), listener);

         String purchased_sku = purchase.getSku();

         for(RemotePrice rp : no_ads.prices) {
             if(purchased_sku.equalsIgnoreCase(rp.store_id))
             {

                 buyProductRemote(10, rp);
                 return;
             }
         }

         for(RemotePrice rp : pro_tips.prices) {
             if(purchased_sku.equalsIgnoreCase(rp.store_id))
             {

                 buyProductRemote(11, rp);
                 return;
             }
         }
    }
}
