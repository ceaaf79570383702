package com.privetro.jy_zudokusdk.mainclass;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps every script that native code evaluates in a WebView, with the view and its callback, and
 * whether web contents debugging was last turned on.
 */
@Implements(WebView.class)
public class PageWebView extends ShadowWebView {

    public static final List<PageWebView> evaluatedIn = new ArrayList<>();
    public static final List<String> scripts = new ArrayList<>();
    public static final List<ValueCallback<String>> callbacks = new ArrayList<>();
    public static boolean debugging;

    @RealObject
    public WebView view;

    @Override
    @Implementation
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        evaluatedIn.add(this);
        scripts.add(script);
        callbacks.add(callback);
    }

    @Implementation
    public static void setWebContentsDebuggingEnabled(boolean enabled) {
        debugging = enabled;
    }
}
