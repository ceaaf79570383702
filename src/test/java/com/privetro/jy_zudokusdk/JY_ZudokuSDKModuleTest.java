/*
 * Tests JY_ZudokuSDKModule's JS methods one by one: AES coding, the device id, logging, the
 * AppsFlyer calls and opening the web game. setUp first clears the plugin's two singletons through
 * FreshApp so no state passes between tests, then gives the module a page over a new activity.
 * Helpers call a method with a fresh Answers and idle the main looper where answers are posted.
 */
package com.privetro.jy_zudokusdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.privetro.Answers;
import com.privetro.jy_zudokusdk.mainclass.JY_ZudokuSDKMainActivity;

import io.dcloud.feature.uniapp.UniSDKInstance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static com.privetro.Answers.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JY_ZudokuSDKModuleTest {

    private final JY_ZudokuSDKModule module = new JY_ZudokuSDKModule();

    @Before
    public void setUp() throws Exception {
        FreshApp.reset();
        module.mUniSDKInstance = new UniSDKInstance(Robolectric.setupActivity(Activity.class));
    }

    /**
     * Key and content are added with fluentPut, so any text goes in unchanged. Every call must
     * answer errorCode 0, even when decoding with the wrong key.
     */
    private String aes(boolean encode, String content, String key) {
        Answers answers = new Answers();
        JSONObject options = json("{\"iv\":\"fedcba9876543210\"}").fluentPut("content", content).fluentPut("key", key);
        if (encode) {
            module.jy_aesEncode(options, answers);
        } else {
            module.jy_aesDecode(options, answers);
        }
        assertEquals("0", answers.once.get(0).getString("errorCode"));
        return answers.once.get(0).getString("data");
    }

    @Test
    public void aesEncodeIsOfbBase64AndDecodeGivesTheContentBackOnlyWithTheSameKey() throws Exception {
        String encoded = aes(true, "hello zudoku", "0123456789abcdef");

        // The expected text is built separately with the JDK's AES in OFB mode without padding,
        // using UTF-8 key and IV bytes, then Base64 without line breaks. OFB keeps the length, so
        // 12 bytes of content give 12 bytes of cipher text.
        Cipher cipher = Cipher.getInstance("AES/OFB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("0123456789abcdef".getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec("fedcba9876543210".getBytes(StandardCharsets.UTF_8)));
        byte[] expected = cipher.doFinal("hello zudoku".getBytes(StandardCharsets.UTF_8));
        assertEquals(Base64.encodeToString(expected, Base64.NO_WRAP), encoded);
        assertEquals("hello zudoku", aes(false, encoded, "0123456789abcdef"));
        // Decoding under another key still succeeds but gives different text.
        assertNotEquals("hello zudoku", aes(false, encoded, "fedcba9876543210"));
    }

    private String uuid() {
        Answers answers = new Answers();
        module.jy_getUUID(answers);
        return answers.once.get(0).getString("data");
    }

    @Test
    public void deviceIdIsMadeOnceAndKeptInPreferences() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        String first = uuid();

        // The id is that fixed prefix followed by the ANDROID_ID set above. It is stored under
        // jy_zudoku_deviceuuid in JY_Zudoku, and a second call gives the same id.
        assertEquals("com.zuduoku.sudokua1b2", first);
        assertEquals(first, uuid());
        assertEquals(first, RuntimeEnvironment.getApplication().getSharedPreferences("JY_Zudoku", Context.MODE_PRIVATE)
                .getString("jy_zudoku_deviceuuid", null));
    }

    @Test
    public void testOpenAndLogWriteTheirLogLines() {
        module.jy_testOpen();
        module.jy_log(json("{\"step\":2}"));

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("JY_ZudokuSDKModule");
        // The test expects jy_testOpen to log the device id first, and three entries under the
        // tag, jy_log's being the third with its options as JSON text.
        assertEquals("jy_testOpen: uuid = " + uuid(), logs.get(0).msg);
        assertEquals(3, logs.size());
        assertEquals("jy_log: {\"step\":2}", logs.get(2).msg);
    }

    /**
     * Any name not listed, such as user, goes to jy_setCustomerUserID.
     */
    private Answers call(String method, String options) {
        Answers answers = new Answers();
        JSONObject json = json(options);
        switch (method) {
            case "init": module.jy_initAFSDK(json, answers); break;
            case "start": module.jy_startAF(json, answers); break;
            case "track": module.jy_trackEvent(json, answers); break;
            case "oneLink": module.jy_setAppInviteOneLink(json, answers); break;
            default: module.jy_setCustomerUserID(json, answers);
        }
        ShadowLooper.idleMainLooper();
        return answers;
    }

    @Test
    public void startedAppsFlyerGivesConversionDataAndTakesEvents() {
        String event = "{\"eventName\":\"level_up\",\"eventValues\":{\"level\":2}}";
        Answers conversion = call("init", "{\"devkey\":\"dev-1\",\"isDebug\":\"0\"}");
        // Tracking before start is refused with errorCode "1" and a data object holding code and
        // mgs keys.
        JSONObject refused = call("track", event).once.get(0);
        assertEquals("1", refused.getString("errorCode"));
        assertTrue(refused.getJSONObject("data").containsKey("code"));
        assertTrue(refused.getJSONObject("data").containsKey("mgs"));

        // start answers through invokeAndKeepAlive with a numeric errorCode 0, unlike the string
        // codes of the other methods.
        assertEquals(Collections.singletonList(json("{\"errorCode\":0}")), call("start", "{\"devkey\":\"dev-1\"}").kept);
        call("start", "{\"devkey\":\"dev-1\"}");

        // The conversion callback is the one passed to init. The first start yields code 100 with
        // organic data and is_first_launch true, and the second start gives is_first_launch false.
        assertEquals("100", conversion.codes().get(0));
        assertEquals(json("{\"af_status\":\"Organic\",\"is_first_launch\":true}"), conversion.kept.get(0).getJSONObject("data").getJSONObject("data"));
        assertFalse(conversion.kept.get(1).getJSONObject("data").getJSONObject("data").getBoolean("is_first_launch"));
        assertEquals(json("{\"errorCode\":\"0\"}"), call("track", event).once.get(0));
        assertEquals(json("{\"errorCode\":\"0\"}"), call("oneLink", "{\"oneLink\":\"AbCd\"}").once.get(0));
    }

    @Test
    public void startWithoutDevKeyFailsOnBothCallbacks() {
        Answers conversion = call("init", "{\"isDebug\":\"1\"}");
        JSONObject failed = call("start", "{}").kept.get(0);

        assertEquals(1, failed.getIntValue("errorCode"));
        assertTrue(failed.getJSONObject("data").containsKey("code"));
        assertTrue(failed.getJSONObject("data").containsKey("data"));
        // With no devkey, start fails with an integer errorCode 1, and the conversion callback
        // from init gets code 200.
        assertEquals(Collections.singletonList("200"), conversion.codes());
    }

    @Test
    public void waitForCustomerUserIdHoldsTheStartUntilTheIdIsSet() {
        call("init", "{\"devkey\":\"dev-1\",\"isDebug\":\"0\",\"waitCustomerUserId\":\"1\"}");
        Answers start = call("start", "{\"devkey\":\"dev-1\"}");
        // With waitCustomerUserId "1", start answers nothing yet. Setting the id answers the user
        // call and releases the held start, which then answers once.
        assertTrue(start.kept.isEmpty());

        assertEquals(json("{\"errorCode\":\"0\"}"), call("user", "{\"id\":\"player-1\"}").once.get(0));

        assertEquals(Collections.singletonList(json("{\"errorCode\":0}")), start.kept);
    }

    @Test
    public void appsFlyerUidIsTheSameSyncAndAsync() {
        Answers answers = new Answers();
        module.jy_getAppsFlyerUID(answers);

        String uid = answers.once.get(0).getString("data");
        assertFalse(uid.isEmpty());
        assertEquals(uid, module.jy_getAppsFlyerUIDSync());
    }

    @Test
    public void openSdkStartsTheWebGameOnceWhileItIsOpen() {
        // Two openSDK calls while the game is open start only one activity, with the NEW_TASK and
        // CLEAR_TASK flags and the URL in the zudoku_load extra.
        module.jy_openSDK(json("{\"url\":\"https://game.test/\"}"), new Answers());
        module.jy_openSDK(json("{\"url\":\"https://game.test/\"}"), new Answers());

        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(JY_ZudokuSDKMainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
        assertEquals("https://game.test/", intent.getStringExtra("zudoku_load"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Destroying the game activity lets the next openSDK start it again.
        Robolectric.buildActivity(JY_ZudokuSDKMainActivity.class, intent).setup().destroy();
        module.jy_openSDK(json("{\"url\":\"https://game.test/\"}"), new Answers());

        // filterEquals ignores extras, so this compares the target and flags-free identity of the
        // intent, not the URL.
        assertTrue(intent.filterEquals(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()));
    }
}
