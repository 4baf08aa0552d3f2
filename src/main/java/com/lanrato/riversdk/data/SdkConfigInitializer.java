/*
 * Copies SDK settings from Android string resources into the given DataMap. The loader yields a
 * map from constant name to resource name. Each resource is read, and only non-empty values are
 * stored. The method is static synchronized, so overlapping calls run one after another.
 */
package com.lanrato.riversdk.data;

import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.model.DataMap;
import com.lanrato.riversdk.ConfigMapLoader;

import java.util.Map;

/**
 * 初始化 SDK配置参数
 */
public class SdkConfigInitializer {

    /**
     * 设置SDKConfig
     */
    public static synchronized void initSdkConfig(DataMap dataMap) {
        LogHelper.d("SDKParamsIniter", "initSDKConfig");
        // The application context is preferred; the current activity is used only when no
        // application is available.
        ContextWrapper context = RiverSDKApplicationProxy.getApplication();
        if (context == null) {
            context = RiverSDKApplicationProxy.getCurrentActivity();
        }
        Map<String, String> configMap = ConfigMapLoader.loadConstantMap("com.lanrato.riversdk.core.model.SDKConfigKey");
        for (String key : configMap.keySet()) {
            String resId = configMap.get(key);
            String value = readStringResource(context, resId);
            // readStringResource returns "" for a missing resource or any lookup error, so such
            // entries are skipped rather than stored as empty.
            if (!TextUtils.isEmpty(value)) {
                LogHelper.i("SDKConfig", key + "=" + value);
                // The stored key is the resource name, not the logged constant name. A constant
                // FOO mapped to resource foo_res is stored under foo_res.
                dataMap.putData(resId, value);
            }
        }
    }

    private static String readStringResource(Context context, String name) {
        String value = "";
        try {
            int resId = ResourceUtils.getStringId(context, name);
            value = context.getString(resId);
        } catch (Exception e) {
            //ignore
        }
        return value;
    }

}
