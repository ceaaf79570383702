/*
 * Drives the SDK's main activity under Robolectric, launched with a game page URL, and checks how
 * its WebViews trade messages with native code. Each test posts JSON text into a page's JavaScript
 * bridge by reflection and lets the main looper run. It then reads what the activity did: scripts
 * recorded by the PageWebView shadow, started intents, overlay views in the main layout, logs and
 * toasts. setUp resets FreshApp and clears the shadow's static lists before each launch, so script
 * indexes and counts in one test never include scripts from another.
 */
package com.privetro.jy_zudokusdk.mainclass;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.appsflyer.AppsFlyerLib;
import com.privetro.Answers;
import com.privetro.jy_zudokusdk.FreshApp;
import com.privetro.jy_zudokusdk.JY_ZudokuSDKModule;
import com.privetro.jy_zudokusdk.R;
import com.privetro.jy_zudokusdk.utils.JY_ZudokuSDKUtils;

import io.dcloud.feature.uniapp.UniSDKInstance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * PageWebView shadows every WebView, so evaluateJavascript calls are recorded with their view and
 * callback and no script runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageWebView.class)
public class JY_ZudokuSDKMainActivityTest {

    /**
     * Sent as the "zudoku_load" extra; tests expect it as the game page's last loaded URL and use
     * it as the alert origin.
     */
    private static final String GAME = "https://game.test/index.html";

    private JY_ZudokuSDKMainActivity activity;
    private ViewGroup mainLayout;

