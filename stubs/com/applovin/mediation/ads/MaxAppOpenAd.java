// Stand-in for the AppLovin MAX SDK's app-open ad (see MaxFullscreenAd).
package com.applovin.mediation.ads;

import android.content.Context;

import com.applovin.mediation.MaxAdFormat;

public class MaxAppOpenAd extends MaxFullscreenAd {

    public MaxAppOpenAd(String adUnitId, Context context) {
        super(adUnitId, context, MaxAdFormat.APP_OPEN);
    }
}
