// Stand-in for the AppLovin MAX SDK's native ad loader (an ad service, not rebuilt): a load of a
// non-empty ad unit id on an initialized SDK gives a new MaxNativeAdView, else a MaxError, on the
// main thread; destroy logs the ad it frees, or the loader, which then gives no more events.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxError;

public class MaxNativeAdLoader {

    private final String adUnitId;
    private final Context context;
    private MaxNativeAdListener listener;
    private boolean destroyed;

    public MaxNativeAdLoader(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
        this.context = context;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        MaxError error = MaxError.forLoad(context, adUnitId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) {
                return;
            }
            if (error != null) {
                listener.onNativeAdLoadFailed(adUnitId, error);
            } else {
                listener.onNativeAdLoaded(new MaxNativeAdView(context), new MaxAd(adUnitId, MaxAdFormat.NATIVE));
            }
        });
    }

    public void destroy() {
        Log.i("MaxNativeAdLoader", "destroy: loader of " + adUnitId);
        destroyed = true;
    }

    public void destroy(MaxAd ad) {
        Log.i("MaxNativeAdLoader", "destroy: " + ad);
    }
}
