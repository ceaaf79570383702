/*
 * Provides one lazily created shared instance with two jobs: building a device identifier, and AES
 * encryption and decryption of strings. jy_getDeviceUUID keeps the first Context it is given. It
 * builds an ID from a fixed prefix plus the Google Play advertising ID, appends ANDROID_ID as a
 * fallback, and caches the result in SharedPreferences. jy_getAndroidID reads through that stored
 * Context, so jy_getDeviceUUID must run first. Encryption and decryption share jy_createCipher,
 * whose transformation comes from the static mode and padding fields, and the ciphertext travels
 * as Base64.
 */
package com.privetro.jy_zudokusdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class JY_ZudokuSDKUtils {

    private static String TAG = "JY_ZudokuSDKUtils";

    /**
     * AES加密模式
     */
    private static String mMode = Mode.OFB;

    /**
     * AES填充模式
     */
    private static String mPadding = Padding.NO_PADDING;

    /**
     * Key, IV, plaintext and Base64 text are all turned into bytes with this charset, so both
     * sides must use the same default charset or the bytes will differ.
     */
    private static Charset mCharset = Charset.defaultCharset();

    /**
     * Volatile so that the double-checked lock in getInstance publishes a fully constructed object
     * to other threads.
     */
    private static volatile JY_ZudokuSDKUtils instance;

    /**
     * Set only on the first jy_getDeviceUUID call; Context arguments passed on later calls are
     * ignored.
     */
    private Context mContext;

    /**
     * The outer null check avoids taking the lock once the instance exists. The inner check, made
     * under the class lock, keeps two racing threads from creating two instances.
     */
    public static JY_ZudokuSDKUtils getInstance() {
        if (instance == null) {
            synchronized (JY_ZudokuSDKUtils.class) {
                if (instance == null) {
                    instance = new JY_ZudokuSDKUtils();
                }
            }
        }
        return instance;
    }

    /**
     *
     * @return 获取设备uuid，用来标识当前设备
     */
    public String jy_getDeviceUUID(Context context) {

        if(mContext == null){
            mContext = context;
        }

        String deviceId = "com.zuduoku.sudoku";
        SharedPreferences sp = mContext.getSharedPreferences("JY_Zudoku", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        Log.d(TAG, "jy_getDeviceUUID: 1");
        // Once the key is stored, every later call returns the cached value without contacting
        // Play services.
        if (sp.contains("jy_zudoku_deviceuuid")) {
            deviceId = sp.getString("jy_zudoku_deviceuuid", "");
            Log.d(TAG, "jy_getDeviceUUID: storage = " + deviceId);
            return deviceId;
        }
        AdvertisingIdClient.Info adInfo;
        try {
            Log.d(TAG, "jy_getDeviceUUID: 22"+"com.zuduoku.sudoku");

            Log.d(TAG, "jy_getDeviceUUID: "+mContext.toString());
            // A blocking library call. The IllegalStateException handler below covers the case
            // where it is called on the main thread.
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext);
            Log.d(TAG, "jy_getDeviceUUID: 33"+"com.zuduoku.sudoku");
            // For example, advertising ID "abcd-1234" gives "com.zuduoku.sudokuabcd-1234".
            deviceId = "com.zuduoku.sudoku" + adInfo.getId();
            Log.d(TAG, "jy_getDeviceUUID: "+deviceId);

        } catch (IOException e) {
            Log.d(TAG, "jy_getDeviceUUID: 1 = " + e.getLocalizedMessage());
        } catch (GooglePlayServicesNotAvailableException e) {
            Log.d(TAG, "jy_getDeviceUUID: 2 = " + e.getLocalizedMessage());
        } catch (GooglePlayServicesRepairableException e) {
            Log.d(TAG, "jy_getDeviceUUID: 3 = " + e.getLocalizedMessage());
        } catch (IllegalStateException e) {
            Log.d(TAG, "jy_getDeviceUUID: 4 = " + e.getLocalizedMessage());
        }
        // Any caught failure leaves deviceId as the bare prefix, so ANDROID_ID is appended to it.
        // When the advertising part starts with "0000", ANDROID_ID is appended after the whole
        // advertising-derived string rather than replacing it.
        if (deviceId == null || deviceId.equals("com.zuduoku.sudoku")
                || (deviceId != null && deviceId.startsWith("com.zuduoku.sudoku0000"))) {
            deviceId = deviceId + jy_getAndroidID();
        }
        // Persisting the value keeps the identifier stable across calls even if the advertising ID
        // later changes. apply() writes in the background.
        editor.putString("jy_zudoku_deviceuuid", deviceId);
        editor.apply();
        return deviceId;
    }

    /**
     *
     * @return 获取设备ANDROID ID
     */
    public String jy_getAndroidID(){
        // Requires mContext to have been set by an earlier jy_getDeviceUUID call.
        return Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * AES加密
     * @param src 需要加密的原始字符串
     * @param seed 密钥
     * @param iv 初始化向量
     * @return 加密后的字符串
     */
    public String jy_encryptAes(String src, String seed, String iv){
        Cipher cipher = jy_createCipher(seed, iv, Cipher.ENCRYPT_MODE);
        if (cipher == null)
            return "";
        try {
            // With OFB and NoPadding the cipher accepts plaintext of any byte length, and the
            // ciphertext has the same length before Base64 encoding.
            return jy_encodeBase64(cipher.doFinal(src.getBytes(mCharset)));
        } catch (BadPaddingException e) {
            Log.d(TAG, "jy_encrypt: " + e.getLocalizedMessage());
        } catch (IllegalBlockSizeException e) {
            Log.d(TAG, "jy_encrypt: " + e.getLocalizedMessage());
        }
        return "";
    }

    /**
     * AES解密
     * @param src 需要解密的原始字符串
     * @param seed 密钥
     * @param iv 初始化向量
     * @return 解密后的字符串
     */
    public String jy_decodeAes(String src, String seed, String iv){
        Log.d(TAG, "jy_decodeAes: "+src);
        Cipher cipher = jy_createCipher(seed, iv, Cipher.DECRYPT_MODE);
        // Starts empty, so a null cipher makes the method return an empty String.
        byte[] results = new byte[0];
        try {
            Log.d(TAG, "jy_decodeAes: 1");
            if (cipher != null)
                results = cipher.doFinal(jy_decodeBase64(src));

            return new String(results, mCharset);
        } catch (BadPaddingException e) {
            Log.d(TAG, "jy_decodeAes: b "+e.getLocalizedMessage() );
        } catch (IllegalBlockSizeException e) {
            Log.d(TAG, "jy_decodeAes: i "+e.getLocalizedMessage() );
            Log.d(TAG, "jy_decodeAes: "+e.toString() );
        }
        return "";
    }

    private static Cipher jy_createCipher(String seed, String iv, int mode) {
        Cipher c = null;
        try {
            // Builds, for example, "AES/OFB/NoPadding". If the lookup fails, c stays null.
            c = Cipher.getInstance("AES/" + mMode + "/" + mPadding);
        } catch (NoSuchAlgorithmException e) {
            Log.d(TAG, "jy_createCipher: " + e.getLocalizedMessage());
        } catch (NoSuchPaddingException e) {
            Log.d(TAG, "jy_createCipher: " + e.getLocalizedMessage());
        }

        // AES accepts only key byte lengths of 16, 24 or 32. On the IV path, any other length
        // leads to InvalidKeyException and a null return.
        SecretKeySpec keySpec = new SecretKeySpec(seed.getBytes(mCharset), "AES");

        // ECB takes no IV. Other modes use the IV bytes, which must be 16 long or init fails and
        // null is returned.
        IvParameterSpec ivSpec = Mode.ECB.equals(mMode) ? null : new IvParameterSpec(iv.getBytes(mCharset));

        if (ivSpec == null) {
            try {
                // On the ECB path a bad key is rethrown as a RuntimeException instead of returning
                // null.
                c.init(mode, keySpec);
            } catch (InvalidKeyException e) {
                throw new RuntimeException(e);
            }
        } else {
            try {
                c.init(mode, keySpec, ivSpec);
            } catch (InvalidAlgorithmParameterException e) {
                Log.d(TAG, "jy_createCipher:1 " + e.getLocalizedMessage());
                return null;
            } catch (InvalidKeyException e) {
                Log.d(TAG, "jy_createCipher:2 " + e.getLocalizedMessage());
                return null;
            }
        }
        return c;
    }

    private static byte[] jy_decodeBase64(String data) {
        return Base64.decode(data.getBytes(mCharset), Base64.DEFAULT);
    }

    private static String jy_encodeBase64(byte[] data) {
        // Base64.DEFAULT breaks lines every 76 characters. Stripping them gives a single line, and
        // decoding with DEFAULT accepts either form.
        return Base64
                .encodeToString(data, Base64.DEFAULT)
                .replaceAll("\n", "").trim();
    }

    /**
     * Constants for the mode slot of the transformation string passed to jy_createCipher.
     */
    public @interface Mode{
        /** 电子密码本 */
        String ECB = "ECB";
        /** 密文分组链接 */
        String CBC = "CBC";
        /** 计数器模式 */
        String CTR = "CTR";
        /** 密码反馈模式 */
        String CFB = "CFB";
        /** 输出反馈模式 */
        String OFB = "OFB";
    }

    /**
     * Constants for the padding slot. With block modes such as CBC or ECB, NoPadding requires
     * input whose length is a multiple of 16 bytes.
     */
    public @interface Padding {
        /**分组密码 要求消息必须是正好等于给定的长度*/
        String NO_PADDING = "NoPadding";
        /** 8个字节填充 */
        String PKCS5_PADDING = "PKCS5Padding";
        /** 以零字节填充 */
        String ZERO_PADDING = "ZeroBytePadding";
        String ANSIX_923 = "ANSIX923";
        /** 最后一个字节包含 需要填充的字节数*/
        String ISO_10126 = "ISO10126";
        /** 字节填充标准 */
        String PKCS7_PADDING = "PKCS7Padding";
    }
}
