package com.lorvebex.sdk.backup;

import com.android.billingclient.api.SkuDetails;

/**
 * One price of a product; value is the number of days it buys. The store's details are filled in
 * after the store query and are not part of the JSON.
 */
public class RemotePrice {

    public String text;
    public String store_id;
    public int value;
    public transient SkuDetails store_sku_details;
}
