/*
 * Abstract Unity player activity that passes calls to a platform SDK object, which the subclass
 * supplies through createPlatformSdk. Calls that start SDK work are posted to the UI thread, while
 * the query calls return the SDK's answer on the calling thread. The activity also forwards its
 * lifecycle events, activity results and permission results to the SDK. It lets the SDK wrap the
 * base Context, Resources and ClassLoader. It stores the Unity game object name through
 * IGameObjectInterface, the interface that MaxSDKUnityCallback reads names from.
 */
package com.quanoria.sdk.unity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import com.quanoria.sdk.basics.IMaxSDKBusinessSDK;
import com.quanoria.sdk.basics.common.IGameObjectInterface;
import com.quanoria.sdk.basics.common.IMaxSDKCommonLogic;
import com.quanoria.sdk.basics.common.IMaxSDKOptionLogic;
import com.quanoria.sdk.basics.common.ISDKConfig;
import com.unity3d.player.UnityPlayerActivity;

public abstract class MaxSDKUnityPlayerActivity extends UnityPlayerActivity implements ISDKConfig, IGameObjectInterface,
    IMaxSDKCommonLogic, IMaxSDKOptionLogic {

    /**
     * Created once in the constructor and never reassigned, so every forwarding method uses it
     * without a null check.
     */
    private final IMaxSDKBusinessSDK mPlatformSdk;

    /**
     * volatile so that a name written on one thread is seen by any thread that later reads it.
     */
    private volatile String mGameObjectName;

    public MaxSDKUnityPlayerActivity() {
        super();
        // Runs before any subclass field initializer and before a base Context is attached, so
        // createPlatformSdk must not depend on the subclass's own fields or on the activity as a
        // Context.
        mPlatformSdk = createPlatformSdk();
    }

    @Override
    public String getGameObjectName() {
        return mGameObjectName;
    }

    @UnityCallNative
    @Override
    public void setGameObjectName(String gameObjectName) {
        mGameObjectName = gameObjectName;
    }

    @UnityCallNative
    @Override
    public void init(String initJson) {
        // runOnUiThread runs the call at once on the UI thread and posts it from any other thread,
        // so a call from another thread returns before init has run.
        runOnUiThread(() -> mPlatformSdk.init(initJson));
    }

    @UnityCallNative
    @Override
    public void login(String paramsJson) {
        runOnUiThread(() -> mPlatformSdk.login(paramsJson));
    }

    @UnityCallNative
    @Override
    public void logout(String paramsJson) {
        runOnUiThread(() -> mPlatformSdk.logout(paramsJson));
    }

    @UnityCallNative
    @Override
    public void switchAccount(String paramsJson) {
        runOnUiThread(() -> mPlatformSdk.switchAccount(paramsJson));
    }

    @UnityCallNative
    @Override
    public void pay(String paramsJson) {
        runOnUiThread(() -> mPlatformSdk.pay(paramsJson));
    }

    @UnityCallNative
    @Override
    public void share(String paramsJson) {
        runOnUiThread(() -> mPlatformSdk.share(paramsJson));
    }

    @UnityCallNative
    @Override
    public void reportRoleInfo(String paramsJson) {
        runOnUiThread(() -> mPlatformSdk.reportRoleInfo(paramsJson));
    }

    @UnityCallNative
    @Override
    public void reportEvent(String paramsJson) {
        runOnUiThread(() -> mPlatformSdk.reportEvent(paramsJson));
    }

    @UnityCallNative
    @Override
    public void openActionExt(String paramsJson) {
        runOnUiThread(() -> mPlatformSdk.openActionExt(paramsJson));
    }

    @UnityCallNative
    @Override
    public String getAppConfig() {
        // Unlike the methods that start SDK work, this query runs on the calling thread, so the
        // SDK's getAppConfig must cope with being called off the UI thread.
        return mPlatformSdk.getAppConfig();
    }

    @UnityCallNative
    @Override
    public boolean isActionSupported(int type) {
        return mPlatformSdk.isActionSupported(type);
    }

    @UnityCallNative
    @Override
    public void exitGame(String paramsJson) {
        runOnUiThread(() -> mPlatformSdk.exitGame(paramsJson));
    }

    @Override
    public String dispatchSync(String params) {
        // Neither dispatch method is posted to the UI thread; both run on the caller's thread, and
        // dispatchASync leaves any thread switching to the SDK.
        return mPlatformSdk.dispatchSync(params);
    }

    @Override
    public void dispatchASync(String params) {
        mPlatformSdk.dispatchASync(params);
    }

    @Override
    public Resources getResources() {
        // The SDK receives the activity's own Resources and may return a replacement; the default
        // returns the same object.
        return mPlatformSdk.getResources(super.getResources());
    }

    @Override
    public ClassLoader getClassLoader() {
        // Same pass-through for the ClassLoader.
        return mPlatformSdk.getClassLoader(super.getClassLoader());
    }

    @Override
    public void startActivity(Intent intent) {
        // The SDK is notified first and the launch still goes through super, so an SDK hook that
        // starts the intent itself would launch it twice.
        mPlatformSdk.startActivity(intent);
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        mPlatformSdk.startActivityForResult(intent, requestCode);
        super.startActivityForResult(intent, requestCode);
    }

    public abstract IMaxSDKBusinessSDK createPlatformSdk();

    @Override
    protected void attachBaseContext(Context base) {
        // Lets the SDK wrap or replace the base Context before the activity attaches it;
        // mPlatformSdk is already set because the constructor ran first.
        super.attachBaseContext(mPlatformSdk.attach(base));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Each lifecycle forward calls super first, so the SDK sees each event after the
        // activity's own handling of it.
        super.onCreate(savedInstanceState);
        mPlatformSdk.onCreate();
    }

    @Override
    public void onStart() {
        super.onStart();
        mPlatformSdk.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mPlatformSdk.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mPlatformSdk.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        mPlatformSdk.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The SDK's onDestroy runs only after super.onDestroy has returned.
        mPlatformSdk.onDestroy();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        mPlatformSdk.onRestart();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mPlatformSdk.onNewIntent(intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mPlatformSdk.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mPlatformSdk.onConfigurationChanged(newConfig);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity and permission results reach the SDK through the two hooks that
        // IActivityCallback requires every implementer to provide.
        mPlatformSdk.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mPlatformSdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
