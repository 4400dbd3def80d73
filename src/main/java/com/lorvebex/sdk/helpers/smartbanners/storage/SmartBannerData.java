/*
 * Holds one smart banner's id, shown text and tap link.
 */
package com.lorvebex.sdk.helpers.smartbanners.storage;

public class SmartBannerData {

    public int id;
    public String text;
    public String link;
}
