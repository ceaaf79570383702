/*
 * Exposes native functions to uni-app JavaScript. Each @JSMethod reads its arguments from the
 * options object, calls a helper singleton, the manager that launches the web activity, or the
 * AppsFlyer SDK, and reports back through the JS callback. Results share one shape: an errorCode
 * field plus optional data, where "0" means success. The AppsFlyer methods depend on call order:
 * jy_initAFSDK configures the shared AppsFlyerLib instance with the dev key and conversion
 * listener, jy_startAF then starts it, and the event, user ID and invite link calls act on that
 * same instance.
 */
package com.privetro.jy_zudokusdk;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.privetro.jy_zudokusdk.mainclass.JY_ZudokuSDKManager;
import com.privetro.jy_zudokusdk.utils.JY_ZudokuSDKUtils;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import io.dcloud.feature.uniapp.common.UniModule;

import java.util.Map;

public class JY_ZudokuSDKModule extends UniModule {

    private static String TAG = JY_ZudokuSDKModule.class.getSimpleName();

    /**
     * Produces no JS result: it only writes the device UUID and the output of one fixed decryption
     * call to logcat.
     */
    @JSMethod(uiThread = false)
    public void jy_testOpen() {
        Log.d(TAG,"jy_testOpen: uuid = " + JY_ZudokuSDKUtils.getInstance().jy_getDeviceUUID(mUniSDKInstance.getContext()));
        Log.d(TAG,"jy_testOpen: " + JY_ZudokuSDKUtils.getInstance().jy_decodeAes("fFARQR84rPJRDjaQaLUs+g==","YOUR_AES_KEY_HEX","YOUR_AES_IV__HEX"));
    }

    @JSMethod(uiThread = false)
    public void jy_openSDK(JSONObject options, JSCallback callback) {
        String url = options.getString("url");
        Log.d(TAG,"jy_openSDK: " + options);
        // The application context has no activity task, which is why the manager adds
        // FLAG_ACTIVITY_NEW_TASK when it launches. While the manager's open flag is set, repeated
        // calls do nothing.
        JY_ZudokuSDKManager.getInstance().startSDK(mUniSDKInstance.getContext().getApplicationContext(),url);
    }

    @JSMethod(uiThread = false)
    public void jy_aesEncode(JSONObject options, JSCallback callback) {
        Log.d(TAG,"jy_aesEncode");
        String content = options.getString("content");
        String key = options.getString("key");
        String iv = options.getString("iv");
        // content, key and iv are passed through as given, and the helper decides how they are
        // encoded.
        String data = JY_ZudokuSDKUtils.getInstance().jy_encryptAes(content,key,iv);
        Log.d(TAG,"jy_aesEncode 1: " + data);
        JSONObject ret = new JSONObject();
        // errorCode is "0" on every path in this method, so JS has to inspect data to detect a
        // failed encryption.
        ret.put("errorCode","0");
        ret.put("data",data);
        callback.invoke(ret);
    }

    @JSMethod(uiThread = false)
    public void jy_aesDecode(JSONObject options, JSCallback callback) {
        Log.d(TAG,"jy_aesDecode");
        String content = options.getString("content");
        String key = options.getString("key");
        String iv = options.getString("iv");
        // Same contract as jy_aesEncode: errorCode is always "0" and the helper's output is
        // returned under data.
        String data = JY_ZudokuSDKUtils.getInstance().jy_decodeAes(content,key,iv);
        Log.d(TAG,"jy_aesDecode: done");
        JSONObject ret = new JSONObject();
        ret.put("errorCode","0");
        ret.put("data",data);
        callback.invoke(ret);
    }

    @JSMethod(uiThread = false)
    public void jy_getUUID(JSCallback callback) {
        Log.d(TAG,"jy_getUUID: 1");
        String uuid = JY_ZudokuSDKUtils.getInstance().jy_getDeviceUUID(mUniSDKInstance.getContext().getApplicationContext());
        Log.d(TAG,"jy_getUUID: 2 = " + uuid);
        JSONObject ret = new JSONObject();
        ret.put("errorCode","0");
        ret.put("data",uuid);
        callback.invoke(ret);
    }

    /**
     * Only logs the options object; nothing is returned to JS.
     */
    @JSMethod(uiThread = false)
    public void jy_log(JSONObject options) {
        Log.d(TAG,"jy_log: " + options);
    }

