// Stand-in for the AppLovin MAX SDK's banner view (an ad service, not rebuilt): a plain view; a
// load of a non-empty ad unit id on an initialized SDK ends in onAdLoaded, else in onAdLoadFailed,
// on the main thread. The extra parameters are logged with the load; a destroyed view logs that and
// gives no more events.
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

import java.util.LinkedHashMap;
import java.util.Map;

public class MaxAdView extends FrameLayout {

    private final String adUnitId;
    private final Map<String, Object> extraParameters = new LinkedHashMap<>();
    private MaxAdViewAdListener listener;
    private boolean destroyed;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        this.adUnitId = adUnitId;
    }

    public void setExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }

    public void setLocalExtraParameter(String key, Object value) {
        extraParameters.put(key, value);
    }

    public MaxAdFormat getAdFormat() {
        return MaxAdFormat.BANNER;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        Log.i("MaxAdView", "loadAd: " + adUnitId + " " + extraParameters);
        MaxError error = MaxError.forLoad(getContext(), adUnitId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) {
                return;
            }
            if (error != null) {
                listener.onAdLoadFailed(adUnitId, error);
            } else {
                listener.onAdLoaded(new MaxAd(adUnitId, MaxAdFormat.BANNER));
            }
        });
    }

    public void destroy() {
        Log.i("MaxAdView", "destroy: " + adUnitId);
        destroyed = true;
    }
}
