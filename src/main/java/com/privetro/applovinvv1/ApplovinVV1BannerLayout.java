package com.privetro.applovinvv1;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;
import com.taobao.weex.bridge.JSCallback;

/**
 * FrameLayout that holds MaxAdView banners. Listener events are only logged, not passed to
 * callback.
 */
public class ApplovinVV1BannerLayout extends FrameLayout {

    private static String TAG = "ApplovinVV1BannerLayout";

    public JSCallback callback = null;
    private MaxAdView adView;
    public ApplovinVV1BannerLayout(Context context) {
        super(context);
    }

    public ApplovinVV1BannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ApplovinVV1BannerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ApplovinVV1BannerLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Every call creates a new MaxAdView in place of the banner of the earlier call, which is
     * removed and destroyed.
     */
    public void initBannerAd(String adId) {
        destroyBannerAd();
        adView = new MaxAdView(adId, getContext());
        // The adaptive height for the 400 dp banner width set below is in dp, so it is converted to
        // px for the layout params below.
        int height = MaxAdFormat.BANNER.getAdaptiveSize(400, getContext()).getHeight();
        int heightPx = AppLovinSdkUtils.dpToPx(getContext(), height);
        // Stretch to the width of the screen for banners to be fully functional
        adView.setLayoutParams( new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT, heightPx ) );
        // The SDK extra parameter takes the string "true", not a boolean.
        adView.setExtraParameter( "adaptive_banner", "true" );
        //设置自适应横幅宽度
        adView.setLocalExtraParameter( "adaptive_banner_width", 400 );
        adView.getAdFormat().getAdaptiveSize(400, getContext()).getHeight();

        adView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdExpanded(MaxAd ad) {
                Log.d(TAG, "onAdExpanded: ");
            }

            @Override
            public void onAdCollapsed(MaxAd ad) {
                Log.d(TAG, "onAdCollapsed: ");
            }

            @Override
            public void onAdLoaded(MaxAd ad) {
                Log.d(TAG, "onAdLoaded: ");
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                Log.d(TAG, "onAdDisplayed: ");
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                Log.d(TAG, "onAdHidden: ");
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                Log.d(TAG, "onAdClicked: ");
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                Log.d(TAG, "onAdLoadFailed: " + error.getMessage());
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                Log.d(TAG, "onAdDisplayFailed: " + error.getMessage());
            }
        });

        // The view is attached before loading starts, so a loaded banner renders without another
        // add step.
        addView(adView);
        adView.loadAd();
    }

    /** Removes and destroys the current banner, if there is one. */
    public void destroyBannerAd() {
        if (adView != null) {
            removeView(adView);
            adView.destroy();
            adView = null;
        }
    }




}
