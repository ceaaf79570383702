// Stand-in for the AppLovin MAX SDK's MaxAdFormat: the ad formats, with the adaptive banner size in
// dp worked out from a width in dp (320 x 50 scaled, kept between 50 and 90 dp high).
package com.applovin.mediation;

import android.content.Context;
import android.util.DisplayMetrics;

import com.applovin.sdk.AppLovinSdkUtils;

public enum MaxAdFormat {
    BANNER, INTERSTITIAL, REWARDED, APP_OPEN, NATIVE;

    public AppLovinSdkUtils.Size getAdaptiveSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return getAdaptiveSize(Math.round(metrics.widthPixels / metrics.density), context);
    }

    public AppLovinSdkUtils.Size getAdaptiveSize(int widthDp, Context context) {
        return new AppLovinSdkUtils.Size(widthDp, Math.max(50, Math.min(90, widthDp * 50 / 320)));
    }
}