    @Before
    public void setUp() throws Exception {
        // The shadow's lists are static and outlive each test; clearing them here keeps indexes
        // such as callbacks.get(0) and every script count relative to this test alone.
        FreshApp.reset();
        PageWebView.evaluatedIn.clear();
        PageWebView.scripts.clear();
        PageWebView.callbacks.clear();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JY_ZudokuSDKMainActivity.class).putExtra("zudoku_load", GAME);
        // setup() runs create, start and resume, so the page is loaded and its bridge registered
        // before any test body runs.
        activity = Robolectric.buildActivity(JY_ZudokuSDKMainActivity.class, intent).setup().get();
        mainLayout = activity.findViewById(R.id.mainLayout);
    }

    /**
     * Calls postMessage on the object registered under bridgeName, as page JavaScript would.
     * setAccessible lets the reflective call through even when the bridge class is not public.
     * idleMainLooper then runs whatever the handler posted to the main thread, so its effects are
     * visible when this returns.
     */
    private static void post(WebView webView, String bridgeName, String message) throws Exception {
        Object bridge = shadowOf(webView).getJavascriptInterface(bridgeName);
        Method postMessage = bridge.getClass().getMethod("postMessage", String.class);
        postMessage.setAccessible(true);
        postMessage.invoke(bridge, message);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Data is appended raw, so it must already be JSON text: a quoted string, an object, or null
     * to leave out the data key. For example, game("close_schemes_url", "\"pay\"") sends
     * {"origin":"winner_game","method":"close_schemes_url","data":"pay"}.
     */
    private void game(String method, String data) throws Exception {
        post(activity.zudokuSDKWebView, "winnerNative", "{\"origin\":\"winner_game\",\"method\":\"" + method + "\""
                + (data == null ? "" : ",\"data\":" + data) + "}");
    }

    /**
     * Collects every JY_ZudokuSchemeView child in child-index order; the game page and any other
     * children are skipped.
     */
    private List<JY_ZudokuSchemeView> overlays() {
        List<JY_ZudokuSchemeView> overlays = new ArrayList<>();
        for (int i = 0; i < mainLayout.getChildCount(); i++) {
            if (mainLayout.getChildAt(i) instanceof JY_ZudokuSchemeView) {
                overlays.add((JY_ZudokuSchemeView) mainLayout.getChildAt(i));
            }
        }
        return overlays;
    }

    private JY_ZudokuSchemeView openOverlay(String type) throws Exception {
        game("open_schemes_url", "{\"type\":\"" + type + "\",\"url\":\"https://slot.test/\",\"alpha\":128,\"schemes\":[\"zudoku://\"]}");
        List<JY_ZudokuSchemeView> overlays = overlays();
        return overlays.get(overlays.size() - 1);
    }

    /**
     * Minimal request for calling shouldInterceptRequest directly: only the URL and main-frame
     * flag vary; it is never a redirect, has no gesture and sends no headers.
     */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /**
     * Returns the newest recorded script after asserting it ran in webView. evaluatedIn holds
     * shadows, so each one's view field, its real WebView, is what gets compared. With no scripts
     * recorded, the index is -1 and the get throws.
     */
    private String lastScriptIn(WebView webView) {
        int last = PageWebView.scripts.size() - 1;
        assertSame(webView, PageWebView.evaluatedIn.get(last).view);
        return PageWebView.scripts.get(last);
    }

    @Test
    public void launchedGameIsFullScreenLandscapeWithItsPageInMainLayout() {
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertSame(mainLayout, activity.zudokuSDKWebView.getParent());
        assertEquals(GAME, shadowOf(activity.zudokuSDKWebView).getLastLoadedUrl());
        assertNotNull(shadowOf(activity.zudokuSDKWebView).getJavascriptInterface("winnerNative"));
    }

    @Test
    public void initCompleteReturnsDeviceInfoAfidAndIdfa() throws Exception {
        // The init message should cause three evaluations in this order: a read of
        // navigator.userAgent, then the afid return, then the IDFA return, which carries the
        // device UUID.
        game("cc_init_complete", null);
        String uuid = JY_ZudokuSDKUtils.getInstance().jy_getDeviceUUID(activity);
        String afid = AppsFlyerLib.getInstance().getAppsFlyerUID(activity);

        assertEquals(Arrays.asList("navigator.userAgent", "window.NativeToCocos.returnAfid(\"" + afid + "\")",
                "window.NativeToCocos.returnIDFA(\"" + uuid + "\")"), PageWebView.scripts);
        // callbacks.get(0) pairs with scripts.get(0), the user-agent read. Its value is given
        // JSON-quoted, as evaluateJavascript hands back strings, and the device-info script must
        // follow only once this callback has answered.
        PageWebView.callbacks.get(0).onReceiveValue("\"UA/1\"");

        String script = lastScriptIn(activity.zudokuSDKWebView);
        assertTrue(script, script.startsWith("window.NativeToCocos.returnDeviceInfo("));
        // indexOf finds the opening parenthesis of the call and length - 1 drops the closing one,
        // leaving the JSON argument. user_agent is expected still quoted, so the callback value is
        // passed through as is.
        JSONObject info = JSON.parseObject(script.substring(script.indexOf('(') + 1, script.length() - 1));
        assertEquals("\"UA/1\"", info.getString("user_agent"));
        assertEquals(uuid, info.getString("udid"));
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, info.getIntValue("screen_width"));
    }

    @Test
    public void overlayReportsSchemesAndMessagesRunsSlotScriptsAndCloses() throws Exception {
        JY_ZudokuSchemeView overlay = openOverlay("game");
        WebView slot = overlay.zudokuSDKWebView;
        assertEquals("https://slot.test/", shadowOf(slot).getLastLoadedUrl());
        WebViewClient client = shadowOf(slot).getWebViewClient();

        // A plain https navigation inside the slot reports nothing to the game page.
        client.onPageStarted(slot, "https://slot.test/next", null);
        assertTrue(PageWebView.scripts.isEmpty());
        // A URL that starts with a listed scheme is reported to the game page as
        // urlSchemeBack(prefix, full URL).
        client.onPageStarted(slot, "zudoku://buy?id=1", null);
        assertEquals("window.NativeToCocos.urlSchemeBack(\"zudoku://\",\"zudoku://buy?id=1\")", lastScriptIn(activity.zudokuSDKWebView));
        assertNull(client.shouldInterceptRequest(slot, request("zudoku://buy?id=1", true)));
        assertEquals(1, PageWebView.scripts.size());
        assertNull(client.shouldInterceptRequest(slot, request("zudoku://pay/done", false)));
        assertEquals("window.NativeToCocos.urlSchemeBack(\"zudoku://\",\"zudoku://pay/done\")", lastScriptIn(activity.zudokuSDKWebView));

        // A slot message without a data key adds no script, so the count stays at 2.
        post(slot, "slotNative", "{\"other\":1}");
        assertEquals(2, PageWebView.scripts.size());
        // The Java literal is the JSON text {"data":"a \\ \"b\""}. The expected script shows the
        // whole message forwarded as one JavaScript string literal, with every backslash and quote
        // escaped once more.
        post(slot, "slotNative", "{\"data\":\"a \\\\ \\\"b\\\"\"}");
        assertEquals("window.NativeToCocos.urlSchemeMessageBack(\"{\\\"data\\\":\\\"a \\\\\\\\ \\\\\\\"b\\\\\\\"\\\"}\")",
                lastScriptIn(activity.zudokuSDKWebView));

        // The data string of post_slot_message is evaluated verbatim in the slot page, not in the
        // game page.
        game("post_slot_message", "\"window.spin()\"");
        assertEquals("window.spin()", lastScriptIn(slot));

        // With a game and a pay overlay open, closing by type removes only the overlay of that
        // type.
        openOverlay("pay");
        game("close_schemes_url", "\"game\"");
        assertEquals(1, overlays().size());
        game("close_schemes_url", "\"pay\"");
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void pagesAnswerAlertsGrantOnlyTheGameOriginAndTakeNoHttpScriptsOrDebugging() throws Exception {
        List<Boolean> alerts = new ArrayList<>();
        for (WebView page : Arrays.asList(activity.zudokuSDKWebView, openOverlay("game").zudokuSDKWebView)) {
            // The JsResult records the value it is finished with. Both pages' chrome clients must
            // handle the alert by returning true and confirm it, which gives true.
            assertTrue(shadowOf(page).getWebChromeClient().onJsAlert(page, GAME, "hi", new JsResult(r -> alerts.add(r.getResult()))));
            assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, page.getSettings().getMixedContentMode());
        }
        assertEquals(Arrays.asList(true, true), alerts);
        // debugging holds the last value passed to setWebContentsDebuggingEnabled, false if it was
        // never called. setUp does not clear it.
        assertFalse(PageWebView.debugging);

        List<String> answers = new ArrayList<>();
        // Camera requests come from the game's own origin and from another host. Only the first is
        // granted, with the resource it asked for; the second is denied.
        for (String origin : Arrays.asList("https://game.test/", "https://ads.test/")) {
            shadowOf(activity.zudokuSDKWebView).getWebChromeClient().onPermissionRequest(new PermissionRequest() {
                public Uri getOrigin() { return Uri.parse(origin); }
                public String[] getResources() { return new String[] {RESOURCE_VIDEO_CAPTURE}; }
                public void grant(String[] resources) { answers.add("grant " + resources[0]); }
                public void deny() { answers.add("deny"); }
            });
        }
        assertEquals(Arrays.asList("grant " + PermissionRequest.RESOURCE_VIDEO_CAPTURE, "deny"), answers);
    }

    @Test
    public void hallTopBringsTheGamePageToFrontAndSendsLowTouchesToTheOverlay() throws Exception {
        JY_ZudokuSchemeView overlay = openOverlay("game");
        List<Float> overlayTouches = new ArrayList<>();
        // Returns what add returns, true, so the listener consumes each touch and records its y.
        View.OnTouchListener record = (view, event) -> overlayTouches.add(event.getY());
        overlay.setOnTouchListener(record);
        overlay.zudokuSDKWebView.setOnTouchListener(record);

        // After this message, the game page must be the topmost child of mainLayout.
        game("set_hall_top_enable", null);

        assertSame(activity.zudokuSDKWebView, mainLayout.getChildAt(mainLayout.getChildCount() - 1));
        // A touch at y 50 stays with the game page, while one at y 300 reaches the overlay with y
        // unchanged. The cutoff lies between these values; the test does not pin it.
        activity.zudokuSDKWebView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 50, 0));
        assertTrue(overlayTouches.isEmpty());
        activity.zudokuSDKWebView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 300, 0));
        assertFalse(overlayTouches.isEmpty());
        assertEquals(300f, overlayTouches.get(0), 0f);
    }

    @Test
    public void emailUrlAndShareStartTheirIntents() throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        // Each message starts one activity. getNextStartedActivity pops them in start order, so
        // each read matches the message just sent.
        game("send_email", "{\"email\":\"help@game.test\",\"subject\":\"Help\",\"content\":\"Stuck\"}");
        Intent email = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals(Uri.parse("mailto:help@game.test"), email.getData());
        assertEquals("Help", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Stuck", email.getStringExtra(Intent.EXTRA_TEXT));

        game("open_url", "\"https://news.test/\"");
        Intent view = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://news.test/"), view.getData());

        game("share_text", "\"Play with me\"");
        Intent share = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("Play with me", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void purchaseIsLoggedToAppsFlyerAndHelpUserBecomesItsCustomerId() throws Exception {
        JY_ZudokuSDKModule module = new JY_ZudokuSDKModule();
        module.mUniSDKInstance = new UniSDKInstance(activity);
        // The AppsFlyer init here sets waitCustomerUserId to "1". After aihelp_init supplies
        // user_id, the start call must have exactly one answer, errorCode 0.
        module.jy_initAFSDK(Answers.json("{\"devkey\":\"dev-1\",\"isDebug\":\"0\",\"waitCustomerUserId\":\"1\"}"), new Answers());
        Answers start = new Answers();
        module.jy_startAF(Answers.json("{\"devkey\":\"dev-1\"}"), start);

        game("aihelp_init", "{\"user_info\":{\"user_id\":\"player-7\"}}");
        assertEquals(Collections.singletonList(Answers.json("{\"errorCode\":0}")), start.kept);

        // revenue is expected as af_revenue and type as af_content_id, read from the newest log
        // line under the AppsFlyerLib tag.
        game("af_purchase", "{\"revenue\":\"4.99\",\"type\":\"gems\"}");
        List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("AppsFlyerLib");
        String event = events.get(events.size() - 1).msg;
        assertTrue(event, event.startsWith("logEvent: af_purchase {"));
        assertTrue(event, event.contains("af_revenue=4.99") && event.contains("af_content_id=gems"));
    }

    @Test
    public void backKeyGoesBackInHistoryElseAsksToPressAgain() {
        shadowOf(activity.zudokuSDKWebView).setCanGoBack(true);
        // With history, back calls goBack once and onKeyDown returns false. Without history (273)
        // it returns true and shows the press-again toast.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(activity.zudokuSDKWebView).getGoBackInvocations());

        shadowOf(activity.zudokuSDKWebView).setCanGoBack(false);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("Press again to exit the application", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fileChooserPicksImagesAndHandsTheResultToThePage() {
        WebChromeClient chrome = shadowOf(activity.zudokuSDKWebView).getWebChromeClient();
        List<Uri[]> results = new ArrayList<>();
        ValueCallback<Uri[]> page = results::add;
        // Only getMode and getAcceptTypes drive the expected pick intent; createIntent returning
        // null shows the activity builds its own.
        WebChromeClient.FileChooserParams multiple = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN_MULTIPLE; }
            public String[] getAcceptTypes() { return new String[] {"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };

        assertTrue(chrome.onShowFileChooser(activity.zudokuSDKWebView, page, multiple));
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        assertTrue(pick.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        Uri first = Uri.parse("content://media/1");
        Uri second = Uri.parse("content://media/2");
        // The picked result holds two URIs in one ClipData: the first from newRawUri with an empty
        // label, the second added as an item. Both must reach the page in that order as one array.
        ClipData picked = ClipData.newRawUri("", first);
        picked.addItem(new ClipData.Item(second));
        Intent result = new Intent();
        result.setClipData(picked);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, result);
        assertArrayEquals(new Uri[] {first, second}, results.get(0));

        // With null params, the pick intent has no multiple extra. Cancelling must still answer
        // the page callback, with null, giving a second result entry.
        chrome.onShowFileChooser(activity.zudokuSDKWebView, page, null);
        pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertFalse(pick.hasExtra(Intent.EXTRA_ALLOW_MULTIPLE));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals(2, results.size());
        assertNull(results.get(1));
    }
}
