/*
 * Registers application hooks for the plugin; both onCreate and onSubProcessCreate do nothing.
 */
package com.privetro.applovinvv1;

import android.app.Application;

import io.dcloud.feature.uniapp.UniAppHookProxy;

public class ApplovinVV1Proxy implements UniAppHookProxy {
    private static String TAG = "ApplovinVV1Proxy";

    @Override
    public void onCreate(Application application) {
    }

    @Override
    public void onSubProcessCreate(Application application) {

    }
}