    @JSMethod(uiThread = false)
    public void jy_trackEvent(JSONObject options, JSCallback callback) {
        String eventName = options.getString("eventName");
        JSONObject eventValues = options.getJSONObject("eventValues");
        // fastjson's JSONObject implements Map, so eventValues is passed directly as the event
        // value map. If the key is absent, null is passed.
        AppsFlyerLib.getInstance().logEvent(mUniSDKInstance.getContext(), eventName, eventValues, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                JSONObject ret = new JSONObject();
                ret.put("errorCode","0");
                callback.invoke(ret);
            }

            @Override
            public void onError(int code, String error) {
                Log.d(TAG,"onError: " + error);
                JSONObject ret = new JSONObject();
                ret.put("errorCode","1");
                JSONObject data = new JSONObject();
                data.put("code",code);
                data.put("mgs",error);
                ret.put("data",data);
                callback.invoke(ret);
            }
        });
    }

    @JSMethod(uiThread = false)
    public void jy_setAppInviteOneLink(JSONObject options, JSCallback callback) {
        String oneLink = options.getString("oneLink");
        // The link ID is not validated, and success is reported as soon as the setter returns.
        AppsFlyerLib.getInstance().setAppInviteOneLink(oneLink);
        JSONObject ret = new JSONObject();
        ret.put("errorCode","0");
        callback.invoke(ret);
    }

    @JSMethod(uiThread = false)
    public void jy_getAppsFlyerUID(JSCallback callback) {
        String afUID = AppsFlyerLib.getInstance().getAppsFlyerUID(mUniSDKInstance.getContext());
        JSONObject ret = new JSONObject();
        ret.put("errorCode","0");
        ret.put("data",afUID);
        callback.invoke(ret);
    }

    /**
     * Synchronous variant: the UID comes back as the JS call's return value instead of through a
     * callback.
     */
    @JSMethod(uiThread = false)
    public String jy_getAppsFlyerUIDSync() {
        String afUID = AppsFlyerLib.getInstance().getAppsFlyerUID(mUniSDKInstance.getContext());
        Log.d(TAG,"jy_getAppsFlyerUIDSync: " + afUID);
        return afUID;
    }

    @JSMethod(uiThread = false)
    public void jy_setCustomerUserID(JSONObject options, JSCallback callback) {
        String id = options.getString("id");
        // If init ran with waitCustomerUserId set to "1", AppsFlyer holds back its launch
        // reporting until this ID is provided.
        AppsFlyerLib.getInstance().setCustomerUserId(id);
        JSONObject ret = new JSONObject();
        ret.put("errorCode","0");
        callback.invoke(ret);
    }

    @JSMethod(uiThread = false)
    public void jy_startAF(JSONObject options, JSCallback callback) {
        Log.d(TAG,"jy_startAF");
        String key = options.getString("devkey");
        // invokeAndKeepAlive keeps the JS callback alive so it can fire more than once. Unlike the
        // other methods, errorCode here is numeric (0 or 1), and the error text sits under
        // data.data rather than data.mgs.
        AppsFlyerLib.getInstance().start(mUniSDKInstance.getContext(), key, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                Log.d(TAG,"onSuccess jy_startAF: " );
                JSONObject ret = new JSONObject();
                ret.put("errorCode",0);
                callback.invokeAndKeepAlive(ret);
            }


            @Override
            public void onError(int code, String error) {
                Log.d(TAG,"onError: " + error);
                JSONObject ret = new JSONObject();
                ret.put("errorCode",1);
                JSONObject data = new JSONObject();
                data.put("code",code);
                data.put("data",error);
                ret.put("data",data);
                callback.invokeAndKeepAlive(ret);
            }
        });
    }

    @JSMethod(uiThread = false)
    public void jy_initAFSDK(JSONObject options, JSCallback callback) {
        Log.d(TAG,"jy_initAFSDK");
        String key = options.getString("devkey");
        String isDebug = options.getString("isDebug");
        // Both conversion outcomes report errorCode 0 and are told apart by data.code. For
        // example, success gives {errorCode:0, data:{code:"100", data:{...every conversion entry
        // copied over}}}, while failure gives code "200" with the error string.
        AppsFlyerLib.getInstance().init(key, new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                Log.d(TAG,"onConversionDataSuccess: " + conversionData);
                JSONObject ret = new JSONObject();
                ret.put("errorCode",0);
                JSONObject data = new JSONObject();
                data.put("code","100");
                JSONObject conversionJson = new JSONObject();
                for (String key : conversionData.keySet()){
                    conversionJson.put(key,conversionData.get(key));
                }
                data.put("data",conversionJson);
                ret.put("data",data);
                Log.d(TAG,"onConversionDataSuccess: " + ret);
                callback.invokeAndKeepAlive(ret);
            }

            @Override
            public void onConversionDataFail(String error) {
                Log.d(TAG,"onConversionDataFail: " + error);
                JSONObject ret = new JSONObject();
                ret.put("errorCode",0);
                JSONObject data = new JSONObject();
                data.put("code","200");
                data.put("data",error);
                ret.put("data",data);
                callback.invokeAndKeepAlive(ret);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {

            }

            @Override
            public void onAttributionFailure(String error) {

            }
        },mUniSDKInstance.getContext());
        // Only the value "1" turns on waiting; any other value, or a missing key, leaves
        // AppsFlyer's default.
        if (options.containsKey("waitCustomerUserId")) {
            String waitCustomerUserId = options.getString("waitCustomerUserId");
            if (waitCustomerUserId.equals("1")) {
                AppsFlyerLib.getInstance().waitForCustomerUserId(true);
            }
        }
        boolean debugLog = false;
        // Calling equals on the literal tolerates a missing isDebug, which leaves debug logging
        // off.
        if ("1".equals(isDebug)) {
            debugLog = true;
        }
        AppsFlyerLib.getInstance().setDebugLog(debugLog);
    }
}
