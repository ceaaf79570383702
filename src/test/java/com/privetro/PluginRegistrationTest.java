/*
 * Reads dcloud_uniplugins.json the way the example host does and checks it against the classes.
 * The only hooksClass allowed is ApplovinVV1Proxy, which is started with the application. Each
 * plugin class must extend UniModule when its type is module and UniComponent otherwise, and the
 * names must map to exactly four classes. Class.forName fails the test for any class name that
 * does not load.
 */
package com.privetro;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.UniAppHookProxy;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.feature.uniapp.ui.component.UniComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PluginRegistrationTest {

    @Test
    public void registrationStartsTheHookClassAndNamesEveryPlugin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String text;
        try (InputStream in = app.getAssets().open("dcloud_uniplugins.json")) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Map<String, String> plugins = new HashMap<>();
        for (Object entry : JSON.parseObject(text).getJSONArray("nativePlugins")) {
            String hooksClass = ((JSONObject) entry).getString("hooksClass");
            if (hooksClass != null) {
                // Checked only for entries that declare a hooksClass; entries without one start
                // nothing.
                assertEquals("com.privetro.applovinvv1.ApplovinVV1Proxy", hooksClass);
                ((UniAppHookProxy) Class.forName(hooksClass).getConstructor().newInstance()).onCreate(app);
            }
            for (Object plugin : ((JSONObject) entry).getJSONArray("plugins")) {
                JSONObject registered = (JSONObject) plugin;
                Class<?> type = Class.forName(registered.getString("class"));
                Class<?> base = registered.getString("type").equals("module") ? UniModule.class : UniComponent.class;
                assertTrue(type + " is a " + base, base.isAssignableFrom(type));
                plugins.put(registered.getString("name"), type.getSimpleName());
            }
        }
        // Map.of equality allows no missing or extra name, and a name registered twice would keep
        // only its last class here.
        assertEquals(Map.of("ApplovinVV1Module", "ApplovinVV1Module", "JY_ZudokuSDKModule", "JY_ZudokuSDKModule",
                "applovinvv1-banner", "ApplovinVV1BannerComponent", "applovinvv1-native", "ApplovinVV1NativeComponent"), plugins);
    }
}
