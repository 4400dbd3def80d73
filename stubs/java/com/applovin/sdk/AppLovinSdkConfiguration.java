// Stand-in for the AppLovin SDK configuration: carries nothing.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
