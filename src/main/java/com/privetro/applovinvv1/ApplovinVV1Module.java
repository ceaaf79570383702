/*
 * Connects uni-app JavaScript to the AppLovin MAX SDK for rewarded, interstitial and app-open ads.
 * initSDK applies user and consent settings and starts the SDK. Each load method builds or fetches
 * an ad object for one format and stores it in that format's field. It then registers a listener
 * that sends every lifecycle event to the load's JS callback as {errorCode "0", data {code ...}}.
 * The show methods read the same field, check the SDK and the ad, and reply on their own callback
 * with errorCode "1" only when they cannot show. For each format, initSDK comes first, then a
 * load, then a show once the load callback has reported code 100.
 */
package com.privetro.applovinvv1;

import android.net.Uri;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import io.dcloud.feature.uniapp.common.UniModule;

public class ApplovinVV1Module extends UniModule {

    /**
     * Log tag; in this class only the initialization callback uses it.
     */
    private static String TAG = "ApplovinVV1Module";

    /**
     * Written by loadRewardAd and read by showRewardAd; until the first load it is null, which
     * showRewardAd reports as "no initialized".
     */
    private MaxRewardedAd rewardedAd;
    /**
     * Replaced on every loadInterstitialAd; null before the first load.
     */
    private MaxInterstitialAd interstitialAd;

    /**
     * Replaced on every loadAppOpenAd; null before the first load.
     */
    private MaxAppOpenAd appOpenAd;

    /**
     * The jsCallback here is invoked once, and only when showing is refused; display, click, hide
     * and reward events go to the callback given to loadRewardAd.
     */
    @JSMethod(uiThread = false)
    public void showRewardAd(JSCallback jsCallback) {
        // A missing ad object and an SDK that has not finished initializing get the same reply:
        // errorCode "1" with data "no initialized".
        if(rewardedAd == null || !AppLovinSdk.getInstance(mUniSDKInstance.getContext()).isInitialized()) {
            JSONObject result = new JSONObject();
            result.put("errorCode", "1");
            result.put("data", "no initialized");
            jsCallback.invoke(result);
            return;
        }

        // An ad whose load has not completed gets "no ready" instead of a show attempt.
        if(!rewardedAd.isReady()) {
            JSONObject result = new JSONObject();
            result.put("errorCode", "1");
            result.put("data", "no ready");
            jsCallback.invoke(result);
            return;
        }

        // Nothing is sent to jsCallback on success; the outcome arrives as code 102 or 105 on the
        // load callback.
        rewardedAd.showAd();
    }

