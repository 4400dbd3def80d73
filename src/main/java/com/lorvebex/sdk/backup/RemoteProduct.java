/*
 * A purchasable product with its name, promo text and price options.
 */
package com.lorvebex.sdk.backup;

import java.util.ArrayList;

public class RemoteProduct {

    public String name;
    public String promo;
    public ArrayList<RemotePrice> prices;
}
