// Stand-in for an AppLovin ad: carries nothing.
package com.applovin.sdk;

public class AppLovinAd {
}
