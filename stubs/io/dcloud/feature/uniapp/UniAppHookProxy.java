// Stand-in for the uni-app runtime's UniAppHookProxy: the hook class that the host program creates
// from dcloud_uniplugins.json and calls when the application starts.
package io.dcloud.feature.uniapp;

import android.app.Application;

public interface UniAppHookProxy {

    void onCreate(Application application);

    void onSubProcessCreate(Application application);
}
