// Stand-in for the AppLovin MAX SDK's configuration, handed to SdkInitializationListener.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
