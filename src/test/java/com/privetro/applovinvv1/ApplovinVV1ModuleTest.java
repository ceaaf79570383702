/*
 * Checks ApplovinVV1Module's JS methods for the full-screen ad kinds. Helpers call initSDK, a load
 * or a show with a fresh Answers, idle the main looper so posted answers arrive, and return what
 * was recorded. Results are read from answer codes and from log lines under the AppLovinSdk tag.
 * The show tests depend on call order, and a successful show reports through the callback given to
 * the load.
 */
package com.privetro.applovinvv1;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.privetro.Answers;

import io.dcloud.feature.uniapp.UniSDKInstance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.privetro.Answers.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ApplovinVV1ModuleTest {

    /**
     * JUnit makes a new test object for each test, so each test gets its own module.
     */
    private final ApplovinVV1Module module = new ApplovinVV1Module();

    @Before
    public void setUp() {
        module.mUniSDKInstance = new UniSDKInstance(Robolectric.setupActivity(Activity.class));
    }

    private Answers initSDK(String options) {
        Answers answers = new Answers();
        module.initSDK(json(options), answers);
        ShadowLooper.idleMainLooper();
        return answers;
    }

    /**
     * Throws when nothing was logged under the tag, so tests call an SDK method before reading it.
     */
    private String lastSdkLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AppLovinSdk");
        return logs.get(logs.size() - 1).msg;
    }

    /**
     * Any kind other than reward or interstitial reaches the app-open methods.
     */
    private Answers load(String kind, String adId) {
        Answers answers = new Answers();
        JSONObject options = json("{\"adId\":\"" + adId + "\"}");
        if (kind.equals("reward")) {
            module.loadRewardAd(options, answers);
        } else if (kind.equals("interstitial")) {
            module.loadInterstitialAd(options, answers);
        } else {
            module.loadAppOpenAd(options, answers);
        }
        ShadowLooper.idleMainLooper();
        return answers;
    }

    private Answers show(String kind) {
        Answers answers = new Answers();
        if (kind.equals("reward")) {
            module.showRewardAd(answers);
        } else if (kind.equals("interstitial")) {
            module.showInterstitialAd(answers);
        } else {
            module.showAppOpenAd(answers);
        }
        ShadowLooper.idleMainLooper();
        return answers;
    }

    @Test
    public void initSdkHandsKeyAndSettingsToTheSdkBeforeInitializing() {
        Answers answers = initSDK("{\"appKey\":\"key-1\",\"userId\":\"player\",\"privacy\":\"1\","
                + "\"privacyUri\":\"https://a.test/p\",\"serviceUri\":\"https://a.test/t\"}");

        // Initialization answers once, through invokeAndKeepAlive, with onSdkInitialized. The log
        // shows each option handed over, with privacy 1 turning the terms flow on.
        assertEquals(Collections.singletonList(json("{\"errorCode\":\"0\",\"data\":\"onSdkInitialized\"}")), answers.kept);
        assertEquals("initialize: sdkKey=key-1, mediationProvider=max, userIdentifier=player, termsFlow=true, "
                + "privacyPolicyUri=https://a.test/p, termsOfServiceUri=https://a.test/t", lastSdkLog());
    }

    @Test
    public void termsFlowIsOnlyOnForPrivacyOneAndAbsentSettingsStayUnset() {
        initSDK("{\"appKey\":\"key-1\",\"privacy\":\"0\"}");

        // Privacy 0 turns the terms flow off, and options left out are logged as null.
        assertTrue(lastSdkLog(), lastSdkLog().endsWith(
                "userIdentifier=null, termsFlow=false, privacyPolicyUri=null, termsOfServiceUri=null"));
    }

    @Test
    public void openDebugOpensTheMediationDebugger() {
        module.openDebug();

        assertEquals("showMediationDebugger: mediation debugger opened", lastSdkLog());
    }

    @Test
    public void readyRewardedAdShowsRewardsAndHidesOnTheLoadCallback() {
        initSDK("{\"appKey\":\"key-1\"}");
        Answers loaded = load("reward", "reward-1");
        assertEquals(Collections.singletonList("100"), loaded.codes());

        Answers shown = show("reward");

        assertTrue(shown.once.isEmpty());
        // A successful show answers nothing on once. The load's callback gets 102, then 106
        // carrying the reward data amount 1 as its third answer, then 104.
        assertEquals(Arrays.asList("100", "102", "106", "104"), loaded.codes());
        assertEquals(json("{\"amount\":1}"), loaded.kept.get(2).getJSONObject("data").getJSONObject("data"));
        // The shown ad is used up, so a second show finds nothing ready until another load.
        assertEquals("no ready", show("reward").once.get(0).getString("data"));
    }

    @Test
    public void interstitialAndAppOpenAdsShowWithoutReward() {
        initSDK("{\"appKey\":\"key-1\"}");
        for (String kind : Arrays.asList("interstitial", "appOpen")) {
            Answers loaded = load(kind, kind + "-1");
            show(kind);
            // Without a reward the sequence is 100 on load, then 102 and 104 on show.
            assertEquals(Arrays.asList("100", "102", "104"), loaded.codes());
        }
    }

    @Test
    public void showRefusesBeforeLoadOrInitAndWhenNotReady() {
        for (String kind : Arrays.asList("reward", "interstitial", "appOpen")) {
            // Before initSDK every kind refuses to show. A load fails with code 101 naming the ad
            // id, and show still answers no initialized.
            assertEquals(json("{\"errorCode\":\"1\",\"data\":\"no initialized\"}"), show(kind).once.get(0));

            Answers failed = load(kind, kind + "-1");
            JSONObject data = failed.kept.get(0).getJSONObject("data");
            assertEquals("101", data.getString("code"));
            assertEquals(kind + "-1", data.getString("identifier"));
            assertEquals("no initialized", show(kind).once.get(0).getString("data"));
        }
        initSDK("{\"appKey\":\"key-1\"}");
        for (String kind : Arrays.asList("reward", "interstitial", "appOpen")) {
            // After init the failed loads leave nothing to show, so each kind answers no ready.
            assertEquals(json("{\"errorCode\":\"1\",\"data\":\"no ready\"}"), show(kind).once.get(0));
        }
    }

    @Test
    public void eachInterstitialLoadMakesANewAdThatShowTargets() {
        initSDK("{\"appKey\":\"key-1\"}");
        Answers first = load("interstitial", "inter-1");
        // The second load replaces the first ad even though its empty id fails with 101. Show
        // therefore finds nothing ready, while the first load's answers stay at 100 alone.
        Answers second = load("interstitial", "");

        assertEquals("101", second.kept.get(0).getJSONObject("data").getString("code"));
        assertEquals("", second.kept.get(0).getJSONObject("data").getString("identifier"));
        assertEquals("no ready", show("interstitial").once.get(0).getString("data"));
        assertEquals(Collections.singletonList("100"), first.codes());
    }
}
