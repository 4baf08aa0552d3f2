/*
 * Wraps a network response callback for login or registration calls, reporting each failure to the
 * data monitor before passing it on. markAsRegister decides whether failures count as registration
 * or login failures and must be called before a response arrives; otherwise login is assumed.
 * Exceptions are turned into their string form and handled as plain errors. Error responses are
 * reduced to their description, and any X-Cache header is attached as extra tracking data. Success
 * is forwarded untouched.
 */
package com.lanrato.riversdk.login5;

import android.util.ArrayMap;

import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.callback.ResponseCallback;
import com.lanrato.riversdk.http.OkResponse;
import com.lanrato.riversdk.request.NetRequestManager;
import com.lanrato.riversdk.StringUtils;

import java.util.Map;

import org.json.JSONObject;

public class LoginNetCallback implements NetRequestManager.ErrorCallback<JSONObject> {
    private UserType userType;
    /**
     * False until markAsRegister is called and never reset, so an instance stays in register mode
     * once marked.
     */
    private boolean registering;

    private ResponseCallback<JSONObject> netCallback;

    public LoginNetCallback(UserType userType, ResponseCallback<JSONObject> netCallback) {
        this.userType = userType;
        this.netCallback = netCallback;
    }

    @Override public void callbackSuccess(JSONObject jsonObject) {
        if (netCallback != null) {
            netCallback.callbackSuccess(jsonObject);
        }
    }

    @Override public void callbackError(String response) {
        if (registering){
            RiverDataMonitor.getInstance()
                    .trackRegisterFailed(10001,
                            response);
        }else {
            // Login errors are tracked twice, once without and once with the request_login_api
            // stage label; registration errors are tracked once.
            RiverDataMonitor.getInstance().trackLoginFailed(userType,
                    10001, response);
            RiverDataMonitor.getInstance().trackLoginFailed(userType,
                    "request_login_api", 10001,
                    response);
        }
        if (netCallback != null) {
            netCallback.callbackError(response);
        }
    }

    @Override public void callbackErrorResponse(OkResponse errorResponse) {
        // The wrapped callback only ever receives this description string, not the full response.
        String errorMsg = errorResponse.describe();
        Map<String, Object> extra = new ArrayMap<>(8);
        // The X-Cache value is trimmed and kept only when it is non-empty.
        if (errorResponse.getHeaders() != null && errorResponse.getHeaders().containsKey("X-Cache")) {
            String xCache = errorResponse.getHeaders().get("X-Cache");
            if (StringUtils.isNotEmpty(xCache)) {
                extra.put("X-Cache", xCache.trim());
            }
        }
        if (registering){
            RiverDataMonitor.getInstance()
                    .trackRegisterFailed(10001,
                            errorMsg, extra);
        }else {
            // Unlike callbackError, only the staged login event is recorded here.
            RiverDataMonitor.getInstance()
                    .trackLoginFailed(userType, "request_login_api",
                            10001, errorMsg, extra);
        }

        if (netCallback != null) {
            netCallback.callbackError(errorMsg);
        }
    }

    @Override public void callbackException(Throwable th) {
        // Routed through callbackError, so exceptions are tracked with the same 10001 code and
        // stage labels as string errors.
        callbackError(th.toString());

    }

    public void markAsRegister(){
        this.registering = true;
    }
}
