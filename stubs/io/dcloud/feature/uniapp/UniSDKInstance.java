// Stand-in for the uni-app runtime's UniSDKInstance: one page of the host program, with its
// Activity as context. The host overrides fireEvent to receive the events that components fire.
package io.dcloud.feature.uniapp;

import android.content.Context;

import java.util.Map;

public class UniSDKInstance {

    private final Context context;

    public UniSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /** Hands a component's event to the page; this page has no listeners. */
    public void fireEvent(String type, Map<String, Object> params) {
    }
}
