/*
 * Loads native ads and shows the latest successful one. Each loadAd call makes its own loader and
 * listener, which report events to the given callback. On success the listener destroys the
 * previous ad and loader, stores the new pair in the shared fields, and replaces the layout's
 * children with the new ad view. The fields are written only on success, so when loads overlap,
 * the last success to arrive is the one left on screen.
 */
package com.privetro.applovinvv1;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONObject;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.taobao.weex.bridge.JSCallback;

/**
 * FrameLayout showing at most one native ad view. It keeps the last loaded MaxAd and its loader so
 * the next successful load can destroy them.
 */
public class ApplovinVV1NativeLayout extends FrameLayout {

    private String TAG = "ApplovinVV1NativeLayout";
    /**
     * The ad now displayed; null before the first successful load.
     */
    private MaxAd nativeAd;
    /**
     * Loader that produced nativeAd; a loader whose load failed is never stored here.
     */
    private MaxNativeAdLoader adLoader;

    public ApplovinVV1NativeLayout(Context context) {
        super(context);
    }

    public ApplovinVV1NativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ApplovinVV1NativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ApplovinVV1NativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Creates a new loader per call; a loader whose load fails is destroyed. Events all use
     * errorCode "0", with data.code 100 loaded, 200 expired, 300 clicked, and 400 load failed (with
     * msg and dataCode).
     */
    public void loadAd(String adId, JSCallback jsCallback) {
        Log.d(TAG, "loadAd: " + adId);

        // A separate loader per call, so a failed load leaves the ad on screen in place.
        MaxNativeAdLoader nativeAdLoader = new MaxNativeAdLoader(adId, getContext());

        nativeAdLoader.setNativeAdListener(new MaxNativeAdListener() {
            @Override
            public void onNativeAdExpired(MaxAd ad) {
                Log.d(TAG, "onNativeAdExpired: ");
                JSONObject result = new JSONObject();
                result.put("errorCode", "0");
                JSONObject data = new JSONObject();
                data.put("code", "200");
                result.put("data", data);
                jsCallback.invokeAndKeepAlive(result);
            }

            @Override
            public void onNativeAdClicked(MaxAd ad) {
                Log.d(TAG, "onNativeAdClicked: ");
                JSONObject result = new JSONObject();
                result.put("errorCode", "0");
                JSONObject data = new JSONObject();
                data.put("code", "300");
                result.put("data", data);
                jsCallback.invokeAndKeepAlive(result);
            }

            @Override
            public void onNativeAdLoadFailed(String adUnitId, MaxError error) {
                Log.d(TAG, "onNativeAdLoadFailed: " + adUnitId + "; error" + error.getMessage());
                JSONObject result = new JSONObject();
                result.put("errorCode", "0");
                JSONObject data = new JSONObject();
                data.put("code", "400");
                data.put("msg", error.getMessage());
                data.put("dataCode", error.getCode());
                result.put("data", data);
                jsCallback.invokeAndKeepAlive(result);
                // Destroyed after the event is sent; it was never stored in adLoader, so the
                // displayed ad and its loader are untouched.
                nativeAdLoader.destroy();
            }

            @Override
            public void onNativeAdLoaded(final MaxNativeAdView nativeAdView, final MaxAd ad) {
                // Add ad view to view.
                Log.d(TAG, "onNativeAdLoaded: ");
                JSONObject result = new JSONObject();
                result.put("errorCode", "0");
                JSONObject data = new JSONObject();
                data.put("code", "100");
                result.put("data", data);
                // The load event goes out before the new view is attached below.
                jsCallback.invokeAndKeepAlive(result);

                // Cleanup any pre-existing native ad to prevent memory leaks.
                if ( nativeAd != null ) {
                    // Cleanup has to run before the fields are reassigned below, since they hold
                    // this layout's only references to the previous ad and loader.
                    nativeAdLoader.destroy( nativeAd );
                }
                if ( adLoader != null ) {
                    adLoader.destroy();
                }

                // Save ad and its loader for cleanup.
                nativeAd = ad;
                adLoader = nativeAdLoader;

                // Clearing first keeps at most one ad view in the layout.
                removeAllViews();
                addView(nativeAdView);
            }
        });

        // Results arrive through the listener above, and code 100 or 400 tells the page how the
        // load ended.
        nativeAdLoader.loadAd();
    }




}
