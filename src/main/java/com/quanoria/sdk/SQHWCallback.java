package com.quanoria.sdk;

import com.quanoria.sdk.basics.common.IGameObjectInterface;
import com.quanoria.sdk.unity.MaxSDKUnityCallback;

/**
 * Passes the game object unchanged to the Unity callback base class.
 */
public class SQHWCallback extends MaxSDKUnityCallback {

    public SQHWCallback(IGameObjectInterface gameObj) {
        super(gameObj);
    }

}
