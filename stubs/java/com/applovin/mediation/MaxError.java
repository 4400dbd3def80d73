// Stand-in for the AppLovin MAX Error type: carries nothing.
package com.applovin.mediation;

public class MaxError {
}
