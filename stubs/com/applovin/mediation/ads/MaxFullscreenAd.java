// Part of the AppLovin MAX stand-in (an ad service, not rebuilt): what the full-screen ads share.
// A load of a non-empty ad unit id on an initialized SDK makes the ad ready; a show of a ready ad
// displays it, rewards where the format rewards, and hides it. Events come on the main thread; a
// destroyed ad logs that and gives no more.
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

abstract class MaxFullscreenAd {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private final MaxAdFormat format;
    final Context context;
    MaxAdListener listener;
    private MaxAd readyAd;
    private boolean destroyed;

    MaxFullscreenAd(String adUnitId, Context context, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.context = context;
        this.format = format;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        MaxError error = MaxError.forLoad(context, adUnitId);
        mainHandler.post(() -> {
            if (destroyed) {
                return;
            }
            if (error != null) {
                listener.onAdLoadFailed(adUnitId, error);
                return;
            }
            readyAd = new MaxAd(adUnitId, format);
            listener.onAdLoaded(readyAd);
        });
    }

    public boolean isReady() {
        return readyAd != null;
    }

    public void showAd() {
        MaxAd ad = readyAd;
        readyAd = null;
        mainHandler.post(() -> {
            if (destroyed) {
                return;
            }
            if (ad == null) {
                listener.onAdDisplayFailed(null, new MaxError(MaxError.AD_NOT_READY, "The ad is not ready"));
                return;
            }
            listener.onAdDisplayed(ad);
            onShown(ad);
            listener.onAdHidden(ad);
        });
    }

    public void destroy() {
        Log.i(getClass().getSimpleName(), "destroy: " + adUnitId);
        destroyed = true;
        readyAd = null;
    }

    /** Called between displayed and hidden. */
    void onShown(MaxAd ad) {
    }
}
