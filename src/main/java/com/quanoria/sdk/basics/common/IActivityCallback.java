/*
 * Lifecycle hooks that an SDK receives from its host activity. Every hook but two defaults to
 * doing nothing, and attach returns the given Context unchanged, so an implementer overrides only
 * what it needs. onActivityResult and onRequestPermissionsResult have no default and must always
 * be implemented.
 */
package com.quanoria.sdk.basics.common;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * Activity 的基本接口方法
 */
public interface IActivityCallback {
    /** 生命周期 */
    default Context attach(Context base) {
        return base;
    }

    default void onCreate() {
    }

    default void onStart() {
    }

    default void onResume() {
    }

    default void onPause() {
    }

    default void onStop() {
    }

    default void onDestroy() {
    }

    default void onRestart() {
    }

    default void onNewIntent(Intent intent) {
    }

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions,
                                    int[] grantResults);

    default void onWindowFocusChanged(boolean hasFocus) {
    }

    default void onConfigurationChanged(Configuration newConfig) {
    }
}
