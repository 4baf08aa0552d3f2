/*
 * Optional hooks whose defaults hand back the given Resources or ClassLoader, do nothing on
 * activity starts and return an empty app key, so implementing none of them changes nothing.
 */
package com.quanoria.sdk.basics.common;

import android.content.Intent;
import android.content.res.Resources;

/**
 * SDK 的可选逻辑，由外部决定是否要实现，如果要实现，必须使用对应的包装
 */
public interface IMaxSDKOptionLogic {

    /** Resources 加载 */
    default Resources getResources(Resources resources) {
        return resources;
    }

    default ClassLoader getClassLoader(ClassLoader loader) {
        return loader;
    }

    default void startActivity(Intent intent) {
    }

    default void startActivityForResult(Intent intent, int requestCode) {
    }

    default String getAppKey() {
        return "";
    }
}
