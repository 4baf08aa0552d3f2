/*
 * Fetches a pop-up configuration from the server for the current game and player. It then either
 * shows a native dialog after a delay and reports that it was shown, or hands a web page to the
 * registered DialogActionHandler. fetchDialogConfig builds the request, and its success callback
 * passes the "data" string to handleDialogConfig, which parses it and picks the branch. One shared
 * instance holds the handler, so setActionHandler should run before loadDialogConfig for the web
 * page branch to do anything. A separate integer rule is kept in SharedPreferences and is read by
 * isDialogRule and isWebviewRule.
 */
package com.lanrato.riversdk.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.customdialog.model.CustomConfig;
import com.lanrato.riversdk.core.customdialog.model.WebviewParams;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.webveiew.model.WebviewOptions;
import com.lanrato.riversdk.callback.ResponseCallback;
import com.lanrato.riversdk.hostdr.HostDRManager;
import com.lanrato.riversdk.request.NetRequestUtil;
import com.lanrato.riversdk.dialog.DialogHelper;
import com.lanrato.riversdk.GsonProvider;
import com.lanrato.riversdk.SharedPrefsHelper;
import com.lanrato.riversdk.TaskExecutor;
import com.google.gson.JsonSyntaxException;

import org.json.JSONObject;

public class CustomDialogManager {
    public static final String LOG_TAG = "CustomDialogManager";

    /**
     * Preferences file that holds the rule value written by saveRule and read by getRule.
     */
    private static final String SP_STORAGE_NAME = "RIVERSDK_CUSTOM_DIALOG_SP_STORAGE";

    public static final String PROMPT_USER_DIALOG = "prompt_user_dialog";
    /**
     * Values compared against getRule; any other stored number matches neither isDialogRule nor
     * isWebviewRule.
     */
    public static final int RULE_DIALOG = 1;
    public static final int RULE_WEBVIEW = 2;

    /**
     * Read when the web page branch runs and again when a delayed dialog task runs, so a handler
     * set during the delay still reaches the dialog.
     */
    private DialogActionHandler actionHandler;

    public DialogActionHandler getActionHandler() {
        return actionHandler;
    }

    /**
     * Public entry point; it only delegates to fetchDialogConfig, which does the request and the
     * handling.
     */
    public void loadDialogConfig(final Activity activity) {
        fetchDialogConfig(activity);
    }

    /**
     * Posts the same game and role fields as fetchDialogConfig to the sdkDialog/showCallback path.
     * It is called from the delayed task in handleDialogConfig right after the dialog is
     * displayed, and both outcomes are only logged.
     */
    public static void reportDialogShown(Activity activity) {
        Context context = activity.getApplicationContext();
        LogHelper.i(LOG_TAG, "reportShowDialog");
        String gameId = SDKInformation.getInstance().getConfigDataMap().getStringData("PRODUCTID");
        String loginAccount = UserInformation.getInstance().getLoginAccount();
        Bundle extraParams = new Bundle();
        extraParams.putString("gameId", gameId);
        extraParams.putString("loginAccount", loginAccount);
        //玩家信息
        String roleId = UserInformation.getInstance().getRoleId();
        String serverId = UserInformation.getInstance().getServerId();
        String roleLevel= UserInformation.getInstance().getRoleLevel();
        String roleName = UserInformation.getInstance().getRoleName();
        extraParams.putString("roleId", roleId);
        extraParams.putString("roleLevel", roleLevel);
        extraParams.putString("serverId", serverId);
        extraParams.putString("roleName", roleName);
        RequestEntity requestEntity = RequestEntity.obtain(extraParams);
        String url = HostDRManager.getInstance().buildUrl(7, "sdkDialog/showCallback");
        ResponseCallback<JSONObject> callback = new ResponseCallback<JSONObject>() {
            @Override
            public void callbackError(String errorMessage) {
                LogHelper.e(LOG_TAG, "reportShowDialog error :" + errorMessage);
            }

            @Override
            public void callbackSuccess(JSONObject paramObject) {
                LogHelper.w(LOG_TAG, "reportShowDialog callbackSuccess result:" + (paramObject == null ? "null" : paramObject.toString()));
                if (paramObject != null) {
                    int result = paramObject.optInt("result");


                }
            }
        };
        NetRequestUtil.getInstance().doPostRequestWithProgress(context, url, requestEntity, false, callback);
    }

    /**
     * True only when the stored rule equals RULE_DIALOG, that is 1.
     */
    public static boolean isDialogRule(Context context) {
        return RULE_DIALOG == getRule(context);
    }

    public static CustomDialogManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void setActionHandler(DialogActionHandler actionHandler) {
        this.actionHandler = actionHandler;
    }

