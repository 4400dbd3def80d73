// Stand-in for a Google Mobile Ads error: carries nothing.
package com.google.android.gms.ads;

public class AdError {
}
