/*
 * Shows a banner ad as a uni-app component. The host view is a banner layout that fills its
 * parent. A callback on that layout turns each kept-alive result into an "eventCallBack" event,
 * with the result under "detail". The page starts a load through the prop or the JS method, and
 * each passes the id straight to the layout. destroy releases the banner before the framework's
 * own cleanup.
 */
package com.privetro.applovinvv1;

import android.content.Context;
import android.view.ViewGroup;

import com.applovin.mediation.ads.MaxAdView;
import com.taobao.weex.bridge.JSCallback;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;
import io.dcloud.feature.uniapp.ui.component.UniComponentProp;

import java.util.HashMap;
import java.util.Map;

/**
 * Component hosting one ApplovinVV1BannerLayout. The "adId" prop and k_loadBannerAd both create a
 * new banner inside the host view, in place of the one before.
 */
public class ApplovinVV1BannerComponent extends UniComponent<ApplovinVV1BannerLayout> {

    /**
     * Both constructors only forward their arguments to UniComponent.
     */
    public ApplovinVV1BannerComponent(UniSDKInstance instance, AbsVContainer parent, int type, AbsComponentData basicComponentData) {
        super(instance, parent, type, basicComponentData);
    }

    private MaxAdView adView;

    public ApplovinVV1BannerComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected ApplovinVV1BannerLayout initComponentHostView(Context context) {
        ApplovinVV1BannerLayout bannerLayout = new ApplovinVV1BannerLayout(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        bannerLayout.setLayoutParams(layoutParams);
        // A plain invoke is ignored; only data sent through invokeAndKeepAlive reaches the page.
        bannerLayout.callback = new JSCallback() {
            @Override
            public void invoke(Object o) {

            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                Map<String, Object> detail = new HashMap<>();
                // Page handlers read the forwarded result from the event's detail field.
                detail.put("detail", data);
                fireEvent("eventCallBack", detail);

            }
        };
        return bannerLayout;
    }

    @UniComponentProp(name = "adId")
    public void setAdId(String adId) {
        // Each assignment of the prop builds another banner, which replaces the earlier one.
        getHostView().initBannerAd(adId);
    }

    @UniJSMethod()
    public void k_loadBannerAd(String adId) {
        // Same path as the adId prop, callable from page script.
        getHostView().initBannerAd(adId);
    }

    @Override
    public void destroy() {
        // The banner is torn down first, while getHostView() still returns the layout that owns
        // it.
        getHostView().destroyBannerAd();
        super.destroy();
    }
}
