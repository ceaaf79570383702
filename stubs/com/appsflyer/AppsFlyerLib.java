// Stand-in for the AppsFlyer SDK (an ad attribution service, not rebuilt): it keeps its state for
// one application and sends nothing. start needs a dev key (its own, else the one given to init)
// and, after waitForCustomerUserId(true), a customer user id; it then reports organic conversion
// data, first launch only once per app storage. Events are logged, and refused before a start. The
// uid is made once and kept in the app's SharedPreferences. Answers come on the main thread.
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {

    private static final int NO_DEV_KEY = 1;
    private static final int NOT_STARTED = 2;

    private static final String TAG = "AppsFlyerLib";
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private Context app;
    private String devKey;
    private AppsFlyerConversionListener conversionListener;
    private boolean waitForCustomerUserId;
    private String customerUserId;
    private Runnable pendingStart;
    private boolean started;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        attach(context);
        this.devKey = devKey;
        conversionListener = listener;
        return this;
    }

    public void start(Context context, String devKey, AppsFlyerRequestListener listener) {
        attach(context);
        if (waitForCustomerUserId && customerUserId == null) {
            pendingStart = () -> start(context, devKey, listener);
            return;
        }
        String key = devKey == null || devKey.isEmpty() ? this.devKey : devKey;
        if (key == null || key.isEmpty()) {
            answer(listener, NO_DEV_KEY, "dev key is missing");
            if (conversionListener != null) {
                post(() -> conversionListener.onConversionDataFail("dev key is missing"));
            }
            return;
        }
        started = true;
        SharedPreferences prefs = prefs(context);
        boolean firstLaunch = !prefs.getBoolean("launched", false);
        prefs.edit().putBoolean("launched", true).apply();
        answer(listener, 0, null);
        // The conversion data here is always organic and built locally, while the AppsFlyer SDK
        // gets it from its servers.
        if (conversionListener != null) {
            Map<String, Object> data = new HashMap<>();
            data.put("af_status", "Organic");
            data.put("is_first_launch", firstLaunch);
            post(() -> conversionListener.onConversionDataSuccess(data));
        }
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        logEvent(context, eventName, eventValues, null);
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues, AppsFlyerRequestListener listener) {
        if (!started || app != context.getApplicationContext()) {
            answer(listener, NOT_STARTED, "the SDK is not started");
            return;
        }
        // The event is only written to Logcat here, while the AppsFlyer SDK sends it to its
        // servers.
        Log.i(TAG, "logEvent: " + eventName + " " + eventValues);
        answer(listener, 0, null);
    }

    public String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = prefs(context);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + Long.toUnsignedString(UUID.randomUUID().getMostSignificantBits());
            prefs.edit().putString("uid", uid).apply();
        }
        return uid;
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
        Runnable start = pendingStart;
        pendingStart = null;
        if (start != null && id != null) {
            start.run();
        }
    }

    public void setAppInviteOneLink(String oneLinkId) {
        // This is only logged here, while the AppsFlyer SDK keeps the id for building invite
        // links.
        Log.i(TAG, "setAppInviteOneLink: " + oneLinkId);
    }

    public void waitForCustomerUserId(boolean wait) {
        waitForCustomerUserId = wait;
    }

    public void setDebugLog(boolean debug) {
        // This is only logged here, while the AppsFlyer SDK turns its own debug logging on or off.
        Log.i(TAG, "setDebugLog: " + debug);
    }

    /** A new application (a new process) starts with a new state. */
    private void attach(Context context) {
        Context application = context.getApplicationContext();
        if (app != application) {
            app = application;
            devKey = null;
            conversionListener = null;
            waitForCustomerUserId = false;
            customerUserId = null;
            pendingStart = null;
            started = false;
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private void answer(AppsFlyerRequestListener listener, int code, String message) {
        if (listener == null) {
            return;
        }
        post(() -> {
            if (message == null) {
                listener.onSuccess();
            } else {
                listener.onError(code, message);
            }
        });
    }
}
