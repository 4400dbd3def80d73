/*
 * Empty marker event; BaseActivity counts each one toward interstitials.
 */
package com.lorvebex.sdk.storage;

public class AdQueryClickEvent {
}
