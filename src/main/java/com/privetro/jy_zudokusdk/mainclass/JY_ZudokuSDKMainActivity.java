/*
 * Hosts a full-screen, landscape WebView that loads the URL passed in the launching Intent and
 * links the page to native code. The page calls postMessage on the object registered as
 * "winnerNative" with a JSON string. Messages whose origin is winner_game are dispatched by method
 * name: they can open or close "game" and "pay" overlay views, share text, send email, open links,
 * log AppsFlyer events or ask for device data. Native replies reach the page as calls on
 * window.NativeToCocos through jy_evaluateJS, which always moves to the UI thread. File-chooser
 * requests keep their callback in a field until onActivityResult answers it with the picked URIs.
 */
package com.privetro.jy_zudokusdk.mainclass;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.privetro.jy_zudokusdk.R;
import com.privetro.jy_zudokusdk.listener.JY_ZudokuCallBack;
import com.privetro.jy_zudokusdk.listener.JY_ZudokuTwoCallBack;
import com.privetro.jy_zudokusdk.utils.JY_ZudokuSDKUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class JY_ZudokuSDKMainActivity extends Activity {

    /**
     * Created in initView and destroyed in onDestroy; every jy_evaluateJS call runs against this
     * view.
     */
    public JY_ZudokuSDKWebView zudokuSDKWebView;
    /**
     * Single-URI chooser callback stored by openFileChooseProcess; onActivityResult answers it,
     * with null when the pick is cancelled.
     */
    private ValueCallback<Uri> mUploadMsg;
    private ProgressBar progressBar;
    /**
     * Multi-URI callback from onShowFileChooser, answered and cleared once by
     * onActivityResultAboveL or by a cancelled result.
     */
    private ValueCallback<Uri[]> mValueCallback;

    /**
     * Root container found in initView; the web view and both overlay views are added to and
     * removed from it.
     */
    private FrameLayout mainLayout;

    /**
     * Comes from the "zudoku_load" extra; it is the first page loaded, and onPermissionRequest
     * compares request origins against it.
     */
    private String loadUrl;

    /**
     * Overlay for type "pay"; set by jy_openScheme and set back to null by jy_closeScheme, both on
     * the UI thread.
     */
    private JY_ZudokuSchemeView zudokuPayView;

    /**
     * Overlay for type "game"; besides open and close, post_slot_message and the top-touch
     * listener reach it while it is non-null.
     */
    private JY_ZudokuSchemeView zudokuGameView;

    /**
     * The page reaches the bridge as window.winnerNative, so a call looks like
     * winnerNative.postMessage(jsonText).
     */
    private static String JSName = "winnerNative";

    private static String TAG = "JY_ZudokuSDKMainActivity";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before initView, because the load at the end of initView and the permission origin
        // check both use this field.
        loadUrl = getIntent().getStringExtra("zudoku_load");
        Log.d(TAG, "onCreate: loadUrl = " + loadUrl);

        // Window features must be requested before setContentView adds content; Android throws if
        // this runs afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The cutout mode field exists only from API 28 (P); short-edges lets the landscape layout
        // extend into a display cutout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // The cutout mode set on lp only takes effect once the attributes are written back here.
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        //通过以上设置，让头部导航栏隐藏，让界面伸展全屏使用
        setContentView(R.layout.jy_webview_activity);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // Runs after setContentView, because initView looks up mainLayout in the inflated layout.
        initView();
    }

    public void initView(){

        mainLayout = findViewById(R.id.mainLayout);
        // With clipping off, children of mainLayout may draw outside their own bounds.
        mainLayout.setClipChildren(false);

        LinearLayout.LayoutParams con_params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // Built in code with the application context, filled to match mainLayout, and given a
        // transparent background so mainLayout shows through until the page draws.
        zudokuSDKWebView = new JY_ZudokuSDKWebView(getApplicationContext());
        zudokuSDKWebView.setLayoutParams(con_params);
        zudokuSDKWebView.setBackgroundColor(Color.TRANSPARENT);
        mainLayout.addView(zudokuSDKWebView);

        // Settings and the JS bridge are applied before the loadUrl at the end of initView, so the
        // first page already has JavaScript and winnerNative.
        initWebViewSetting(zudokuSDKWebView);

        // Every override only calls super. Setting any WebViewClient makes link navigation load
        // inside this view instead of handing it to another app.
        zudokuSDKWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }
        });

        zudokuSDKWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

            }
            // The alert is logged and confirmed at once; returning true means no dialog is shown
            // and the page resumes as if OK was pressed.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                Log.d(TAG, "onJsAlert: " + url + ";message = " + message);
                result.confirm();
                return true;
            }
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // Only the game's own origin gets what it asks for; pages reached by navigation are refused.
                Uri game = Uri.parse(loadUrl);
                // Scheme and authority must both match loadUrl. A page on the same host but over
                // http, when loadUrl is https, is denied. String.valueOf turns a null authority
                // into "null" before the comparison.
                if (game.getScheme() != null && game.getScheme().equals(request.getOrigin().getScheme())
                        && String.valueOf(game.getAuthority()).equals(request.getOrigin().getAuthority())) {
                    request.grant(request.getResources());
                } else {
                    request.deny();
                }
            }

            // These three overloads carry no @Override because WebChromeClient's public API does
            // not declare them; all of them ignore acceptType and capture and go through
            // openFileChooseProcess.
            public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType) {
                openFileChooseProcess(uploadFile);
            }

            public void openFileChooser(ValueCallback<Uri> uploadFile) {
                openFileChooseProcess(uploadFile);
            }

            public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
                openFileChooseProcess(uploadFile);
            }

            // Returning true tells the WebView the callback will be answered later;
            // onActivityResult does that with the picked URIs or null.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
                openFileChooseProcess5(valueCallback,fileChooserParams);
                return true;
            }

            // Always picks from external images, whatever accept types the page asked for.
            // Multiple selection is allowed only in MODE_OPEN_MULTIPLE. Request code 0 is shared
            // with the single-URI path, and onActivityResult tells the two apart by which callback
            // field is set.
            private void openFileChooseProcess5(ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
                Log.d(TAG, "openFileChooseProcess5: " + valueCallback.toString());
                mValueCallback = valueCallback;
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                if (fileChooserParams != null && fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE) {
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                }
                startActivityForResult(intent,0);
            }

            // Single-URI path: a GET_CONTENT chooser limited to openable image content, answered
            // through mUploadMsg.
            private void openFileChooseProcess(ValueCallback<Uri> uploadFile) {
                mUploadMsg = uploadFile;
                Log.d(TAG, "openFileChooseProcess: " + uploadFile.toString());
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "Image Chooser"), 0);
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                Log.d("JY", "onShowCustomView");
                super.onShowCustomView(view, callback);
                //这里是播放视频的回调

                Log.i("json","onShowCustomView");
                // Acts only when the custom view is a FrameLayout whose focused child is a
                // VideoView; any other fullscreen view is left to super.
                if (view instanceof FrameLayout) {
                    FrameLayout frameLayout = (FrameLayout) view;
                    View focusedChild = frameLayout.getFocusedChild();
                    if (focusedChild instanceof VideoView) {
                        Log.i("json","hello world");
                        VideoView video = (VideoView) focusedChild;
                        video.setVideoURI(Uri.parse("https://www.baidu.com"));
                        video.start();
                    }
                }
            }
        });

        zudokuSDKWebView.loadUrl(loadUrl);

    }

    /**
     * Public and usable on any WebView, but initView applies it only to zudokuSDKWebView. Text
     * zoom 100 keeps the page layout independent of the system font scale. Wide viewport plus
     * overview mode fits the page width to the screen.
     */
    public void initWebViewSetting(WebView webView){
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(false);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setTextZoom(100);
        webSettings.setBlockNetworkImage(false);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // Only methods annotated @JavascriptInterface are reachable from the page, and they run on
        // a WebView background thread. That is why the bridge handlers post view work through
        // runOnUiThread.
        webView.addJavascriptInterface(new JYWebGameJavascriptInterfaceImpl(), JSName);
        // This is a static switch, so remote debugging is off for every WebView in the process,
        // not only this one.
        WebView.setWebContentsDebuggingEnabled(false);
    }

    /**
     * Accepts only "pay" or "game"; any other value, or a type whose overlay is not open, does
     * nothing.
     */
    private void jy_closeScheme(String schemeType){
        if (schemeType.equals("pay")){
            if (zudokuPayView != null){
                // The null check runs on the calling thread and the removal on the UI thread.
                // Clearing the field afterwards also stops later post_slot_message calls from
                // reaching the closed game view.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mainLayout.removeView(zudokuPayView);
                        zudokuPayView = null;
                    }
                });
            }
        }else if (schemeType.equals("game")){
            if (zudokuGameView != null){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mainLayout.removeView(zudokuGameView);
                        zudokuGameView = null;
                    }
                });
            }
        }
    }

    /**
     * Produces a double-quoted JavaScript string literal. For example, the five characters a"b\c
     * become "a\"b\\c", with the quotes included. A null value becomes the literal "null" through
     * String.valueOf.
     */
    private static String jy_quoteJS(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length() + 2);
        sb.append('"');
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\') {
                sb.append("\\\\");
            } else if (c == '"') {
                sb.append("\\\"");
            } else if (c < 0x20 || c == 0x2028 || c == 0x2029) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        sb.append('"');
        return sb.toString();
    }

    /**
     * Expects alpha, type, url and a schemes array of strings. Parsing happens on the bridge
     * thread and view work on the UI thread; the runnables capture the parsed locals.
     */
    private void jy_openScheme(JSONObject jsonObject){
        Log.d(TAG, "jy_openScheme: " + JSON.toJSONString(jsonObject));

        Integer alpha = jsonObject.getInteger("alpha");
        String type = jsonObject.getString("type");
        String url = jsonObject.getString("url");
        JSONArray schemes = jsonObject.getJSONArray("schemes");
        String[] strings = schemes.toArray(new String[0]);

        Log.d(TAG, "jy_openScheme schemes: " + Arrays.toString(strings));

        // Only "game" and "pay" create an overlay; any other type is logged and then ignored.
        if (type.equals("game")){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LinearLayout.LayoutParams con_params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    zudokuGameView = new JY_ZudokuSchemeView(getApplicationContext());
                    // alpha is the alpha channel of a black background: 0 is fully transparent and
                    // 255 fully black.
                    zudokuGameView.setBackgroundColor(Color.argb(alpha,0,0,0));
                    zudokuGameView.setLayoutParams(con_params);
                    // Initialized and given its scheme list before it is attached and loaded; the
                    // two callbacks are assigned only after jy_loadUrl.
                    zudokuGameView.jy_initView();
                    zudokuGameView.zudokuSchemes = strings;
                    mainLayout.addView(zudokuGameView);
                    zudokuGameView.jy_loadUrl(url);
                    // Forwards (url, scheme) from the overlay as
                    // window.NativeToCocos.urlSchemeBack(scheme, url), with both arguments made
                    // safe by jy_quoteJS; note the scheme goes first.
                    zudokuGameView.zudokuSchemeCallBack = new JY_ZudokuTwoCallBack() {
                        @Override
                        public void invoke(String url, String scheme) {
                            String message = "window.NativeToCocos.urlSchemeBack(" + jy_quoteJS(scheme) + "," + jy_quoteJS(url) + ")";
                            Log.d(TAG, "Game Scheme invoke jsStr: " + message);
                            jy_evaluateJS(message, new JY_ZudokuCallBack() {
                                @Override
                                public void invoke(String result) {
                                    Log.d(TAG, "Game Scheme eva Result: " + result);
                                }
                            });
                        }
                    };
                    zudokuGameView.zudokuCallBack = new JY_ZudokuCallBack() {
                        @Override
                        public void invoke(String slotMessage) {
                            // escape backslashes first so escaped quotes stay inside the JS string
                            slotMessage=slotMessage.replace("\\","\\\\").replace("\"","\\\"");
                            // For example, the message {"a":1} becomes the literal "{\"a\":1}", so
                            // the page receives the original text as one string argument.
                            slotMessage="\"" + slotMessage + "\"";
                            String message = "window.NativeToCocos.urlSchemeMessageBack(" + slotMessage + ")";
                            Log.d(TAG, "Game invoke: " + message);
                            jy_evaluateJS(message, new JY_ZudokuCallBack() {
                                @Override
                                public void invoke(String result) {
                                    Log.d(TAG, "Game Result: " + result);
                                }
                            });
                        }
                    };
                }
            });

        }else if (type.equals("pay")){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LinearLayout.LayoutParams con_params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    zudokuPayView = new JY_ZudokuSchemeView(getApplicationContext());
                    zudokuPayView.setBackgroundColor(Color.argb(alpha,0,0,0));
                    zudokuPayView.setLayoutParams(con_params);
                    zudokuPayView.jy_initView();
                    zudokuPayView.zudokuSchemes = strings;
                    mainLayout.addView(zudokuPayView);
                    zudokuPayView.jy_loadUrl(url);

                    // Same forwarding as the game overlay, but it also logs the raw url and scheme
                    // first, and its results are logged under "Pay".
                    zudokuPayView.zudokuSchemeCallBack = new JY_ZudokuTwoCallBack() {
                        @Override
                        public void invoke(String url, String scheme) {
                            Log.d(TAG, "Pay Scheme invoke: " + url + "; scheme = " + scheme);
                            String message = "window.NativeToCocos.urlSchemeBack(" + jy_quoteJS(scheme) + "," + jy_quoteJS(url) + ")";
                            Log.d(TAG, "Pay Scheme invoke jsStr: " + message);
                            jy_evaluateJS(message, new JY_ZudokuCallBack() {
                                @Override
                                public void invoke(String result) {
                                    Log.d(TAG, "Pay Scheme eva Result: " + result);
                                }
                            });
                        }
                    };
                    // Mirrors the game overlay's message callback: the overlay's text is escaped,
                    // quoted and passed to urlSchemeMessageBack on the main page.
                    zudokuPayView.zudokuCallBack = new JY_ZudokuCallBack() {
                        @Override
                        public void invoke(String slotMessage) {
                            // escape backslashes first so escaped quotes stay inside the JS string
                            slotMessage=slotMessage.replace("\\","\\\\").replace("\"","\\\"");
                            slotMessage="\"" + slotMessage + "\"";
                            String message = "window.NativeToCocos.urlSchemeMessageBack(" + slotMessage + ")";
                            Log.d(TAG, "Pay invoke: " + message);
                            jy_evaluateJS(message, new JY_ZudokuCallBack() {
                                @Override
                                public void invoke(String result) {
                                    Log.d(TAG, "Pay eva Result: " + result);
                                }
                            });
                        }
                    };
                }
            });
        }
    }

    private String canClickRect;

    // only touches in the top 100px are handled by the main web view
    private boolean jy_judgeInCanClickRect(float x, float y){

        // Only y is tested, in view pixels; x is ignored. y = 100 still counts as inside the rect,
        // and y = 100.5 does not.
        if (y > 100) {
            return false;
        }
        Log.d(TAG, "jy_judgeInCanClickRect: true");
        return true;
    }

    /**
     * Runs on cc_init_complete. The device-info reply is nested inside the userAgent callback, so
     * it is queued only after returnAfid and returnIDFA have already been posted.
     */
    private void jy_upload(){
        jy_evaluateJS("navigator.userAgent", new JY_ZudokuCallBack() {
            @Override
            public void invoke(String userAgent) {
                // evaluateJavascript returns its result JSON-encoded, so this user agent text
                // still carries its surrounding quotes.
                Log.d(TAG, "jy_upload: " + userAgent);
                JSONObject param = new JSONObject();
                param.put("device_brand",Build.BRAND);
                param.put("device_model",Build.MODEL);
                param.put("language",Locale.getDefault());
                param.put("user_agent",userAgent);
                param.put("orientation","1");
                param.put("platform","android");
                param.put("udid",JY_ZudokuSDKUtils.getInstance().jy_getDeviceUUID(JY_ZudokuSDKMainActivity.this));
                param.put("country_code",Locale.getDefault().getCountry());
                param.put("liuhai_height","0");
                PackageInfo packageInfo;
                try {
                    // Reads the host app's own version data; if the lookup fails, the exception is
                    // rethrown unchecked from inside this UI-thread callback.
                    packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    param.put("long_version",packageInfo.versionName);
                    param.put("app_package_name","Zudoku");
                    param.put("short_version",packageInfo.versionCode);
                } catch (PackageManager.NameNotFoundException e) {
                    throw new RuntimeException(e);
                }
                param.put("device_model_name","1.0.0");
                param.put("os_version",Build.VERSION.RELEASE);
                param.put("timezone_abbr",TimeZone.getDefault().getDisplayName());
                param.put("locale",Locale.getDefault().getDisplayName());
                param.put("screen_width",getResources().getDisplayMetrics().widthPixels);
                param.put("screen_height",getResources().getDisplayMetrics().heightPixels);
                param.put("carrier","");
                param.put("free_space_in_external_storage_size","1.0.0");
                param.put("device_timezone",TimeZone.getDefault().getDisplayName());
                param.put("screen_density",getResources().getDisplayMetrics().density);
                param.put("cpu_cores","");
                param.put("external_storage_size","");
                param.put("extinfo_version","");
                param.put("openGeo","0");

                // The serialized JSON object text is also a valid JavaScript object literal, so it
                // is placed directly as the call argument.
                jy_evaluateJS("window.NativeToCocos.returnDeviceInfo(" + JSONObject.toJSONString(param) + ")", new JY_ZudokuCallBack() {
                    @Override
                    public void invoke(String result) {
                        Log.d(TAG, "returnDeviceInfo: " + result);
                    }
                });

            }
        });

        // The AppsFlyer UID is placed between plain quotes rather than passed through jy_quoteJS.
        jy_evaluateJS("window.NativeToCocos.returnAfid(\"" + AppsFlyerLib.getInstance().getAppsFlyerUID(getApplicationContext()) + "\")", new JY_ZudokuCallBack() {
            @Override
            public void invoke(String result) {
                Log.d(TAG, "invoke returnAfid: " + result);
            }
        });

        // Sends the same device UUID that was put under "udid" in the device-info object above.
        jy_evaluateJS("window.NativeToCocos.returnIDFA(\"" + JY_ZudokuSDKUtils.getInstance().jy_getDeviceUUID(getApplicationContext()) + "\")", new JY_ZudokuCallBack() {
            @Override
            public void invoke(String result) {
                Log.d(TAG, "invoke returnIDFA: " + result);
            }
        });

    }

    /**
     * Exposes only postMessage. Messages need origin "winner_game" and a method key; anything else
     * is dropped without a reply. Several methods, such as td_init, forter_track_event,
     * geolocation_check, has_effect_card and af_setCustomeUserID, are accepted but do nothing.
     */
    class JYWebGameJavascriptInterfaceImpl{
        @JavascriptInterface
        public void postMessage(String param){
            JSONObject jsonObject = (JSONObject) JSONObject.parse(param);
            Log.d(TAG, "postMessage: " + jsonObject + "; OrgMsg = " + param);

            if (jsonObject.containsKey("origin")){
                String origin = jsonObject.getString("origin");

                if (origin.equals("winner_game")){
                    if (jsonObject.containsKey("method")){
                        String method = jsonObject.getString("method");
                        Log.d(TAG, origin + "; Method = " + method);

                        if (method.equals("cc_init_complete")){
                            jy_upload();
                        } else if (method.equals("open_schemes_url")) {
                            // Here data holds the jy_openScheme object as a JSON string, which is
                            // parsed a second time. close_schemes_url instead sends the plain type
                            // name.
                            JSONObject data = JSONObject.parseObject(jsonObject.getString("data"));
                            jy_openScheme(data);
                        } else if (method.equals("close_schemes_url")) {
                            String data = jsonObject.getString("data");
                            jy_closeScheme(data);
                        } else if (method.equals("set_hall_top_enable")) {

                            Log.d(TAG, "postMessage: " + zudokuSDKWebView.indexOfChild(zudokuGameView));
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // bringToFront lifts the web view above any overlays in
                                    // mainLayout. The listener then sends touches at the top strip
                                    // to the web view and forwards lower touches to the game
                                    // overlay, if there is one.
                                    zudokuSDKWebView.bringToFront();
                                    zudokuSDKWebView.setOnTouchListener(new View.OnTouchListener() {
                                        @Override
                                        public boolean onTouch(View view, MotionEvent motionEvent) {
                                            if (jy_judgeInCanClickRect(motionEvent.getX(),motionEvent.getY())){
                                                return zudokuSDKWebView.onTouchEvent(motionEvent);
                                            }else {
                                                if (zudokuGameView != null){
                                                    zudokuGameView.dispatchTouchEvent(motionEvent);
                                                    zudokuGameView.onTouchEvent(motionEvent);
                                                }
                                            }
                                            // Returning false leaves the event unconsumed, so the
                                            // web view's own touch handling still runs after the
                                            // listener.
                                            return false;
                                        }
                                    });

                                }
                            });
                        } else if (method.equals("set_click_rect")) {
                            canClickRect = jsonObject.getString("data");
                        } else if (method.equals("send_email")) {

                            // ACTION_SENDTO with a mailto: URI targets only email apps. data must
                            // carry email, subject and content; missing keys end up as "null" text
                            // or null extras.
                            Intent emailIntent=new Intent(Intent.ACTION_SENDTO);
                            JSONObject emailData = jsonObject.getJSONObject("data");
                            emailData.getString("email");
                            emailIntent.setData(Uri.parse("mailto:" + emailData.getString("email")));
                            emailIntent.putExtra(Intent.EXTRA_SUBJECT,emailData.getString("subject"));
                            emailIntent.putExtra(Intent.EXTRA_TEXT,emailData.getString("content"));
                            // startActivity throws ActivityNotFoundException when no installed app
                            // handles the intent; the same applies to open_url and share_text.
                            startActivity(emailIntent);

                        } else if (method.equals("td_init") || method.equals("forter_track_event")) {

                        } else if (method.equals("open_url")) {
                            // data is the URL itself; ACTION_VIEW lets the system pick the app
                            // that handles its scheme.
                            Uri uri = Uri.parse(jsonObject.getString("data"));
                            Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                            startActivity(intent);
                        } else if (method.equals("af_setCustomeUserID")) {

                        } else if (method.equals("share_text")) {
                            Intent textIntent = new Intent(Intent.ACTION_SEND);
                            textIntent.setType("text/plain");
                            textIntent.putExtra(Intent.EXTRA_TEXT, jsonObject.getString("data"));
                            startActivity(textIntent);
                        } else if (method.equals("af_purchase")) {
                            // For example, data {"revenue":"4.99","type":"coins"} logs a PURCHASE
                            // event with "4.99" as a string under REVENUE and "coins" under
                            // CONTENT_ID.
                            JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                            String revenue = jsonObjectData.getString("revenue");
                            String type = jsonObjectData.getString("type");

                            Map<String, Object> eventValues = new HashMap<String, Object>();
                            eventValues.put(AFInAppEventParameterName.REVENUE, revenue);
                            eventValues.put(AFInAppEventParameterName.CONTENT_ID, type);
                            AppsFlyerLib.getInstance().logEvent(getApplicationContext(),
                                    AFInAppEventType.PURCHASE, eventValues);
                        } else if (method.equals("post_slot_message")) {

                            // The raw data string goes to the game overlay only; it is dropped
                            // when no game overlay is open.
                            if (zudokuGameView != null){
                                zudokuGameView.jy_runJSMethod(jsonObject.getString("data"));
                            }
                        } else if (method.equals("exit_app")) {
                            // Ends the process immediately, so onDestroy and the manager's isOpen
                            // reset below do not run.
                            System.exit(0);
                        } else if (method.equals("geolocation_check")) {

                        } else if (method.equals("has_effect_card")) {

                        } else if (method.equals("aihelp_init")) {
                            // Reads data.user_info.user_id and sets it as AppsFlyer's customer
                            // user ID.
                            JSONObject data = jsonObject.getJSONObject("data");
                            JSONObject userInfo = data.getJSONObject("user_info");
                            String userID = userInfo.getString("user_id");
                            Log.d(TAG, "aihelp_init: " + userID);
                            AppsFlyerLib.getInstance().setCustomerUserId(userID);

                        }
                    }
                }
            }
        }
    }

    /**
     * Can be called from any thread, because evaluateJavascript must run on the UI thread and this
     * method posts it there. callBack then gets the JSON-encoded result on the UI thread, which is
     * "null" when the expression yields nothing.
     */
    public void jy_evaluateJS(final String js, final JY_ZudokuCallBack callBack){
        Log.d(TAG, "jy_evaluateJS: " + js);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                zudokuSDKWebView.evaluateJavascript(js, new ValueCallback<String>(){
                    @Override
                    public void onReceiveValue(String result) {
                        callBack.invoke(result);
                    }
                });
            }
        });
    }

    /**
     * Time of the last back press that showed the exit toast. Starting at 0 makes the first press
     * always show it.
     */
    private long firstTime=0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through web history. Without history, two presses within 2000 ms exit.
        // For example, a press at 0 ms shows the toast, and a second at 1500 ms exits. At 2500 ms
        // the toast shows again and the window restarts from there; exactly 2000 ms also only
        // shows the toast.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if(zudokuSDKWebView.canGoBack()) {
                Log.d(TAG, "onKeyDown: webCanGoBack");
                zudokuSDKWebView.goBack();
                return false;
            }else {
                Log.d(TAG, "onKeyDown: webCantGoBack");
                long secondTime = System.currentTimeMillis();
                if (secondTime - firstTime > 2000) {
                    Toast.makeText(this, "Press again to exit the application", Toast.LENGTH_SHORT).show();
                    firstTime = secondTime;
                    return true;
                } else {
                    System.exit(0);
                    return true;
                }

            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri result = null;
        // On cancel, each pending callback gets null, so the page's file input receives an empty
        // answer instead of waiting, and the fields are cleared.
        if(resultCode == RESULT_CANCELED){
            if (mUploadMsg != null) {
                mUploadMsg.onReceiveValue(null);
                mUploadMsg = null;
            }
            if (mValueCallback != null){
                mValueCallback.onReceiveValue(null);
                mValueCallback = null;
            }
        }
        // Only RESULT_OK with request code 0 goes on, which covers both chooser paths; when no
        // callback is pending, the result is ignored.
        if (resultCode != RESULT_OK || requestCode != 0) return;
        if (mUploadMsg == null && mValueCallback == null) return;
        if (data != null && resultCode == RESULT_OK) result = data.getData();
        // The multi-URI callback wins when both are set; the legacy callback gets only the single
        // data URI.
        if (mValueCallback != null) {
            onActivityResultAboveL(data);
        }else if(mUploadMsg != null){
            mUploadMsg.onReceiveValue(result);
        }
    }

    /**
     * A multi-select result arrives in ClipData and a single pick in the data string. If both
     * exist, the data string replaces the clip list, so three clip items plus a data URI deliver
     * only that one URI. A null intent delivers null.
     */
    private void onActivityResultAboveL(Intent intent){
        Uri[] results = null;
        String dataString = null;
        if (intent!= null){
            dataString = intent.getDataString();
            ClipData clipData = intent.getClipData();
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    results[i] = item.getUri();
                }
            }
            if (dataString != null){
                results = new Uri[]{Uri.parse(dataString)};
            }
        }
        mValueCallback.onReceiveValue(results);
        mValueCallback = null;
    }

    @Override
    protected void onDestroy() {
        // The web view is detached from mainLayout before destroy; the manager's isOpen flag is
        // cleared only after super.onDestroy.
        mainLayout.removeView(zudokuSDKWebView);
        zudokuSDKWebView.destroy();
        super.onDestroy();
        JY_ZudokuSDKManager.getInstance().isOpen = false;
    }
}
