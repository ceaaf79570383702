// Stand-in for the AppLovin MAX SDK's MaxError: why a load or a show failed. forLoad says why an ad
// unit can't load now, or null when it can.
package com.applovin.mediation;

import android.content.Context;

import com.applovin.sdk.AppLovinSdk;

public class MaxError {

    public static final int SDK_NOT_INITIALIZED = 1;
    public static final int EMPTY_AD_UNIT_ID = 2;
    public static final int AD_NOT_READY = 3;

    private final int code;
    private final String message;

    public MaxError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static MaxError forLoad(Context context, String adUnitId) {
        if (!AppLovinSdk.getInstance(context).isInitialized()) {
            return new MaxError(SDK_NOT_INITIALIZED, "The SDK is not initialized");
        }
        if (adUnitId == null || adUnitId.isEmpty()) {
            return new MaxError(EMPTY_AD_UNIT_ID, "The ad unit id is empty");
        }
        return null;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
