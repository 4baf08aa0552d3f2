/*
 * Contract for a service that BaseService runs after a successful request. getPosition picks which
 * request triggers it, isActivated filters on the reply data, and runOnMainThread picks how run is
 * called.
 */
package com.lanrato.riversdk;

import android.content.Context;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONObject;

public interface ServiceCallback<T> {

    /**
     * With source retention only the int constants can be used; getPosition returns one of these
     * values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ApiPosition {
        int INVALID = -1;
        int DEFAULT = 0;
        int ROLE_LOADED = 2;
        int PAYMENT_DONE = 3;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface RunMode {
        int MAIN_THREAD = 1;
        int BACKGROUND = 2;
    }

    /**
     * 名称
     */
    String getName();

    /**
     * 触发接口，网络请求成功之后的位置
     */
    int getPosition();

    /**
     * 优先级
     */
    int getPriority();

    /**
     * 是否是激活状态，true 激活状态
     */
    boolean isActivated(JSONObject data);

    /**
     * 在主线程中执行
     */
    boolean runOnMainThread();

    /**
     * 执行方法
     */
    void run(Context context, JSONObject data, T extra);

}
