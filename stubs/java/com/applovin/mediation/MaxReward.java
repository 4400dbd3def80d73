// Stand-in for the AppLovin MAX Reward type: carries nothing.
package com.applovin.mediation;

public class MaxReward {
}
