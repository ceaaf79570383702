/*
 * WebViewClient that adds no behaviour: onPageFinished only delegates to the default.
 */
package com.privetro.jy_zudokusdk.mainclass;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class JY_ZudokuSDKWebViewClient extends WebViewClient {
    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
    }
}
