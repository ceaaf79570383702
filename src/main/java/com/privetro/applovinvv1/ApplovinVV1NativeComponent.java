/*
 * Puts a native ad component on a uni-app page, with a native ad layout that fills its parent as
 * the host view. Setting the "adId" prop and calling k_loadNativeAD both start a load with a fresh
 * callback. That callback turns each kept-alive result from the layout into an "eventCallBack"
 * event, with the result under "detail".
 */
package com.privetro.applovinvv1;

import android.content.Context;
import android.util.Log;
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

public class ApplovinVV1NativeComponent extends UniComponent<ApplovinVV1NativeLayout> {

    public ApplovinVV1NativeComponent(UniSDKInstance instance, AbsVContainer parent, int type, AbsComponentData basicComponentData) {
        super(instance, parent, type, basicComponentData);
    }

    private MaxAdView adView;
    /**
     * Tag for the log line in setAdId.
     */
    private String TAG = "ApplovinVV1NativeComponent";

    public ApplovinVV1NativeComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected ApplovinVV1NativeLayout initComponentHostView(Context context) {
        ApplovinVV1NativeLayout nativeLayout = new ApplovinVV1NativeLayout(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        nativeLayout.setLayoutParams(layoutParams);
        return nativeLayout;
    }

    @UniComponentProp(name = "adId")
    public void setAdId(String adId) {
        Log.d(TAG, "setAdId: " + adId);
        // Every assignment of the prop starts another load. The layout swaps in the new ad view
        // only if that load succeeds, so the old ad stays on screen when it fails.
        getHostView().loadAd(adId, new JSCallback() {
            // A plain invoke is ignored; the layout reports every event through
            // invokeAndKeepAlive.
            @Override
            public void invoke(Object o) {

            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                Map<String, Object> detail = new HashMap<>();
                detail.put("detail", data);
                fireEvent("eventCallBack", detail);
            }
        });
    }

    @UniJSMethod()
    public void k_loadNativeAD(String adId) {
        // Same load and event forwarding as the adId prop, callable from page script.
        getHostView().loadAd(adId, new JSCallback() {
            @Override
            public void invoke(Object o) {

            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                Map<String, Object> detail = new HashMap<>();
                detail.put("detail", data);
                fireEvent("eventCallBack", detail);
            }
        });
    }
}
