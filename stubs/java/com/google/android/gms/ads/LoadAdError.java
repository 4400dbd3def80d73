// Stand-in for a Google Mobile Ads load error: carries nothing.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
