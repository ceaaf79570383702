// Stand-in for the AppLovin MAX SDK's interstitial ad (see MaxFullscreenAd).
package com.applovin.mediation.ads;

import android.content.Context;

import com.applovin.mediation.MaxAdFormat;

public class MaxInterstitialAd extends MaxFullscreenAd {

    public MaxInterstitialAd(String adUnitId, Context context) {
        super(adUnitId, context, MaxAdFormat.INTERSTITIAL);
    }
}
