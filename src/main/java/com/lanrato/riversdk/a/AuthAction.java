/*
 * Builder-style holder of a target platform and a Bundle result listener, whose login,
 * authorization, result-handling and logout methods each hand this object to the ActionManager
 * singleton. The setters return this, so platform and listener can be chained before an action
 * starts. ActionManager receives the whole object, so whatever platform and listener are set
 * beforehand are what it can read back through the getters.
 */
package com.lanrato.riversdk.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.ActionManager;
import com.lanrato.riversdk.auth.AuthListener;
import com.lanrato.riversdk.component.core.model.PlatformInfo;

/**
 * 定义登入登出及授权的方法
 */
public class AuthAction {
    public static final String TAG = "AuthAction";

    private PlatformInfo.Platform platform;

    private AuthListener<Bundle> listener;

    /**
     * Returns this so the call can be chained with setListener and an action, as in new
     * AuthAction().setPlatform(...).setListener(...).startAuth(...).
     */
    public AuthAction setPlatform(PlatformInfo.Platform platform) {
        this.platform = platform;
        return this;
    }

    public PlatformInfo.Platform getPlatform() {
        return platform;
    }

    public AuthListener<Bundle> getListener() {
        return listener;
    }

    /**
     * 登录
     */
    public void login(Context context){
        // Passes this action, with its current platform and listener, to ActionManager together
        // with the context.
        ActionManager.getInstance().init(context,this);
    }

    /**
     * 设置登录回调
     *
     * @param listener 回调
     */
    public AuthAction setListener(AuthListener<Bundle> listener) {
        // Replaces any earlier listener, so only the most recently set one can receive results.
        this.listener = listener;
        return this;
    }

    /**
     * 启动授权
     *
     * @param requestCode 请求code
     */
    public void startAuth(Activity activity, int requestCode) {

        // The requestCode is handed on unchanged, so the caller can match it against the code
        // later given to handleAuthResult.
        ActionManager.getInstance().startAuth(activity, requestCode, this);
    }
    
    /**
     * 启动授权
     *
     * @param requestCode 请求code
     */
    public void startAuthWithExtras(Activity activity, int requestCode,Bundle bundle) {
        // Same as startAuth, but also passes the caller's bundle of extras to ActionManager.
        ActionManager.getInstance().startAuth(activity, requestCode, bundle, this);
    }

    /**
     * 处理授权
     *
     * @param requestCode      请求code
     * @param responseCode     返回code
     * @param responseIntent   返回Intent
     */
    public void handleAuthResult(Activity activity, int requestCode, int responseCode, Intent responseIntent) {
        // Forwards the raw activity result, with this action, so ActionManager can complete the
        // auth that startAuth began.
        ActionManager.getInstance().handleAuthResult(activity, requestCode, responseCode, responseIntent, this);
    }

    /**
     * 登出接口
     *
     * @param context
     */
    public void logout(Context context) {
        ActionManager.getInstance().logout(context,this);
    }

}
