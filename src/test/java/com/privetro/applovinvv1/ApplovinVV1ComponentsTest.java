/*
 * Drives the banner and native ad components the way a page would. setUp builds an activity and a
 * page whose fireEvent records each event as JSON with its type added, then initializes
 * ApplovinVV1Module so the components load against a started SDK. Each test sets an ad id and
 * calls the load method, idles the main looper so posted work runs, then checks the host's
 * children, the events and the expected log lines.
 */
package com.privetro.applovinvv1;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.privetro.Answers;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/**
 * The 400dp wide xhdpi screen fixes the numbers below: banners are asked for at width 400.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h600dp-xhdpi")
public class ApplovinVV1ComponentsTest {

    private Activity activity;
    private UniSDKInstance page;
    private final List<JSONObject> events = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        page = new UniSDKInstance(activity) {
            @Override
            public void fireEvent(String type, Map<String, Object> params) {
                events.add(JSON.parseObject(JSON.toJSONString(params)).fluentPut("type", type));
            }
        };
        ApplovinVV1Module module = new ApplovinVV1Module();
        module.mUniSDKInstance = page;
        // Initialization runs first and its answer is dropped; the idle below lets its posted
        // callback finish before any component exists.
        module.initSDK(Answers.json("{\"appKey\":\"key-1\"}"), new Answers());
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void adIdAndLoadMethodEachPutAFullWidthAdaptiveBannerInPlaceOfTheLastAndLoadIt() {
        ApplovinVV1BannerComponent banner = new ApplovinVV1BannerComponent(page, null, new AbsComponentData());
        banner.createView();

        // Both the ad id prop and the load method replace the current banner, so after the two
        // calls one MaxAdView remains, for banner-2.
        banner.setAdId("banner-1");
        banner.k_loadBannerAd("banner-2");
        ShadowLooper.idleMainLooper();

        ViewGroup host = banner.getHostView();
        assertEquals(1, host.getChildCount());
        View ad = host.getChildAt(0);
        assertTrue(ad instanceof MaxAdView);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, ad.getLayoutParams().width);
        // The height is expected in pixels: the adaptive banner height at width 400, times xhdpi's
        // density of 2.
        assertEquals(2 * MaxAdFormat.BANNER.getAdaptiveSize(400, activity).getHeight(), ad.getLayoutParams().height);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MaxAdView");
        // The test expects banner-1's destroy as the second MaxAdView entry, and the load of
        // banner-2 with adaptive width 400 as the third.
        assertEquals("destroy: banner-1", logs.get(1).msg);
        assertEquals("loadAd: banner-2 {adaptive_banner=true, adaptive_banner_width=400}", logs.get(2).msg);
        assertEquals(1, ShadowLog.getLogsForTag("ApplovinVV1BannerLayout").size());

        // destroy empties the host and destroys the ad last loaded, banner-2.
        banner.destroy();
        assertEquals(0, host.getChildCount());
        assertEquals("destroy: banner-2", ShadowLog.getLogsForTag("MaxAdView").get(3).msg);
    }

    @Test
    public void nativeLoadsFireEventsAndKeepOnlyTheNewestAdView() {
        ApplovinVV1NativeComponent nativeAd = new ApplovinVV1NativeComponent(page, null, new AbsComponentData());
        nativeAd.createView();
        ViewGroup host = nativeAd.getHostView();

        // setAdId loads at once. The later load of the same id makes a new ad view that takes the
        // first one's place.
        nativeAd.setAdId("native-1");
        ShadowLooper.idleMainLooper();
        View first = host.getChildAt(0);
        nativeAd.k_loadNativeAD("native-1");
        ShadowLooper.idleMainLooper();

        JSONObject loaded = Answers.json("{\"type\":\"eventCallBack\",\"detail\":{\"errorCode\":\"0\",\"data\":{\"code\":\"100\"}}}");
        // Each successful load fires one eventCallBack with code 100, so two loads give two equal
        // events.
        assertEquals(List.of(loaded, loaded), events);
        assertEquals(1, host.getChildCount());
        assertTrue(host.getChildAt(0) instanceof MaxNativeAdView);
        assertNotSame(first, host.getChildAt(0));
        assertEquals(2, ShadowLog.getLogsForTag("MaxNativeAdLoader").size());

        // An empty id fails the load: the event still carries errorCode 0, but with data code 400
        // and a message, and the last ad view stays in place.
        nativeAd.k_loadNativeAD("");
        ShadowLooper.idleMainLooper();

        JSONObject failed = events.get(2).getJSONObject("detail");
        assertEquals("0", failed.getString("errorCode"));
        assertEquals("400", failed.getJSONObject("data").getString("code"));
        assertEquals("The ad unit id is empty", failed.getJSONObject("data").getString("msg"));
        assertTrue(failed.getJSONObject("data").containsKey("dataCode"));
        assertEquals(1, host.getChildCount());
    }
}