    /**
     * 获取弹窗配置
     */
    private void fetchDialogConfig(final Activity activity) {
        Context context = activity.getApplicationContext();
        LogHelper.i(LOG_TAG, "getDialogConfig");
        String gameId = SDKInformation.getInstance().getConfigDataMap().getStringData("PRODUCTID");
        String loginAccount = UserInformation.getInstance().getLoginAccount();
        Bundle extraParams = new Bundle();
        extraParams.putString("gameId", gameId);
        extraParams.putString("loginAccount", loginAccount);
        //玩家信息
        String roleId = UserInformation.getInstance().getRoleId();
        String serverId = UserInformation.getInstance().getServerId();
        String roleLevel= UserInformation.getInstance().getRoleLevel();
        String roleName = UserInformation.getInstance().getRoleName();
        extraParams.putString("roleId", roleId);
        extraParams.putString("roleLevel", roleLevel);
        extraParams.putString("serverId", serverId);
        extraParams.putString("roleName", roleName);
        RequestEntity requestEntity = RequestEntity.obtain(extraParams);
        // Same host selector as the report request, but with the getInfo path.
        String url = HostDRManager.getInstance().buildUrl(7, "sdkDialog/getInfo");
        ResponseCallback<JSONObject> callback = new ResponseCallback<JSONObject>() {
            @Override
            public void callbackError(String errorMessage) {
                LogHelper.e(LOG_TAG, "getDialogConfig error :" + errorMessage);
            }

            @Override
            public void callbackSuccess(JSONObject paramObject) {
                LogHelper.w(LOG_TAG, "getDialogConfig callbackSuccess result:" + (paramObject == null ? "null" : paramObject.toString()));
                if (paramObject != null) {
                    int result = paramObject.optInt("result");
                    // Only a result of 1 leads on; any other value, or a missing field for which
                    // optInt gives 0, drops the config after the log line above.
                    if (result == 1) {
                        // optString returns an empty string when "data" is missing, and that
                        // string is still passed on for parsing.
                        String dialogConfig = paramObject.optString("data");
                        handleDialogConfig(activity, dialogConfig);
                    }
                }
            }
        };
        NetRequestUtil.getInstance().doPostRequestWithProgress(context, url, requestEntity, false, callback);
    }

    /**
     * 是否开启WebView的功能(规则值为2)
     */
    public static boolean isWebviewRule(Context context) {
        return RULE_WEBVIEW == getRule(context);
    }

    private void handleDialogConfig(final Activity activity, String configDataJson) {
        try {
            // A malformed payload throws JsonSyntaxException, which is caught at the end, so a bad
            // config only prints a stack trace and shows nothing.
            CustomConfig customConfig = GsonProvider.getInstance().fromJson(configDataJson, CustomConfig.class);
            if (customConfig == null) {
                return;
            }

            // A config that carries dialog parameters always takes the dialog branch, even if it
            // also carries web page parameters.
            if (customConfig.getDialogParams() != null) {
                // 弹窗
                TaskExecutor.getInstance().postDelayed(new Runnable() {
                    
                    @Override
                    public void run() {
                        // Runs on TaskExecutor once the delay from getShowDelay() has passed; the
                        // actionHandler field is read at this point, not when the task was posted.
                        DialogHelper.ErrorTipDialogShower.show(activity, customConfig.getDialogParams(), actionHandler);

                        // The show report is sent only on this delayed dialog path, never for the
                        // web page branch.
                        reportDialogShown(activity);
                    }
                }, customConfig.getShowDelay());
             } else {
                // webview
                WebviewParams webviewParams = customConfig.getWebviewParams();
                // Without web page parameters, or without a handler to open them, there is nothing
                // to do, so both cases return silently.
                if (webviewParams == null) {
                    return;
                }
                if (actionHandler == null) {
                    return;
                }

                 WebviewOptions options = new WebviewOptions();
                 // Each flag is true only for the string "1"; any other value, including null,
                 // gives false because the literal is the receiver of equals.
                 options.setTransparent("1".equals(webviewParams.getTransparent()));
                 options.setBackToFinish("1".equals(webviewParams.getBackToFinish()));
                 options.setHideToolbar("1".equals(webviewParams.getHideToolbar()));
    
                 boolean needLogin = "1".equals(webviewParams.getNeedLogin());
                 boolean appendParams = "1".equals(webviewParams.getAppendParams());
    
                 Bundle optionsBundle = new Bundle();
                 // The options travel to the handler as a Parcelable under the WEBVIEW_OPTIONS
                 // key, alongside the URL and the login and parameter flags.
                 optionsBundle.putParcelable("WEBVIEW_OPTIONS", options);
    
                 actionHandler.openWebview(activity, webviewParams.getUrl(), needLogin, appendParams, optionsBundle);
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存弹窗规则值
     */
    public static void saveRule(Context context, int rule) {
        // Stored under a fixed key in the dedicated preferences file; a later call overwrites the
        // earlier rule.
        SharedPrefsHelper.putInt(context, SP_STORAGE_NAME, "PREF_CUSTOM_DIALOG_RULE", rule);
    }

    /**
     * 获取弹窗规则值
     */
    public static int getRule(Context context) {
        // Returns 0 when nothing has been saved, which matches neither RULE_DIALOG nor
        // RULE_WEBVIEW, so both rule checks are false.
        return SharedPrefsHelper.getInt(context, SP_STORAGE_NAME, "PREF_CUSTOM_DIALOG_RULE", 0);
    }

    /**
     * 基于java类加载和初始化过程到使用JVM来保证线程安全，单例对象能在被外部线程访问到的时候，保证已经创建好，所以不需要双重检验来保证线程安全性
     */
    private static class InstanceHolder {
        /**
         * Created when InstanceHolder is first touched, which happens on the first getInstance
         * call.
         */
        private static CustomDialogManager INSTANCE = new CustomDialogManager();
    }
}
