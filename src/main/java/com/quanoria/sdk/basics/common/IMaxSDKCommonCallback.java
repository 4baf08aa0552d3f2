/*
 * Result channel that an SDK reports its operations through. Each operation has a success method
 * taking a Bundle and a failure method taking a code and a message. Exit has only a success
 * method, and share adds a cancel method.
 */
package com.quanoria.sdk.basics.common;

import android.os.Bundle;

public interface IMaxSDKCommonCallback {
    void onInitSuccess(Bundle result);

    void onInitFail(int code, String message);


    void onLoginSuccess(Bundle result);

    void onLoginFail(int code, String message);


    void onLogoutSuccess(Bundle result);

    void onLogoutFail(int code, String message);


    void onExitSuccess(Bundle result);


    void onChangeAccountSuccess(Bundle result);

    void onChangeAccountFail(int code, String message);


    void onPaySuccess(Bundle result);

    void onPayFail(int code, String message);


    void onShareSuccess(Bundle result);

    void onShareFail(int code, String message);

    void onShareCancel(int code, String message);


    /**
     * Action results also carry the action type they belong to.
     */
    void OnActionSuccess(int type, Bundle result);

    void OnActionFail(int type, int code, String message);


    /**
     * Dispatch results name the API, a status code and the returned text beside an extras Bundle.
     */
    void OnDispatchResult(String apiName, int statusCode, String returnData, Bundle extraData);
}