    @JSMethod(uiThread = false)
    public void loadRewardAd(JSONObject jsonObject, JSCallback jsCallback) {
        // fastjson's getString returns null when "adId" is absent, and that value is handed to the
        // SDK as the ad unit id.
        String adID = jsonObject.getString("adId");
        // The rewarded ad comes from the static MaxRewardedAd.getInstance for this id, not from a
        // constructor like the other two formats; setListener below installs this call's listener
        // on that object.
        rewardedAd = MaxRewardedAd.getInstance(adID, mUniSDKInstance.getContext());
        rewardedAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onUserRewarded(MaxAd ad, MaxReward reward) {
                // Example: a reward of 10 labelled "coins" is sent as {errorCode "0", data {code
                // "106", data {amount 10, label "coins"}}}.
                JSONObject result = new JSONObject();
                JSONObject data = new JSONObject();
                data.put("code", "106");
                {
                    JSONObject rewardData = new JSONObject();
                    rewardData.put("amount", reward.getAmount());
                    // An empty label is left out, so the page then receives only amount.
                    if(reward.getLabel().length() != 0) {
                        rewardData.put("label", reward.getLabel());
                    }
                    data.put("data", rewardData);
                }
                result.put("errorCode", "0");
                result.put("data", data);
                // invokeAndKeepAlive keeps the JS callback usable, so every later event of this ad
                // can still reach it.
                jsCallback.invokeAndKeepAlive(result);
            }

            // Codes shared by all three formats: 100 loaded, 101 load failed, 102 displayed, 103
            // clicked, 104 hidden, 105 display failed; 106 is sent only for rewards.
            @Override
            public void onAdLoaded(MaxAd ad) {
                JSONObject result = new JSONObject();
                JSONObject data = new JSONObject();
                data.put("code", "100");
                result.put("errorCode", "0");
                result.put("data", data);
                jsCallback.invokeAndKeepAlive(result);
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                JSONObject result = new JSONObject();
                JSONObject data = new JSONObject();
                data.put("code", "102");
                result.put("errorCode", "0");
                result.put("data", data);
                jsCallback.invokeAndKeepAlive(result);
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                JSONObject result = new JSONObject();
                JSONObject data = new JSONObject();
                data.put("code", "104");
                result.put("errorCode", "0");
                result.put("data", data);
                jsCallback.invokeAndKeepAlive(result);
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                JSONObject result = new JSONObject();
                JSONObject data = new JSONObject();
                data.put("code", "103");
                result.put("errorCode", "0");
                result.put("data", data);
                jsCallback.invokeAndKeepAlive(result);
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                // Load failures keep errorCode "0". The failure shows only as data.code "101",
                // together with the ad unit id and the numeric MaxError code.
                JSONObject result = new JSONObject();
                JSONObject data = new JSONObject();
                data.put("code", "101");
                data.put("identifier", adUnitId);
                data.put("error", error.getCode());
                result.put("errorCode", "0");
                result.put("data", data);
                jsCallback.invokeAndKeepAlive(result);
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                // Display failures carry the MaxError code but no ad unit id.
                JSONObject result = new JSONObject();
                JSONObject data = new JSONObject();
                data.put("code", "105");
                data.put("error", error.getCode());
                result.put("errorCode", "0");
                result.put("data", data);
                jsCallback.invokeAndKeepAlive(result);
            }
        });
        // The listener is set before loadAd, so the result of this load reaches this call's
        // callback.
        rewardedAd.loadAd();
    }

    @JSMethod(uiThread = false)
    public void showInterstitialAd(JSCallback jsCallback) {
        // Same checks and replies as showRewardAd.
        if(interstitialAd == null || !AppLovinSdk.getInstance(mUniSDKInstance.getContext()).isInitialized()) {
            JSONObject result = new JSONObject();
            result.put("errorCode", "1");
            result.put("data", "no initialized");
            jsCallback.invoke(result);
            return;
        }

        if(!interstitialAd.isReady()) {
            JSONObject result = new JSONObject();
            result.put("errorCode", "1");
            result.put("data", "no ready");
            jsCallback.invoke(result);
            return;
        }

        // Events from this show go to the callback given to loadInterstitialAd.
        interstitialAd.showAd();
    }

    @JSMethod(uiThread = false)
    public void loadInterstitialAd(JSONObject jsonObject, JSCallback jsCallback) {
        String adID = jsonObject.getString("adId");
        // A new instance replaces the field on every load. The previous instance is destroyed with
        // its listener and jsCallback.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        interstitialAd = new MaxInterstitialAd(adID, mUniSDKInstance.getContext());
        // Mirrors the rewarded listener without the reward event, so only codes 100 to 105 come
        // from here.
        interstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                JSONObject result = new JSONObject();
                JSONObject data = new JSONObject();
                data.put("code", "100");
                result.put("errorCode", "0");
                result.put("data", data);
                jsCallback.invokeAndKeepAlive(result);
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                JSONObject result = new JSONObject();
                JSONObject data = new JSONObject();
                data.put("code", "102");
                result.put("errorCode", "0");
                result.put("data", data);
                jsCallback.invokeAndKeepAlive(result);
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                JSONObject result = new JSONObject();
                JSONObject data = new JSONObject();
                data.put("code", "104");
                result.put("errorCode", "0");
                result.put("data", data);
                jsCallback.invokeAndKeepAlive(result);
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                JSONObject result = new JSONObject();
                JSONObject data = new JSONObject();
                data.put("code", "103");
                result.put("errorCode", "0");
                result.put("data", data);
                jsCallback.invokeAndKeepAlive(result);
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                JSONObject result = new JSONObject();
                JSONObject data = new JSONObject();
                data.put("code", "101");
                data.put("identifier", adUnitId);
                data.put("error", error.getCode());
                result.put("errorCode", "0");
                result.put("data", data);
                jsCallback.invokeAndKeepAlive(result);
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                JSONObject result = new JSONObject();
                JSONObject data = new JSONObject();
                data.put("code", "105");
                data.put("error", error.getCode());
                result.put("errorCode", "0");
                result.put("data", data);
                jsCallback.invokeAndKeepAlive(result);
            }
        });
        // The result arrives on the listener as code 100 or 101.
        interstitialAd.loadAd();
    }


    @JSMethod(uiThread = false)
    public void showAppOpenAd(JSCallback jsCallback) {
        // Same checks and replies as the other show methods.
        if(appOpenAd == null || !AppLovinSdk.getInstance(mUniSDKInstance.getContext()).isInitialized()) {
            JSONObject result = new JSONObject();
            result.put("errorCode", "1");
            result.put("data", "no initialized");
            jsCallback.invoke(result);
            return;
        }

        if(!appOpenAd.isReady()) {
            JSONObject result = new JSONObject();
            result.put("errorCode", "1");
            result.put("data", "no ready");
            jsCallback.invoke(result);
            return;
        }
        appOpenAd.showAd();
    }

    @JSMethod(uiThread = false)
    public void loadAppOpenAd(JSONObject jsonObject, JSCallback jsCallback) {
        String adID = jsonObject.getString("adId");
        // A new instance is created per load, so a show always targets the most recently loaded
        // app-open ad. The previous instance is destroyed.
        if (appOpenAd != null) {
            appOpenAd.destroy();
        }
        appOpenAd = new MaxAppOpenAd(adID, mUniSDKInstance.getContext());
        // Same event mapping as the interstitial listener.
        appOpenAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                JSONObject result = new JSONObject();
                JSONObject data = new JSONObject();
                data.put("code", "100");
                result.put("errorCode", "0");
                result.put("data", data);
                jsCallback.invokeAndKeepAlive(result);
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                JSONObject result = new JSONObject();
                JSONObject data = new JSONObject();
                data.put("code", "102");
                result.put("errorCode", "0");
                result.put("data", data);
                jsCallback.invokeAndKeepAlive(result);
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                JSONObject result = new JSONObject();
                JSONObject data = new JSONObject();
                data.put("code", "104");
                result.put("errorCode", "0");
                result.put("data", data);
                jsCallback.invokeAndKeepAlive(result);
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                JSONObject result = new JSONObject();
                JSONObject data = new JSONObject();
                data.put("code", "103");
                result.put("errorCode", "0");
                result.put("data", data);
                jsCallback.invokeAndKeepAlive(result);
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                JSONObject result = new JSONObject();
                JSONObject data = new JSONObject();
                data.put("code", "101");
                data.put("identifier", adUnitId);
                data.put("error", error.getCode());
                result.put("errorCode", "0");
                result.put("data", data);
                jsCallback.invokeAndKeepAlive(result);
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                JSONObject result = new JSONObject();
                JSONObject data = new JSONObject();
                data.put("code", "105");
                data.put("error", error.getCode());
                result.put("errorCode", "0");
                result.put("data", data);
                jsCallback.invokeAndKeepAlive(result);
            }
        });
        appOpenAd.loadAd();
    }

    @JSMethod(uiThread = false)
    public void openDebug() {
        // Opens the SDK's mediation debugger; nothing is reported back to JS.
        AppLovinSdk.getInstance(mUniSDKInstance.getContext()).showMediationDebugger();
    }

    @JSMethod(uiThread = false)

    public void initSDK(JSONObject jsonObject, JSCallback jsCallback) {

        // The SDK key comes from "appKey", and the mediation provider is fixed to "max".
        AppLovinSdkInitializationConfiguration initConfig = AppLovinSdkInitializationConfiguration.builder(jsonObject.getString("appKey"), mUniSDKInstance.getContext() )
                .setMediationProvider( "max" )
                .build();

        // The settings come from the same SDK instance and are changed before initialize below, so
        // the values are in place when the SDK starts.
        AppLovinSdkSettings settings = AppLovinSdk.getInstance(mUniSDKInstance.getContext()).getSettings();
        // Each optional key is applied only when present; an absent key leaves that setting as it
        // was.
        if(jsonObject.containsKey("userId")) {
            settings.setUserIdentifier(jsonObject.getString("userId"));
        }

        if(jsonObject.containsKey("privacy")) {
            String value = jsonObject.getString("privacy");
            // Only the exact string "1" enables the terms and privacy flow; "0", "true" or any
            // other value disables it.
            settings.getTermsAndPrivacyPolicyFlowSettings().setEnabled(value.equals("1"));
        }

        if(jsonObject.containsKey("privacyUri")) {
            String value = jsonObject.getString("privacyUri");
            // The string is passed to Uri.parse as given, and Uri.parse does not check that it is
            // well formed.
            settings.getTermsAndPrivacyPolicyFlowSettings().setPrivacyPolicyUri( Uri.parse(value) );
        }

        if(jsonObject.containsKey("serviceUri")) {
            String value = jsonObject.getString("serviceUri");
            settings.getTermsAndPrivacyPolicyFlowSettings().setTermsOfServiceUri(Uri.parse(value));
        }

        // Success is the only outcome reported: once the SDK is ready, the callback gets
        // {errorCode "0", data "onSdkInitialized"}, kept alive like the ad callbacks.
        AppLovinSdk.getInstance(mUniSDKInstance.getContext()).initialize(initConfig, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration appLovinSdkConfiguration)
            {
                Log.d(TAG, "onSdkInitialized: ");
                JSONObject result = new JSONObject();
                result.put("errorCode", "0");
                result.put("data", "onSdkInitialized");
                jsCallback.invokeAndKeepAlive(result);
            }
        });
    }
}
