/*
 * Decides whether and when a popup web page may be shown, using a server-supplied config held in
 * memory and frequency data kept in one SharedPreferences file. A config arrives through
 * setPopupConfig or loadConfigFromJson. The game then triggers a popup by event name in non-TCA
 * mode or by TCA action id in TCA mode. Each trigger must pass the config checks, the persisted
 * rules in isPopupBlocked, ad matching by time window and a 5 s in-memory debounce before it
 * stores its event data, reports a preload and calls the subclass's preloadPopup. Once the page is
 * up, onPopupShown updates the persisted count and time, reports the show and calls
 * openPopupWindow, while the close and filter methods reuse the event data of the last accepted
 * trigger.
 */
package com.lanrato.riversdk.popup;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lanrato.riversdk.callback.ResponseCallback;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.popup.PopupAdInfo;
import com.lanrato.riversdk.core.popup.PopupConfig;
import com.lanrato.riversdk.core.webveiew.SDKWebView;
import com.lanrato.riversdk.core.webveiew.model.WebviewOptions;
import com.lanrato.riversdk.hostdr.HostDRManager;
import com.lanrato.riversdk.request.NetRequestUtil;
import com.lanrato.riversdk.TimeUtils2;
import com.lanrato.riversdk.GsonProvider;
import com.lanrato.riversdk.SharedPrefsHelper;
import com.lanrato.riversdk.StringUtils;
import com.lanrato.riversdk.util.TimeUtils;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class PopupManager {
    public static final String LOG_TAG = "PopupManager";
    private static final String SP_STORAGE_NAME = "RIVERSDK_POPUP_SP_STORAGE";
    public static final String WEBVIEW_TAG = "TAG_POPUP_WBVIEW";

    /**
     * Main-thread handler that posts the auto-dismiss task in onPopupShown; trackVisit clears
     * everything queued on it, which cancels a pending dismiss.
     */
    private Handler handler;
    private PopupConfig popupConfig;
    /**
     * These three fields hold the last accepted trigger and are read afterwards by onPopupShown,
     * trackCloseWindow and getFilteredConfig; an event-name trigger leaves the value and the
     * action id null.
     */
    private String popupEvent;
    private String popupEventValue;
    private String popupTcaActionId;
    /**
     * Raw JSON of the current config, kept so that getFilteredConfig can rebuild it with a smaller
     * adList.
     */
    private String configJson;
    /**
     * Time of the last accepted trigger, held only in memory and lost on restart; it starts at 0,
     * so the first trigger passes the debounce.
     */
    private long lastShowTime;
    /**
     * Event names collected from the loaded ads; showPopupByEvent rejects any name not in this
     * set. Names are removed only by clearConfig, so loading another config adds to the names of
     * earlier loads.
     */
    private final Set<String> shownEventNames = new HashSet<>();
    public static final long MIN_SHOW_INTERVAL_MS = 5000L;

    public PopupManager() {
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * 初始化日展示次数：上次弹框不在今天时清零
     *
     * @param context 上下文
     */
    private void initShowCount(Context context) {
        // Resets the stored count when TimeUtils says the last popup time is not today, so a new
        // day starts from 0 before any popup is shown.
        if (!TimeUtils.isToday(this.getLastPopupTime(context))) {
            this.setShowCountInDay(context, 0);
        }
    }

    /**
     * 增加日展示次数
     */
    private void incrementShowCount(Context context) {
        // Reads the previous popup time, so in onPopupShown it has to run before setLastPopupTime
        // stamps the current time. A popup yesterday followed by one today then sets the count to
        // 1 instead of adding to yesterday's total.
        if (TimeUtils.isToday(this.getLastPopupTime(context))) {
            this.setShowCountInDay(context, this.getShowCountInDay(context) + 1);
        } else {
            this.setShowCountInDay(context, 1);
        }
    }

    /**
     * 获取当日已展示次数
     *
     * @param context 上下文
     */
    public int getShowCountInDay(Context context) {
        return SharedPrefsHelper.getInt(context, SP_STORAGE_NAME, "PREF_WINDOW_SHOW_NUM_IN_DAY", 0);
    }

    /**
     * 设置日展示次数
     *
     * @param context 上下文
     * @param count   当日展示次数
     */
    public void setShowCountInDay(Context context, int count) {
        SharedPrefsHelper.putInt(context, SP_STORAGE_NAME, "PREF_WINDOW_SHOW_NUM_IN_DAY", count);
    }

    /**
     * 获取上次弹框时间
     *
     * @param context 上下文
     */
    private long getLastPopupTime(Context context) {
        return SharedPrefsHelper.getLong(context, SP_STORAGE_NAME, "PREF_LAST_POPUP_TIME", 0L);
    }

    /**
     * 根据日最大展示次数、间隔时间、用户隐藏天数判断弹框是否被阻止
     *
     * @param context 上下文
     */
    private boolean isPopupBlocked(Context context) {
        // The stored time defaults to 0 when no popup has been recorded, which makes the elapsed
        // time the whole epoch span, so the interval and hide checks pass.
        long lastPopupTime = getLastPopupTime(context);
        long timeDifference = System.currentTimeMillis() - lastPopupTime;
        // Whole hours, rounded down: an elapsed 3 h 59 min gives 3, which is blocked under a
        // showInterval of 4.
        int hoursElapsed = (int) (timeDifference / (60 * 60 * 1000));

        // 检查当日最大展示次数
        if (TimeUtils.isToday(lastPopupTime) && getShowCountInDay(context) >= popupConfig.getMaxTimesInDay()) {
            LogHelper.w(LOG_TAG, "超过当天最大显示次数，不能显示！");
            return true;
        }

        // 检查两次触发显示的时机是否小于限制时机
        if (hoursElapsed < popupConfig.getShowInterval()) {
            LogHelper.w(LOG_TAG, "两次触发显示的时机小于限制时机，不能显示！");
            return true;
        }

        // 检查用户是否选择了在特定天数内隐藏
        int hideDays = getHideDays(context);
        // Hide days are measured from the last popup time, not from when the user chose to hide.
        // With hideDays 3 the block lasts 3 × 86,400,000 = 259,200,000 ms after that popup; 0
        // disables the check, and onPopupShown writes 0 after every show.
        if (hideDays > 0 && timeDifference < (hideDays * 86400000L)) {
            LogHelper.w(LOG_TAG, "用户选择了隐藏，近" + hideDays + "天内隐藏，不能显示！");
            return true;
        }
        return false;
    }

    /**
     * 设置上次弹框时间
     */
    private void setLastPopupTime(Context context, long lastPopupTime) {
        SharedPrefsHelper.putLong(context, SP_STORAGE_NAME, "PREF_LAST_POPUP_TIME", lastPopupTime);
    }

    /**
     * Written by hidePopupForDays and reset to 0 by onPopupShown; isPopupBlocked reads it.
     */
    public void setHideDays(Context context, int hideDays) {
        SharedPrefsHelper.putInt(context, SP_STORAGE_NAME, "PREF_HIDE_DAYS", hideDays);
    }

    public int getHideDays(Context context) {
        return SharedPrefsHelper.getInt(context, SP_STORAGE_NAME, "PREF_HIDE_DAYS", 0);
    }

    public void setPopupConfig(Activity activity, JSONObject sdkPopupData) {
        LogHelper.d(LOG_TAG, "setPopupConfig activity=" + activity + " data=" + sdkPopupData);
        // A null payload drops the current config, so every trigger is refused until a new config
        // is set.
        if (sdkPopupData == null) {
            clearConfig();
            return;
        }
        loadConfigFromJson(sdkPopupData);
        Context appContext = activity.getApplicationContext();
        this.initShowCount(appContext);
    }

    /**
     * 已过时：请求 sdkInit/enterServer 获取弹框配置，成功后以 add_server 事件尝试弹框
     */
    @Deprecated
    public void fetchPopupConfig(Activity activity) {

        Context context;
        context = activity.getApplicationContext();
        LogHelper.i(LOG_TAG, "getPopupConfig");
        String productId = SDKInformation.getInstance().getConfigDataMap().getStringData("PRODUCTID");
        String username = UserInformation.getInstance().getLoginAccount();
        String userId = UserInformation.getInstance().getUserId();
        String roleId = UserInformation.getInstance().getRoleId();
        String serverId = UserInformation.getInstance().getServerId();
        String level = UserInformation.getInstance().getRoleLevel();
        String roleName = UserInformation.getInstance().getRoleName();

        // Same keys and user fields as getUserInfoBundle.
        Bundle bundle = new Bundle();
        bundle.putString("gameId", productId);
        bundle.putString("loginAccount", username);
        bundle.putString("uid", userId);
        bundle.putString("roleId", roleId);
        bundle.putString("roleLevel", level);
        bundle.putString("serverId", serverId);
        bundle.putString("roleName", roleName);
        RequestEntity requestEntity = RequestEntity.obtain(bundle);
        String url = HostDRManager.getInstance().buildUrl(7, "sdkInit/enterServer");
        ResponseCallback<JSONObject> responseCallback = new ResponseCallback<JSONObject>() {
            @Override
            public void callbackError(String errorMsg) {
                LogHelper.e(LOG_TAG, "getPopupConfig error :" + errorMsg);
            }

            @Override
            public void callbackSuccess(JSONObject paramObject) {
                LogHelper.w(LOG_TAG, "getPopupConfig callbackSuccess result:" + (paramObject == null ? "null" : paramObject.toString()));
                if (paramObject != null) {
                    int result = paramObject.optInt("result");
                    // Any other result code, or a null body, leaves the current config untouched.
                    // On success the "add_server" trigger only gets through in non-TCA mode.
                    if (result == 1) {
                        String optString = paramObject.optString("data");
                        loadPopupConfig(optString);
                        PopupManager.this.initShowCount(context);
                        showPopupByEvent(activity, "add_server");
                    } else {
                        LogHelper.i(LOG_TAG, "getPopupConfig Success,But invalid!");
                    }

                }
            }
        };
        NetRequestUtil.getInstance().doPostRequestWithProgress(context,
                url, requestEntity, false, responseCallback);
    }

    /**
     * 返回只保留与当前eventName或popupTcaActionId匹配且在有效期内广告的配置JSON
     */
    public String getFilteredConfig() {
        // Rebuilds the stored config JSON with adList cut down to the ads that isAdMatched accepts
        // for the last trigger. That means the stored action id in TCA mode and the stored event
        // name otherwise, in both cases only within the ad's time window. Any exception while
        // parsing or matching, for example when there is no config or no adList, yields an empty
        // string.
        try {
            // 获取原始配置数据
            JSONObject originalJson = new JSONObject(configJson);
            JSONArray adList = originalJson.getJSONArray("adList");

            // 遍历 adList，筛选匹配的广告
            List<JSONObject> eventNameAdList = new ArrayList<>();
            for (int i = 0; i < adList.length(); i++) {
                JSONObject adObject = adList.getJSONObject(i);
                // Each entry is parsed into PopupAdInfo only to test the match; the original
                // JSONObject is what is kept, so fields that PopupAdInfo does not map pass through
                // unchanged.
                PopupAdInfo adInfo  = GsonProvider.getGson().fromJson(adObject.toString(), PopupAdInfo.class);

                if (isAdMatched(popupEvent, popupTcaActionId, adInfo)) {
                    eventNameAdList.add(adObject);
                }
            }

            // 用筛选后的 eventNameAdList 替换原始 adList
            originalJson.put("adList", new JSONArray(eventNameAdList));

            // 返回过滤后的JSON字符串
            LogHelper.d(LOG_TAG, "deliverPopupConfig=" + originalJson.toString());
            return originalJson.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public Bundle getUserInfoBundle() {
        String productId = SDKInformation.getInstance().getConfigDataMap().getStringData("PRODUCTID");
        String account = UserInformation.getInstance().getLoginAccount();
        String userId = UserInformation.getInstance().getUserId();
        String roleId = UserInformation.getInstance().getRoleId();
        String serverCode = UserInformation.getInstance().getServerId();
        String roleGradeCode = UserInformation.getInstance().getRoleLevel();
        String roleName = UserInformation.getInstance().getRoleName();
        Bundle bundle = new Bundle();
        bundle.putString("gameId", productId);
        bundle.putString("loginAccount", account);
        bundle.putString("uid", userId);
        bundle.putString("roleId", roleId);
        bundle.putString("roleLevel", roleGradeCode);
        bundle.putString("serverId", serverCode);
        bundle.putString("roleName", roleName);
        return bundle;
    }

    @Deprecated
    public void loadPopupConfig(String sdkPopupData) {
        if (TextUtils.isEmpty(sdkPopupData)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(sdkPopupData);
            // This payload wraps the config: the config is the string under "sdkPopup", and that
            // inner string is what configJson keeps.
            String popupConfigData = jsonObject.optString("sdkPopup");
            popupConfig = GsonProvider.getGson().fromJson(popupConfigData, PopupConfig.class);
            configJson = popupConfigData;

            // 将数据处理为 eventName 集合，方便后续查找和判断
            if (popupConfig != null && popupConfig.getAdInfoList() != null) {
                for (PopupAdInfo info : popupConfig.getAdInfoList()) {
                    shownEventNames.add(info.getEventName()); // 提取并缓存 eventName
                }
            }
        } catch (JsonSyntaxException | JSONException e) {
            // Either parse failure happens before the assignments above, so on error the previous
            // config stays in effect.
            e.printStackTrace();
        }
    }

    /**
     * 解析弹框配置并缓存其中的 eventName
     *
     * @param sdkPopupData 弹框配置JSONObject
     */
    public void loadConfigFromJson(JSONObject sdkPopupData) {
        // Takes the config object directly, unlike loadPopupConfig, which unwraps "sdkPopup";
        // setPopupConfig checks for null before calling it.
        try {
            // 将JSONObject转换为字符串
            String jsonString = sdkPopupData.toString();
            // 使用Gson解析字符串到PopupConfig对象
            popupConfig = GsonProvider.getGson().fromJson(jsonString, PopupConfig.class);
            configJson = jsonString;
            if (popupConfig != null && popupConfig.getAdInfoList() != null) {
                for (PopupAdInfo info : popupConfig.getAdInfoList()) {
                    shownEventNames.add(info.getEventName());
                }
            }
        } catch (JsonSyntaxException e) {
            // 处理可能的异常
            e.printStackTrace();
        }
    }

    /**
     * The only place where shownEventNames is emptied.
     */
    public void clearConfig() {
        popupConfig = null;
        configJson = null;
        shownEventNames.clear();
    }

    /**
     * Launches the intent built by the caller with the popup URL and display options. Nothing
     * happens when the intent is null or when the activity is not the one RiverSDKApplicationProxy
     * reports as current.
     */
    public void showWebviewPopup(Activity activity, Intent webviewIntent, String popupUrl, boolean isNotAllowClose) {
        // webviewIntent为空
        if (webviewIntent == null) {
            LogHelper.w(LOG_TAG, "webviewIntent is Null. cant show popup window!");
            return;
        }

        // 当前activity不是游戏的activity
        if (RiverSDKApplicationProxy.getCurrentActivity() != activity) {
            LogHelper.w(LOG_TAG, "current activity is not the game activity. cant show popup window!");
            return;
        }

        // 设置打开webview的params (透明化，无导航栏，退出方式，退出动画等)
        WebviewOptions options = new WebviewOptions();
        options.setTransparent(true);
        // Back finishes the page only when closing is allowed.
        options.setBackToFinish(!isNotAllowClose);
        options.setHideToolbar(true);
        options.setExitAnimId(ResourceUtils.getAnimId(activity, "r1_webview_hide_anim"));
        Bundle params = new Bundle();
        params.putParcelable("WEBVIEW_OPTIONS", options);
        params.putString("URL", popupUrl);
        webviewIntent.putExtras(params);
        webviewIntent.putExtra("URL_PRELOADED", true);
        webviewIntent.putExtra("WEBVIEW_TAG", WEBVIEW_TAG);
        activity.startActivity(webviewIntent);

        // Called right after startActivity so that the transition applies to this launch; the exit
        // animation is the same one set in the options.
        activity.overridePendingTransition(ResourceUtils.getAnimId(activity, "r1_webview_enter_anim"),
                ResourceUtils.getAnimId(activity, "r1_webview_hide_anim"));
    }

    /**
     * Implemented by subclasses; onPopupShown calls it with the activity that is current at show
     * time and the loaded config.
     */
    public abstract void openPopupWindow(Activity activity, PopupConfig config, boolean isNotAllowClose);

    /**
     * 非TCA模式下按事件名触发弹框
     */
    public void showPopupByEvent(Activity activity, String eventName) {
        // 配置为空、为TCA模式或eventName为空时直接返回
        if (popupConfig == null || popupConfig.isTcaMode() || eventName == null) {
            LogHelper.w(LOG_TAG, "popupWindowByEvent 返回的弹屏配置为空、不合法或者eventName为空！");
            return;
        }

        // The name must belong to some loaded ad, but a match still needs that ad's time window to
        // be open.
        if (!shownEventNames.contains(eventName)) {
            LogHelper.w(LOG_TAG, "popupWindowByEvent eventName:" + eventName + " 不在配置的列表内！");
            return;
        }

        List<PopupAdInfo> adInfoList = popupConfig.getAdInfoList();
        if (adInfoList == null || adInfoList.isEmpty() || TextUtils.isEmpty(popupConfig.getPopupLink())) {
            LogHelper.w(LOG_TAG, "popupWindowByEvent 没有AdInfo广告信息或者弹屏链接popupLink为空！");
            return;
        }

        // 受次数、间隔或隐藏策略限制时直接返回
        if (isPopupBlocked(activity)) {
            return;
        }

        // 筛选出有效的广告
        List<PopupAdInfo> matchingAds = findMatchingAds(eventName, "");

        // 如果没有匹配的广告，直接返回
        if (matchingAds.isEmpty()) {
            LogHelper.w(LOG_TAG, "popupWindowByEvent eventName：" + eventName + " 没有匹配到广告！");
            return;
        }

        // 防抖逻辑，如果和上次触发的时间间隔小于5s，取消弹框
        if (System.currentTimeMillis() - lastShowTime < MIN_SHOW_INTERVAL_MS) {
            return;
        }

        // popupEventValue and popupTcaActionId are cleared here, so tracking and later matching
        // use the event name only.
        popupEvent = eventName;
        popupEventValue = null;
        popupTcaActionId = null;
        // trackPreloadWindow reads popupEventValue and popupTcaActionId, so these fields have to
        // be set before it runs.
        trackPreloadWindow(eventName, matchingAds);
        preloadPopup(activity, popupConfig);
        lastShowTime = System.currentTimeMillis(); // 记录上次触发的时间
    }

    /**
     * TCA模式下按 tcaActionId 触发弹框，eventValue 会记录下来用于打点上报
     */
    public void showPopupByTcaActionId(Activity activity, String tcaActionId, String eventName, String eventValue) {
        // 配置为空、不是TCA模式或tcaActionId为空时直接返回
        if (popupConfig == null || !popupConfig.isTcaMode() || tcaActionId == null) {
            LogHelper.w(LOG_TAG, "tcaPopupWindowByActionId 返回的弹屏配置为空、不合法或者tcaActionId为空！");
            return;
        }

        List<PopupAdInfo> adInfoList = popupConfig.getAdInfoList();
        if (adInfoList == null || adInfoList.isEmpty() || TextUtils.isEmpty(popupConfig.getPopupLink())) {
            LogHelper.w(LOG_TAG, "tcaPopupWindowByActionId 没有AdInfo广告信息或者弹屏链接popupLink为空！");
            return;
        }

        // 如果被阻止了，直接返回
        if (isPopupBlocked(activity)) {
            return;
        }

        // 筛选出有效的广告
        List<PopupAdInfo> matchingAds = findMatchingAds(eventName, tcaActionId);

        // 如果没有匹配的广告，直接返回
        if (matchingAds.isEmpty()) {
            LogHelper.w(LOG_TAG, "tcaPopupWindowByActionId eventName：" + eventName + " 或 tcaActionId：" + tcaActionId + " 没有匹配到广告！");
            return;
        }

        // 防抖逻辑，如果和上次触发的时间间隔小于5s，取消弹框
        if (System.currentTimeMillis() - lastShowTime < MIN_SHOW_INTERVAL_MS) {
            return;
        }

        popupEvent = eventName;
        popupEventValue = eventValue;
        popupTcaActionId = tcaActionId;
        trackPreloadWindow(eventName, matchingAds);
        preloadPopup(activity, popupConfig);
        lastShowTime = System.currentTimeMillis(); // 记录上次触发的时间
    }

    /**
     * Reports the preload with the ids of the ads matched for this trigger; the value and action
     * id keys are added only when they are non-empty.
     */
    private void trackPreloadWindow(String eventName, List<PopupAdInfo> matchingAds) {
        Map<String, Object> customStatsMap = new HashMap<>();
        customStatsMap.put("popupEvent", eventName);
        if (StringUtils.isNotEmpty(popupEventValue)) {
            customStatsMap.put("popupEventValue", popupEventValue);
        }
        if (StringUtils.isNotEmpty(popupTcaActionId)) {
            customStatsMap.put("popupTcaActionId", popupTcaActionId);
        }
        customStatsMap.put("popupIds", getPopupIds(matchingAds));
        RiverDataMonitor.getInstance().trackEvent("custom_popup_window", "preload_window", customStatsMap);
    }

    public abstract void preloadPopup(Context context, PopupConfig popupConfig);

    /**
     * Joins the popup ids with "|": ids a, b and c give "a|b|c", and a null or empty list gives
     * "".
     */
    private String getPopupIds(List<PopupAdInfo> matchingAds) {
        StringBuilder popupIds = new StringBuilder();
        if (matchingAds != null && !matchingAds.isEmpty()) {
            popupIds.append(matchingAds.get(0).getPopupId());
            if (matchingAds.size() > 1) {
                for (int i = 1; i < matchingAds.size(); i++) {
                    popupIds.append("|").append(matchingAds.get(i).getPopupId());
                }
            }
        }
        return popupIds.toString();
    }

    /**
     * 弹框展示后：更新展示次数与时间、清除隐藏天数、打点并打开弹框，配置了自动关闭时延时关闭
     */
    public void onPopupShown(Context context, SDKWebView sdkWebView, boolean isNotAllowClose) {
        LogHelper.i(LOG_TAG, "onPopupWindowFinished");
        incrementShowCount(context);
        // Showing a popup ends any hide period the user chose earlier.
        setHideDays(context, 0);
        setLastPopupTime(context, System.currentTimeMillis());
        Map<String, Object> customStatsMap = new HashMap<>();
        customStatsMap.put("popupEvent", popupEvent);
        if (StringUtils.isNotEmpty(popupEventValue)) {
            customStatsMap.put("popupEventValue", popupEventValue);
        }
        if (StringUtils.isNotEmpty(popupTcaActionId)) {
            customStatsMap.put("popupTcaActionId", popupTcaActionId);
        }
        // Ids are matched again at show time, so an ad whose window closed after the trigger is
        // left out of the report.
        customStatsMap.put("popupIds", getPopupIds(findMatchingAds(popupEvent, popupTcaActionId)));
        RiverDataMonitor.getInstance().trackEvent("custom_popup_window", "show_window", customStatsMap);
        // Opens on whichever activity is current now.
        openPopupWindow(RiverSDKApplicationProxy.getCurrentActivity(), popupConfig, isNotAllowClose);
        // autoDismiss is in seconds: a value of 10 schedules the close after 10 * 1000 = 10,000
        // ms, and 0 or less keeps the page open. trackVisit clears the handler and with it this
        // task.
        if (popupConfig.getAutoDismiss() > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Expects the webview's context to be a MutableContextWrapper whose base is
                    // the popup activity; that activity is finished only if it is still alive.
                    ContextWrapper webViewContext = (MutableContextWrapper) sdkWebView.getContext();
                    if (TimeUtils2.isActivityAlive(webViewContext)) {
                        ((Activity) webViewContext.getBaseContext()).finish();
                    }
                }
            }, popupConfig.getAutoDismiss() * 1000);
        }
    }

    // 筛选符合时机的广告并返回
    private List<PopupAdInfo> findMatchingAds(String eventName, String tcaActionId) {
        // 如果 eventName 为空，直接返回一个空列表
        if (TextUtils.isEmpty(eventName)) {
            return new ArrayList<>();
        }

        List<PopupAdInfo> eventNameAdList = new ArrayList<>();
        for (PopupAdInfo adInfo : popupConfig.getAdInfoList()) {
            if (isAdMatched(eventName, tcaActionId, adInfo)) {
                eventNameAdList.add(adInfo);
            }
        }
        return eventNameAdList;
    }

    private boolean isAdMatched(String eventName, String tcaActionId, PopupAdInfo adInfo) {
        long currentTime = System.currentTimeMillis();
        // Both bounds are exclusive, and the start and end times are compared as stored against
        // System.currentTimeMillis().
        boolean isAdValid = currentTime > adInfo.getAdStartTime()
                && currentTime < adInfo.getAdEndTime();
        //存在TCA事件，走Tca判断逻辑
        if (StringUtils.isNotEmpty(tcaActionId)) {
            return tcaActionId.equals(adInfo.getTcaActionId()) && isAdValid;
        }
        return eventName.equals(adInfo.getEventName()) && isAdValid;
    }

    /**
     * Reports the close with the data of the last accepted trigger, leaving out empty keys and
     * matching ids again as onPopupShown does.
     */
    public void trackCloseWindow() {
        Map<String, Object> customStatsMap = new HashMap<>();
        if (StringUtils.isNotEmpty(popupEvent)) {
            customStatsMap.put("popupEvent", popupEvent);
        }
        if (StringUtils.isNotEmpty(popupEventValue)) {
            customStatsMap.put("popupEventValue", popupEventValue);
        }
        if (StringUtils.isNotEmpty(popupTcaActionId)) {
            customStatsMap.put("popupTcaActionId", popupTcaActionId);
        }
        customStatsMap.put("popupIds", getPopupIds(findMatchingAds(popupEvent, popupTcaActionId)));
        RiverDataMonitor.getInstance().trackEvent("custom_popup_window", "close_window", customStatsMap);
    }

    public void trackVisit(String trackParamJson) {
        // Parses the page's tracking JSON into a map and reports it as a visit, then drops every
        // pending handler task, which cancels the auto-dismiss. If parsing throws, nothing is
        // reported and the pending tasks stay.
        try {
            Map<String, Object> map = GsonProvider.getGson().fromJson(trackParamJson, Map.class);
            RiverDataMonitor.getInstance().trackEvent("custom_popup_window", "visit", map);
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hidePopupForDays(Context context, boolean isTrackHidePopup, int durationInDays, String popupIds, String popupEvent) {
        // 需要打点时上报隐藏事件
        if (isTrackHidePopup) {
            // 打点隐藏事件
            Map<String, Object> customStatsMap = new HashMap<>();
            customStatsMap.put("show_times_in_a_day", getShowCountInDay(context));
            customStatsMap.put("hide_days", durationInDays);
            customStatsMap.put("popupIds", popupIds);
            customStatsMap.put("popupEvent", popupEvent);
            RiverDataMonitor.getInstance().trackEvent("custom_popup_window", "within_days_hide", customStatsMap);
        }
        // Only the day count is stored. isPopupBlocked measures it from the last popup time, and
        // the next show resets it to 0. The popupIds and popupEvent arguments are used only in the
        // report and do not change the stored trigger fields.
        setHideDays(context, durationInDays);
    }
}
