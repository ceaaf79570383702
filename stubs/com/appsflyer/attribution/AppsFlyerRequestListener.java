// Stand-in for the AppsFlyer SDK's request listener: how a start or an event request ended.
package com.appsflyer.attribution;

public interface AppsFlyerRequestListener {

    void onSuccess();

    void onError(int code, String message);
}
