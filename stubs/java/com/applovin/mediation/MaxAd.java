// Stand-in for the AppLovin MAX Ad type: carries nothing.
package com.applovin.mediation;

public class MaxAd {
}
