/*
 * Sends a string message to a named Unity game object through UnityPlayer.UnitySendMessage, and
 * skips the send when no object name is given.
 */
package com.quanoria.sdk.unity;

import android.text.TextUtils;

import com.unity3d.player.UnityPlayer;

public class MaxSDKUnityUtils {
    public static void invokeUnityMethod(String gameObject, String methodName) {
        invokeUnityMethod(gameObject, methodName, null);
    }

    public static void invokeUnityMethod(String gameObject, String methodName, String message) {
        if (TextUtils.isEmpty(gameObject)) {
            return;
        }
        // A null message is sent as "".
        UnityPlayer.UnitySendMessage(gameObject, methodName, message == null ? "" : message);
    }
}
