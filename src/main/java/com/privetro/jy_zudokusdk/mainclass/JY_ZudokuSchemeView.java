/*
 * Hosts a JavaScript-enabled WebView inside a FrameLayout and reports page activity through public
 * callback fields. jy_initView must run first: it creates the web view, applies the settings, and
 * installs clients that check navigation and sub-resource URLs against zudokuSchemes, passing any
 * matches to zudokuSchemeCallBack. Page script reaches native code through the slotNative object,
 * whose postMessage forwards messages that contain data to zudokuCallBack. Native code reaches the
 * page through jy_runJSMethod. zudokuSchemes must be assigned before the first page loads, because
 * both URL checks loop over it.
 */
package com.privetro.jy_zudokusdk.mainclass;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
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

import com.alibaba.fastjson.JSONObject;
import com.privetro.jy_zudokusdk.listener.JY_ZudokuCallBack;
import com.privetro.jy_zudokusdk.listener.JY_ZudokuTwoCallBack;

public class JY_ZudokuSchemeView extends FrameLayout {

    private String TAG = "JY_ZudokuSchemeView";

    public JY_ZudokuTwoCallBack zudokuSchemeCallBack;
    public JY_ZudokuCallBack zudokuCallBack;
    public JY_ZudokuCallBack zudokuBackCallBack;

    public JY_ZudokuSDKWebView zudokuSDKWebView;

    /**
     * Substring patterns: a URL matches when it contains any entry anywhere in its text.
     */
    public String[] zudokuSchemes;

    public JY_ZudokuSchemeView(Context context) {
        super(context);
    }

    public JY_ZudokuSchemeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JY_ZudokuSchemeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public JY_ZudokuSchemeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Unlike jy_runJSMethod, this does not null-check the web view, so jy_initView must have run
     * before it.
     */
    public void jy_loadUrl(String url) {
        Log.d(TAG,"jy_loadUrl: " + url);
        zudokuSDKWebView.loadUrl(url);
    }

    public void jy_initView() {
        // 初始化WebView
        zudokuSDKWebView = new JY_ZudokuSDKWebView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        zudokuSDKWebView.setLayoutParams(params);
        addView(zudokuSDKWebView);
        // 初始化WebView设置
        initWebViewSetting(zudokuSDKWebView);
        // 设置拦截。
        zudokuSDKWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Every matching entry fires its own callback, so a URL containing two entries
                // produces two calls. Navigation is never cancelled, because super is still
                // called.
                for (String item : zudokuSchemes) {
                    if (url.contains(item)) {
                        if (zudokuSchemeCallBack != null) {
                            zudokuSchemeCallBack.invoke(url,item);
                        }
                    }
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // WebView calls this on a background thread, so the callback also runs off the UI
                // thread. Returning null lets WebView fetch the resource normally, which makes a
                // match report-only, and checking stops at the first matching entry.
                for (String item : zudokuSchemes) {
                    // main-frame navigations are reported by onPageStarted
                    if (!request.isForMainFrame() && request.getUrl().toString().contains(item)) {
                        if (zudokuSchemeCallBack != null) {
                            zudokuSchemeCallBack.invoke(request.getUrl().toString(),item);
                        }
                        return null;
                    }
                }
                return super.shouldInterceptRequest(view, request);
            }
        });
        zudokuSDKWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                Log.d(TAG,"onJsAlert: " + url + ";message = " + message);
                // Confirming and returning true suppresses the dialog: the page continues at once
                // and the message appears only in the log.
                result.confirm();
                return true;
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
                Log.d(TAG,"onShowCustomView: " + view.toString());
            }
        });
    }

    public void initWebViewSetting(WebView webView) {
        WebSettings settings = webView.getSettings(); // 设置WebView属性, 能够执行Javascript脚本
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(false);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setDomStorageEnabled(true); // 支持数据存储
        settings.setLoadsImagesAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setTextZoom(100);
        settings.setBlockNetworkImage(false);
        //混合内容兼容模式：https页面仍可加载http图片和媒体，但不加载http脚本
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // Page script reaches the bridge as the global object slotNative.
        webView.addJavascriptInterface(new JYWebGameJavascriptInterfaceImpl(), "slotNative");
        // This setting is static and applies to every WebView in the process.
        WebView.setWebContentsDebuggingEnabled(false);
    }

    public void jy_runJSMethod(String jsStr) {
        if (zudokuSDKWebView != null) {
            // evaluateJavascript must run on the UI thread, so the call is posted to the view. The
            // script's result is discarded.
            post(new Runnable() {
                @Override
                public void run() {
                    zudokuSDKWebView.evaluateJavascript(jsStr, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {

                        }
                    });
                }
            });
        }
    }

    /**
     * Bridge methods run on WebView's JavaBridge thread, not the UI thread, so anything a callback
     * touches in the UI needs posting.
     */
    class JYWebGameJavascriptInterfaceImpl {

        /**
         * JS调Android
         *
         * @param params JSON字符串，含 data（数据内容）时回调
         */
        @JavascriptInterface
        public void postMessage(String params) {
            // json字符串转化为json对象
            JSONObject jsonParse = (JSONObject) JSONObject.parse(params);
            Log.d(TAG,"postMessage: " + jsonParse);
            // The raw params string is forwarded, not the parsed object. Messages without a data
            // key are dropped after being logged.
            if (jsonParse.containsKey("data")) {
                if (zudokuCallBack != null) {
                    zudokuCallBack.invoke(params);
                }
            }
        }
    }

}
