/*
 * Lazily created singleton that sends auth requests to the AuthHandler registered under
 * ComponentType.AUTH for the action's platform. Each public entry point first requires a non-null
 * action whose platform passes the AUTH checker, then looks up the handler in the AUTH handler map
 * and forwards the call. Platform settings come from PlatformInfo.platformInfoMap. When the checks
 * fail, nothing happens, except in startAuth, which reports a failure to the action's listener.
 */
package com.lanrato.riversdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.a.AuthAction;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.ComponentType;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.auth.AuthHandler;
import com.lanrato.riversdk.BaseComponentHandler;
import com.lanrato.riversdk.TimeUtils2;

/**
 * Dispatches auth actions to the AuthHandler registered for the action's platform.
 */
public class ActionManager extends BaseComponentHandler {
    private static final String TAG = "RiverAuthHandler";
    /**
     * volatile lets other threads see a fully built instance when the double-checked lock below
     * publishes it.
     */
    private volatile static ActionManager instance;

    private ActionManager() {
    }

    public static ActionManager getInstance() {

        // The first check skips locking once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (ActionManager.class) {
                if (instance == null) {
                    instance = new ActionManager();
                }
            }
        }
        return instance;
    }

    /**
     * Whether the platform is configured and its sign-in component is in this build.
     */
    public boolean isAvailable(PlatformInfo.Platform platform) {
        return getChecker(ComponentType.AUTH).checked(platform);
    }

    /**
     * Auth init
     *
     * @param action 请求行为参数
     */
    public void init(Context context, AuthAction action) {
        LogHelper.d(TAG, "init");
        //渠道或者渠道相关参数，null 检查
        if (action != null && getChecker(ComponentType.AUTH).checked(action.getPlatform())) {
            // Only reached after the checker accepts the platform; the map entry is cast to
            // AuthHandler.
            AuthHandler handler = (AuthHandler) getHandlerMap(ComponentType.AUTH).get(action.getPlatform());
            handler.init(context);
            // init(context) runs before initAuth, which gets the platform's settings and null as
            // its third argument.
            handler.initAuth(context, PlatformInfo.platformInfoMap.get(action.getPlatform()), null);
        }
    }


    /**
     * Auth 行为
     *
     * @param operate  行为类型
     * @param action   请求行为参数
     */
    public void startAuth(Activity activity, int operate, AuthAction action) {
        // Supplies an empty Bundle so the handler always receives a non-null extras bundle from
        // this overload.
        startAuth(activity, operate, new Bundle(), action);
    }

    public void startAuth(Activity activity, int operate, Bundle bundle, AuthAction action) {
        LogHelper.d(TAG, "auth type=" + operate);
        // A null action or an invalid activity ends the call silently, without notifying any
        // listener.
        if (action != null && TimeUtils2.isActivityValid(activity)) {
            if (getChecker(ComponentType.AUTH).checked(action.getPlatform())) {
                AuthHandler handler = (AuthHandler) getHandlerMap(ComponentType.AUTH).get(action.getPlatform());
                handler.authWithExtra(activity, PlatformInfo.platformInfoMap.get(action.getPlatform()), operate, bundle, action.getListener());
                return;
            }
            // Platform rejected by the checker: a listener, if set, gets onFailure with code 0 and
            // "params error!!".
            if (action.getListener() != null) {
                action.getListener().onFailure(0, "params error!!");
            }
        }
    }

    public void handleAuthResult(Activity activity, int requestCode, int resultCode, Intent data, AuthAction action) {
        LogHelper.d(TAG, "onActivityResult");

        if (action != null && getChecker(ComponentType.AUTH).checked(action.getPlatform())) {
            AuthHandler authHandler = (AuthHandler) getHandlerMap(ComponentType.AUTH).get(action.getPlatform());
            // The handler is found by platform, so the result reaches the handler that started the
            // flow only if the same platform is passed here.
            authHandler.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void logout(Context context, AuthAction action) {
        LogHelper.d(TAG, "dispose");
        if (action != null && getChecker(ComponentType.AUTH).checked(action.getPlatform())) {
            AuthHandler handler = (AuthHandler) getHandlerMap(ComponentType.AUTH).get(action.getPlatform());
            // Logout releases the platform's handler.
            handler.release(context);
        }
    }

}
