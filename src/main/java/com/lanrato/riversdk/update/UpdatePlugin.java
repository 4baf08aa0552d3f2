/*
 * Asks a server endpoint whether an app update exists and, if one is flagged, shows a dialog that
 * opens a download link. checkUpdate posts a signed request through requestVersionStatus, whose
 * callback passes on the data object when the result field is 1. handleUpdateResponse decodes its
 * token fields and, when the flag is 1 and the url is non-empty, hands off to
 * showWhenActivityReady. That method waits on a worker thread for a valid current activity, then
 * showUpdateDialog posts to the UI thread, where the dialog shows only for a valid activity in the
 * foreground. Dialog displays and update taps are tracked as events.
 */
package com.lanrato.riversdk.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.callback.ResponseCallback;
import com.lanrato.riversdk.callback.ResultCallback2;
import com.lanrato.riversdk.common.encrypt.Base64DecoderException;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.dialog.DialogHelper;
import com.lanrato.riversdk.request.NetRequestUtil;
import com.lanrato.riversdk.sign.SignUtils;
import com.lanrato.riversdk.SignUtils2;
import com.lanrato.riversdk.GooglePlayUtils;
import com.lanrato.riversdk.StringUtils;
import com.lanrato.riversdk.TaskExecutor;
import com.lanrato.riversdk.TimeUtils2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UpdatePlugin {
    public static final String TAG = "UpdatePlugin";

    /**
     * 处理更新逻辑
     */
    private static void handleUpdateResponse(final Context context, JSONObject result, String title, String message, String confirmText) {
        // A null result does nothing. Each token field goes through SignUtils.decode. A decode
        // failure, or any non-numeric flag or version string, is caught and printed, and
        // processing ends with no dialog.
        if (result != null) {
            try {
                //插件是否需要升级
                int needUpdate = Integer.parseInt(SignUtils.decode(result.optString("token_u")));
                // Only the exact value 1 triggers an update. Any other number returns silently.
                if (needUpdate == 1) {
                    //解密版本号
                    String serverVersion = SignUtils.decode(result.optString("token_v"));
                    //解密url
                    String url = SignUtils.decode(result.optString("token_d"));
                    //获取本地版本号
                    int currVersionCode = Integer.parseInt(GooglePlayUtils.getVersionCode(context));
                    //服务器版本号字符串转int
                    int updateVersionCode = Integer.parseInt(serverVersion);

                    // Both version strings were parsed above, so a non-numeric one has already
                    // aborted through the NumberFormatException catch before these logs run.
                    LogHelper.i(TAG, "getGameVersionUpdateStatus url=" + url);
                    LogHelper.i(TAG, "getGameVersionUpdateStatus currVersionCode=" + currVersionCode);
                    LogHelper.i(TAG, "getGameVersionUpdateStatus serverVersion=" + serverVersion);
                    LogHelper.i(TAG, "getGameVersionUpdateStatus updateVersionCode=" + updateVersionCode);
                    LogHelper.i(TAG, "getGameVersionUpdateStatus needUpdate=" + needUpdate);
                    //显示更新弹框
                    if (StringUtils.isNotEmpty(url)) {
                        // An empty url skips the dialog even when an update is flagged.
                        showWhenActivityReady(title, message, confirmText, url);
                    }
                }
            } catch (Base64DecoderException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the button name as the button parameter of the update_dialog event. It is called with
     * display when the dialog shows and with update when the user confirms.
     */
    static void reportUpdateAction(String button) {
        trackUpdateAction(button);
    }

    static void openUpdateUrl(Activity activity, String url) {
        startViewIntent(activity, url);
    }

    /**
     * Returns at once with an error log when interfaceUrl is empty. Otherwise the answer arrives
     * asynchronously through the callback: error and failure are only logged, and success goes to
     * handleUpdateResponse. The given context is kept there to read the local version code.
     */
    public static void checkUpdate(final Context applicationContext, String interfaceUrl, final String title, final String message, final String confirmText) {
        LogHelper.d(TAG, "update applicationContext=" + applicationContext + " url=" + interfaceUrl + " title="
                + title + " message=" + message + " confirmText=" + confirmText);
        if (StringUtils.isEmpty(interfaceUrl)) {
            LogHelper.e(TAG, "update url is empty!");
            return;
        }
        requestVersionStatus(applicationContext, interfaceUrl, new ResultCallback2<JSONObject>() {
            @Override
            public void onError(int code, String error) {
                LogHelper.e(TAG, "update onError code=" + code + " error=" + error);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                LogHelper.w(TAG, "update onFailure statusCode = " + statusCode + " errorMsg = " + errorMsg);
            }

            @Override
            public void onSuccess(int statusCode, JSONObject result) {
                handleUpdateResponse(applicationContext, result, title, message, confirmText);
            }
        });
    }

    /**
     * 请求版本
     */
    private static void requestVersionStatus(Context context, String url, final ResultCallback2<JSONObject> callback) {
        LogHelper.i(TAG, "getGameVersionUpdateStatus");
        String packageName = context.getPackageName();
        String deviceHash = SDKInformation.getInstance().getDeviceHash();
        String timeStamp = TimeUtils2.getTimeStamp();
        String deviceModel = SDKInformation.getInstance().getDeviceModel();
        String productId = SDKInformation.getInstance().getConfigDataMap().getStringData("PRODUCTID");
        // The signed string concatenates package name, device model, product id, time stamp,
        // device hash and the configured SECRETKEY in that order. Changing the order or any part
        // changes the sign value that is sent.
        String signStr = packageName + deviceModel + productId + timeStamp + deviceHash + SDKInformation.getInstance().getConfigDataMap().getStringData("SECRETKEY");
        String sign = SignUtils2.sign(signStr);
        Bundle params = new Bundle();
        params.putString("timeStamp", timeStamp);
        params.putString("gameId", productId);
        params.putString("packageName", packageName);
        params.putString("packageVersion", deviceHash);
        params.putString("sign", sign);
        RequestEntity requestEntity = RequestEntity.obtain(params);
        ResponseCallback<JSONObject> responseCallback = new ResponseCallback<JSONObject>() {
            @Override
            public void callbackError(String error) {
                LogHelper.e(TAG, "getGameVersionUpdateStatus callbackError:" + error);
                // Transport errors reach the caller's onError with the fixed code 10001.
                callback.onError(10001, error);
            }

            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.i(TAG, "getGameVersionUpdateStatus callbackSuccess result:" + StringUtils.jsonToString(result));
                // A null body calls no callback at all. A result field of 1 passes the data object
                // to onSuccess; optJSONObject gives null for that object if it is missing. Any
                // other value, including a missing field read as 0, goes to onFailure with msg.
                if (result != null) {
                    int retCode = result.optInt("result");
                    String msg = result.optString("msg");
                    if (retCode == 1) {
                        JSONObject resultData = result.optJSONObject("data");
                        callback.onSuccess(1, resultData);
                    } else {
                        callback.onFailure(0, msg);
                    }
                }
            }
        };
        NetRequestUtil.getInstance().post(context, url, requestEntity, responseCallback);
    }

    /**
     * 弹出更新弹框
     */
    private static void showUpdateDialog(final Activity activity, final String title, final String message, final String confirmText, final String url) {
        // Posts to the UI thread because the dialog must be created there. The validity and
        // foreground checks run at that moment, so the dialog is skipped if the activity finished
        // or moved to the background in the meantime.
        TaskExecutor.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (TimeUtils2.isActivityValid(activity) && RiverSDKApplicationProxy.currentActivityInForeground()) {
                    // Confirming opens the url and then records update. The display event is
                    // recorded right after show is called, whether or not the user taps.
                    DialogHelper.INSTANCE.show(activity, title, message, confirmText, () -> {
                                openUpdateUrl(activity, url);
                                reportUpdateAction("update");
                            }
                    );
                    reportUpdateAction("display");
                }
            }
        });

    }

    /**
     * Hands the url to the system as ACTION_VIEW, so whichever installed app handles it opens it.
     * A url that no app can handle makes startActivity throw ActivityNotFoundException.
     */
    private static void startViewIntent(Activity activity, String url) {
        Uri uri = Uri.parse(url);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(it);
    }

    private static void trackUpdateAction(String button) {
        Map<String, Object> params = new HashMap<>();
        params.put("button", button);
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui", "update_dialog", params);
    }

    /**
     * 异步线程判断是否显示更新弹框
     */
    private static void showWhenActivityReady(final String title, final String message, final String confirmText, final String url) {
        // Runs on a worker thread because it sleeps while polling.
        final Runnable showDaemon = new Runnable() {
            @Override
            public void run() {
                // Polls up to three more times, 500 ms apart. For example, an activity that
                // becomes valid at the second check costs one sleep. If none becomes valid within
                // about 1.5 s, the last activity is still passed on, and the same validity check
                // runs again on the UI thread.
                Activity currentActivity = RiverSDKApplicationProxy.getCurrentActivity();
                // wait up to three times for a usable activity
                for (int i = 3; !TimeUtils2.isActivityValid(currentActivity) && i > 0; i--) {
                    try {
                        Thread.sleep(500);
                        currentActivity = RiverSDKApplicationProxy.getCurrentActivity();
                    } catch (InterruptedException ex) {
                        // An interrupt skips the refresh on that pass but still uses up one of the
                        // three tries.
                        ex.printStackTrace();
                    }
                }
                showUpdateDialog(currentActivity, title, message, confirmText, url);
            }
        };
        TaskExecutor.getInstance().runOnWorkThread(showDaemon);
    }

}
