package com.lanrato.riversdk.nativelib;

import android.content.Context;

import java.util.HashMap;

/**
 * The SDK's native library libRiverSDKNative.so (not part of this source tree, and absent on this
 * machine): declarations only. SDKNativeMgr loads the library and records whether it is there;
 * nothing may call these methods when it is not.
 */
public final class RiverSDKNative {

    private RiverSDKNative() {
    }

    public static native String getMD5ForHttpRequest(String url, HashMap<String, String> params);

    public static native String netEncryptForV3(String url, String data, String aesKey);

    public static native String genNetEncryptV3AESKey(String url, int mode);

    public static native String encryptNetV3AESKey(Context context, String aesKey);

    public static native String netDecryptForV3(String url, String data, String aesKey);
}
