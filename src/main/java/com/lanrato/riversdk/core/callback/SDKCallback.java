package com.lanrato.riversdk.core.callback;

import java.util.Map;

/**
 * The result callback that the game hands to the SDK. statusCode 1 means success; params carries
 * the result fields (for an error, its text under "msg").
 */
public abstract class SDKCallback {

    public abstract void onResult(int statusCode, Map<String, String> params);
}
