/*
 * Forwards each SDK result to Unity as a message to the game object named by an
 * IGameObjectInterface. Success callbacks turn their Bundle into JSON with
 * MaxSDKUtils.bundleToJson. Failure and cancel callbacks send the {code, msg} JSON from
 * generateFailJson. The Unity method name is the event name with "Call" in front. Action and
 * dispatch results add their own fields before sending. Nothing is queued, so a result that
 * arrives while no object name is set is dropped.
 */
package com.quanoria.sdk.unity;

import android.os.Bundle;
import android.text.TextUtils;

import com.quanoria.sdk.basics.IMaxSDKBusinessCallback;
import com.quanoria.sdk.basics.MaxSDKUtils;
import com.quanoria.sdk.basics.common.IGameObjectInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class MaxSDKUnityCallback implements IMaxSDKBusinessCallback {

    /**
     * Source of the target name; it is read on every send, so a name set later applies to later
     * results.
     */
    private final IGameObjectInterface mObjectInterface;

    public MaxSDKUnityCallback(IGameObjectInterface objectInterface) {
        mObjectInterface = objectInterface;
    }

    public void invokeUnityMethod(String methodName) {
        invokeUnityMethod(methodName, null);
    }

    public void invokeUnityMethod(String methodName, String message) {
        // With no name source or an empty name, the message is discarded.
        if (mObjectInterface == null) {
            return;
        }
        String gameObjectName = mObjectInterface.getGameObjectName();
        if (TextUtils.isEmpty(gameObjectName)) {
            return;
        }
        MaxSDKUnityUtils.invokeUnityMethod(gameObjectName, methodName, message);
    }


    @Override
    public void onInitSuccess(Bundle result) {
        // A null result Bundle is sent as "{}".
        invokeUnityMethod("CallInitSuccess", MaxSDKUtils.bundleToJson(result));
    }

    @Override
    public void onInitFail(int code, String message) {
        // Unity receives {"code":code,"msg":message} as the method's only argument.
        invokeUnityMethod("CallInitFail", MaxSDKUtils.generateFailJson(code, message));
    }

    @Override
    public void onLoginSuccess(Bundle result) {
        invokeUnityMethod("CallLoginSuccess", MaxSDKUtils.bundleToJson(result));
    }

    @Override
    public void onLoginFail(int code, String message) {
        invokeUnityMethod("CallLoginFail", MaxSDKUtils.generateFailJson(code, message));
    }

    @Override
    public void onLogoutSuccess(Bundle result) {
        invokeUnityMethod("CallLogoutSuccess", MaxSDKUtils.bundleToJson(result));
    }

    @Override
    public void onLogoutFail(int code, String message) {
        invokeUnityMethod("CallLogoutFail", MaxSDKUtils.generateFailJson(code, message));
    }

    @Override
    public void onExitSuccess(Bundle result) {
        invokeUnityMethod("CallExitSuccess", MaxSDKUtils.bundleToJson(result));
    }

    @Override
    public void onChangeAccountSuccess(Bundle result) {
        invokeUnityMethod("CallChangeAccountSuccess", MaxSDKUtils.bundleToJson(result));
    }

    @Override
    public void onChangeAccountFail(int code, String message) {
        invokeUnityMethod("CallChangeAccountFail", MaxSDKUtils.generateFailJson(code, message));
    }

    @Override
    public void onPaySuccess(Bundle result) {
        invokeUnityMethod("CallPaySuccess", MaxSDKUtils.bundleToJson(result));
    }

    @Override
    public void onPayFail(int code, String message) {
        invokeUnityMethod("CallPayFail", MaxSDKUtils.generateFailJson(code, message));
    }

    @Override
    public void onShareSuccess(Bundle result) {
        invokeUnityMethod("CallShareSuccess", MaxSDKUtils.bundleToJson(result));
    }

    @Override
    public void onShareFail(int code, String message) {
        invokeUnityMethod("CallShareFail", MaxSDKUtils.generateFailJson(code, message));
    }

    @Override
    public void onShareCancel(int code, String message) {
        // Cancellation reuses the failure JSON shape, so Unity tells it apart only by the method
        // name CallShareCancel.
        invokeUnityMethod("CallShareCancel", MaxSDKUtils.generateFailJson(code, message));
    }

    @Override
    public void OnActionSuccess(int type, Bundle result) {
        // A missing Bundle is replaced so the type can still be attached.
        if (result == null)
            result = new Bundle();
        // Writes into the caller's Bundle when one is given, replacing any existing "type" entry;
        // type 108 with an empty Bundle sends {"type":108}.
        result.putInt("type", type);
        invokeUnityMethod("CallActionSuccess", MaxSDKUtils.bundleToJson(result));
    }

    @Override
    public void OnActionFail(int type, int code, String message) {
        JSONObject jsonObject = MaxSDKUtils.generateFailJsonObject(code, message);
        try {
            // Adds type beside code and msg, so the message holds all three keys.
            jsonObject.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        invokeUnityMethod("CallActionFail", jsonObject.toString());
    }

    @Override
    public void OnDispatchResult(String apiName, int statusCode, String returnData, Bundle extraData) {
        if (extraData == null)
            extraData = new Bundle();
        // These three keys overwrite same-named entries in the caller's extraData; apiName
        // "sdkHasLogin", status 0 and returnData "1" send those three keys plus any extras.
        extraData.putString("apiName", apiName);
        extraData.putInt("statusCode", statusCode);
        extraData.putString("returnData", returnData);
        invokeUnityMethod("CallDispatchResult", MaxSDKUtils.bundleToJson(extraData));
    }
}
