package com.lanrato.riversdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.lanrato.riversdk.adplugin.ConversionCallbackManager;
import com.lanrato.riversdk.callback.ResponseCallback;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.model.DataMap;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.request.NetRequestManager;
import com.lanrato.riversdk.request.NetRequestMessage;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The apps installed on the device besides the system ones, as reported with the device
 * fingerprint; and the ad plugin's install report: once per install the signed install info
 * (setup) goes to the server (start), whose answer is the install's conversion data, handed to
 * ConversionCallbackManager.
 */
public class AppsInfo {
    private static final String TAG = "AppsInfo";
    private static final String SP_FILE = "riversdk_apps_info";
    private static final String KEY_REPORTED = "install_reported";
    private static volatile AppsInfo sInstance;

    private volatile Context appContext;
    private volatile String apps;
    private volatile Bundle installParams;

    public static AppsInfo getInstance() {
        if (sInstance == null) {
            synchronized (AppsInfo.class) {
                if (sInstance == null) {
                    sInstance = new AppsInfo();
                }
            }
        }
        return sInstance;
    }

    public void init(Activity activity) {
        if (activity != null) {
            appContext = activity.getApplicationContext();
        }
    }

    public void init(Application application) {
        if (application != null) {
            appContext = application;
        }
    }

    /** Reads the installed apps again. */
    public void refresh(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
        apps = readApps(appContext);
    }

    /** The signed install-info parameters and the address ("url") they go to. */
    public void setup(Context context, DataMap sdkConfigMap, Bundle params) {
        appContext = context.getApplicationContext();
        installParams = params;
    }

    /** Sends the install info once per install; the answer's data is the conversion data. */
    public void start(Context context) {
        final Context ctx = context.getApplicationContext();
        final Bundle params = installParams;
        final SharedPreferences prefs = ctx.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE);
        if (params == null || prefs.getBoolean(KEY_REPORTED, false)) {
            return;
        }
        Map<String, String> fields = new HashMap<>();
        for (String key : params.keySet()) {
            if (!"url".equals(key)) {
                fields.put(key, params.getString(key, ""));
            }
        }
        fields.put("afid", getAfid());
        NetRequestMessage<JSONObject> message = NetRequestMessage.obtain();
        message.setContext(ctx);
        message.setMaxRetryTimes(2);
        message.setRequestMethod(NetRequestMessage.RequestMethod.POST);
        message.setUrl(params.getString("url"));
        message.setRequestParams(RequestEntity.obtain(fields));
        message.setCallback(new ResponseCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                if (result == null || result.optInt("result") != 1) {
                    String msg = result == null ? "" : result.optString("msg");
                    LogHelper.w(TAG, "install info not taken: " + msg);
                    ConversionCallbackManager.getInstance().onConversionDataFail(0, msg);
                    return;
                }
                prefs.edit().putBoolean(KEY_REPORTED, true).apply();
                Map<String, String> conversion = new HashMap<>();
                JSONObject data = result.optJSONObject("data");
                if (data != null) {
                    for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        conversion.put(key, data.optString(key));
                    }
                }
                ConversionCallbackManager.getInstance().onConversionDataSuccess(conversion);
            }

            @Override
            public void callbackError(String error) {
                LogHelper.w(TAG, "install info not sent: " + error);
                ConversionCallbackManager.getInstance().onConversionDataFail(0, error);
            }
        });
        NetRequestManager.getInstance().enqueue(message);
    }

    /**
     * The AppsFlyer id of this install, from the AppsFlyer library looked up by name; "" when the
     * library is not in the app (as here) or there is no context.
     */
    public String getAfid() {
        Context context = RiverSDKApplicationProxy.getContext();
        if (context == null) {
            return "";
        }
        try {
            Class<?> lib = Class.forName("com.appsflyer.AppsFlyerLib");
            Object instance = lib.getMethod("getInstance").invoke(null);
            Object uid = lib.getMethod("getAppsFlyerUID", Context.class).invoke(instance, context);
            return uid == null ? "" : uid.toString();
        } catch (ReflectiveOperationException | LinkageError e) {
            return "";
        }
    }

    /** Package names of the user-installed apps, comma separated; "" without a context. */
    public String getApps() {
        String known = apps;
        return known != null ? known : readApps(RiverSDKApplicationProxy.getContext());
    }

    private static String readApps(Context context) {
        if (context == null) {
            return "";
        }
        StringBuilder apps = new StringBuilder();
        try {
            List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
            for (PackageInfo info : packages) {
                if (info.applicationInfo != null
                        && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    continue;
                }
                if (apps.length() > 0) {
                    apps.append(',');
                }
                apps.append(info.packageName);
            }
        } catch (RuntimeException e) {
            // The package service is unreachable: report what was read.
        }
        return apps.toString();
    }
}
