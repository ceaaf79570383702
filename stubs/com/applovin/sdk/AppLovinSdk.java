// Stand-in for the AppLovin MAX SDK entry point (an ad service, not rebuilt): one instance per
// application; initialize takes the settings as they are then and makes the SDK ready for ad loads
// when the SDK key is not empty. It serves no real ads.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Map;
import java.util.WeakHashMap;

public class AppLovinSdk {

    private static final String TAG = "AppLovinSdk";
    private static final Map<Context, AppLovinSdk> instances = new WeakHashMap<>();

    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private boolean initialized;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        return instances.computeIfAbsent(context.getApplicationContext(), c -> new AppLovinSdk());
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public void initialize(AppLovinSdkInitializationConfiguration config, SdkInitializationListener listener) {
        AppLovinSdkSettings.TermsAndPrivacyPolicyFlowSettings terms = settings.getTermsAndPrivacyPolicyFlowSettings();
        Log.i(TAG, "initialize: sdkKey=" + config.sdkKey + ", mediationProvider=" + config.mediationProvider
                + ", userIdentifier=" + settings.userIdentifier + ", termsFlow=" + terms.enabled
                + ", privacyPolicyUri=" + terms.privacyPolicyUri + ", termsOfServiceUri=" + terms.termsOfServiceUri);
        initialized = config.sdkKey != null && !config.sdkKey.isEmpty();
        AppLovinSdkConfiguration configuration = new AppLovinSdkConfiguration();
        new Handler(Looper.getMainLooper()).post(() -> listener.onSdkInitialized(configuration));
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void showMediationDebugger() {
        Log.i(TAG, "showMediationDebugger: mediation debugger opened");
    }
}
