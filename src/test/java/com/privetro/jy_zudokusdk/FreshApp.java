package com.privetro.jy_zudokusdk;

import com.privetro.jy_zudokusdk.mainclass.JY_ZudokuSDKManager;
import com.privetro.jy_zudokusdk.utils.JY_ZudokuSDKUtils;

import java.lang.reflect.Field;

/** Each test is a new app process: the plugin's singletons start anew, as they do in one. */
public class FreshApp {

    public static void reset() throws Exception {
        for (Field singleton : new Field[] {JY_ZudokuSDKManager.class.getDeclaredField("manager"),
                JY_ZudokuSDKUtils.class.getDeclaredField("instance")}) {
            singleton.setAccessible(true);
            singleton.set(null, null);
        }
    }
}
