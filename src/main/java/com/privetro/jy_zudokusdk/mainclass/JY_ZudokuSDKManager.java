/*
 * Process-wide singleton that launches the SDK web activity with a URL. An open flag turns
 * repeated startSDK calls into no-ops.
 */
package com.privetro.jy_zudokusdk.mainclass;

import android.content.Context;
import android.content.Intent;

public class JY_ZudokuSDKManager {

    // 单例
    private static volatile JY_ZudokuSDKManager manager = null;

    /**
     * While this is true, startSDK returns at once. startSDK sets it after launching, and only
     * resetting it from elsewhere allows another launch.
     */
    public Boolean isOpen = false;

    /**
     * Double-checked locking works because the field is volatile, so a thread that sees it as
     * non-null also sees a fully constructed object.
     */
    public static JY_ZudokuSDKManager getInstance() {
        if (manager == null) {
            synchronized (JY_ZudokuSDKManager.class) {
                if (manager == null) {
                    manager = new JY_ZudokuSDKManager();
                }
            }
        }
        return manager;
    }

    public void startSDK(Context context,String url) {
        if (isOpen) {
            return;
        }
        Intent intent = new Intent(context, JY_ZudokuSDKMainActivity.class);
        // NEW_TASK lets a non-activity context start the activity, and CLEAR_TASK removes any
        // activities already in that task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("zudoku_load",url);
        context.startActivity(intent);
        isOpen = true;
    }

}
