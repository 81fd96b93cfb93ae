/* Stand-in for AppLovin's AppLovinSdkConfiguration, handed to the SDK's initialisation callback (no members are read). */
package com.applovin.sdk;

public interface AppLovinSdkConfiguration {
}
