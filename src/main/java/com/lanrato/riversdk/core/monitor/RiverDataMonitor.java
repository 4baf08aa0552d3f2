/*
 * Collects the SDK's and the game's events and sends each one three ways: as a log line, as a
 * signed upload and to the provider's listener. Every track method builds a params map and ends in
 * trackEvent or trackGameEvent, which both pass to record. record stamps the event and either
 * queues it (before init, up to MAX_WAITING) or hands it to upload and the listener, and init
 * drains that queue once a provider is set. upload merges the provider's session fields, signs the
 * request and, on a network error, passes the signed entity to CacheManager; an accepted upload
 * makes CacheManager flush.
 */
package com.lanrato.riversdk.core.monitor;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.lanrato.riversdk.SignUtils2;
import com.lanrato.riversdk.StringUtils;
import com.lanrato.riversdk.cache.CacheManager;
import com.lanrato.riversdk.callback.ResponseCallback;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.model.DataMap;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.monitor.constants.EventName;
import com.lanrato.riversdk.monitor.GlobalMonitorProvider;
import com.lanrato.riversdk.request.NetRequestUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The SDK's event tracking. Each event is a type ("custom_sdk_func", ...), a name and its
 * values; it is written to the SDK log as one JSON line with the time it happened, uploaded to
 * the provider's address with the provider's session fields, and handed to the provider's
 * listener (the trigger engine). An upload the server cannot take is kept by CacheManager and
 * sent later with the other kept requests; events tracked before init wait for it.
 */
public class RiverDataMonitor {
    public static final String TAG = "RiverDataMonitor";
    /** CacheManager's kind for the events that could not be uploaded. */
    public static final String CACHE_KEY = "trackEvent";
    /**
     * Events tracked before init beyond this many are dropped rather than queued.
     */
    private static final int MAX_WAITING = 200;

    private static volatile RiverDataMonitor sInstance;

    private volatile Context context;
    private volatile GlobalMonitorProvider provider;
    /**
     * Guarded by its own monitor: record adds to it and init drains it under that lock.
     */
    private final List<RequestEntity> waiting = new ArrayList<>();
    /**
     * Copy-on-write, so trackUIShow can read the set while another thread adds names, without
     * locking.
     */
    private final Set<String> ignoreUIShowList = new CopyOnWriteArraySet<>();

    public static RiverDataMonitor getInstance() {
        if (sInstance == null) {
            synchronized (RiverDataMonitor.class) {
                if (sInstance == null) {
                    sInstance = new RiverDataMonitor();
                }
            }
        }
        return sInstance;
    }

    /**
     * Purchase fields go in first, then extra, so an extra key such as "roleId" replaces the
     * purchase value.
     */
    private static Map<String, Object> purchaseParams(com.lanrato.riversdk.core.purchase.model.PurchaseInfo purchaseInfo,
                                                      Map<String, ?> extra) {
        Map<String, Object> params = new java.util.HashMap<>();
        if (purchaseInfo != null) {
            params.put("productId", purchaseInfo.getProductId());
            params.put("cpOrderId", purchaseInfo.getCpOrderId());
            params.put("cpProductId", purchaseInfo.getCpProductId());
            params.put("serverId", purchaseInfo.getServerId());
            params.put("roleId", purchaseInfo.getRoleId());
            params.put("purchaseType", purchaseInfo.getPurchaseType());
            params.put("channelSource", purchaseInfo.getChannelSource());
        }
        if (extra != null) {
            params.putAll(extra);
        }
        return params;
    }

    /** The game asked for a purchase. */
    public void trackCallPurchase(com.lanrato.riversdk.core.purchase.model.PurchaseInfo purchaseInfo) {
        trackEvent("custom_sdk_func", "call_purchase", purchaseParams(purchaseInfo, null));
    }

    /** The purchase went to a way to pay (e.g. "google"). */
    public void trackConcretePurchase(com.lanrato.riversdk.core.purchase.model.PurchaseInfo purchaseInfo, String payWay) {
        Map<String, Object> extra = new java.util.HashMap<>();
        extra.put("payWay", payWay);
        trackEvent("custom_sdk_func", "concrete_purchase", purchaseParams(purchaseInfo, extra));
    }

    public void trackPurchaseSuccess(com.lanrato.riversdk.core.purchase.model.PurchaseInfo purchaseInfo) {
        trackEvent("custom_sdk_func", "purchase_success", purchaseParams(purchaseInfo, null));
    }

    /** A purchase event of its own name (e.g. an out-of-app purchase delivered). */
    public void trackPurchaseEvent(String eventName, com.lanrato.riversdk.core.purchase.model.PurchaseInfo purchaseInfo,
                                   Map<String, ?> extra) {
        trackEvent("custom_sdk_func", eventName, purchaseParams(purchaseInfo, extra));
    }

    /** A failed purchase in the store it was paid in. */
    public void trackPurchaseFailed(com.lanrato.riversdk.core.purchase.model.PurchaseInfo purchaseInfo,
                                    com.lanrato.riversdk.component.core.model.PlatformInfo.Platform platform, Map<String, ?> extra) {
        Map<String, Object> params = purchaseParams(purchaseInfo, extra);
        // Put after purchaseParams, so this store value replaces any "store" in extra; a null
        // platform gives "".
        params.put("store", platform == null ? "" : platform.publishPlatform());
        trackEvent("custom_sdk_func", "purchase_failed", params);
    }

    public void trackPurchaseFailed(com.lanrato.riversdk.core.purchase.model.PurchaseInfo purchaseInfo, Map<String, ?> extra) {
        // Unlike the overload above, this one is tracked under the type "sdk_purchase" and carries
        // no store.
        trackEvent("sdk_purchase", "purchase_failed", purchaseParams(purchaseInfo, extra));
    }

    /**
     * Starts uploading: the provider names the address, the session fields and the listener of
     * recorded events. Events tracked before this are sent now.
     */
    public void init(Context context, GlobalMonitorProvider provider) {
        this.context = context == null ? null : context.getApplicationContext();
        this.provider = provider;
        // With a null provider the call clears any earlier provider and returns, so later events
        // queue again until init is called with one.
        if (provider == null) {
            return;
        }
        provider.onInit(this.context);
        List<RequestEntity> early;
        // The queue is copied and cleared under the lock, and sent outside it, so uploads do not
        // hold up record on other threads.
        synchronized (waiting) {
            early = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (RequestEntity entity : early) {
            upload(entity);
            // Queued events reach the listener with the values record stored, so eventValue is the
            // same text a direct call would have passed.
            provider.onEventRecorded(entity.get("eventType"), entity.get("eventName"), entity.get("eventValue"));
        }
    }

    public void trackEvent(String eventType, String eventName) {
        trackEvent(eventType, eventName, new HashMap<String, Object>(0));
    }

    /** An SDK event; its value (what triggers match) is its params as JSON. */
    public void trackEvent(String eventType, String eventName, Map<String, ?> params) {
        // The JSON text of params becomes the event value, such as {"page":"LoginView"} for a
        // visit; null params give "{}".
        JSONObject json = params == null ? new JSONObject() : new JSONObject(params);
        record("sdk", eventType, eventName, json.toString(), json);
    }

    /** An event the game reports (Unity's track call): type, name and a text value. */
    public void trackGameEvent(String eventType, String eventName, String eventValue) {
        // Game events keep their own text as the value and carry "{}" as params.
        record("game", eventType, eventName, eventValue, new JSONObject());
    }

    private void record(String source, String eventType, String eventName, String eventValue, JSONObject params) {
        String type = eventType == null ? "" : eventType;
        String value = eventValue == null ? "" : eventValue;
        // An unnamed event is dropped before it is queued or sent.
        if (StringUtils.isEmpty(eventName)) {
            LogHelper.w(TAG, "track " + source + " event of type " + type + " without a name, dropped");
            return;
        }
        // Milliseconds at tracking time, so a queued event keeps the time it happened; upload adds
        // a separate timeStamp in seconds at send time.
        long time = System.currentTimeMillis();
        RequestEntity entity = new RequestEntity();
        entity.put("eventSource", source);
        entity.put("eventType", type);
        entity.put("eventName", eventName);
        entity.put("eventValue", value);
        // For SDK events this repeats eventValue as a field of its own; for game events it is
        // "{}".
        entity.put("params", params.toString());
        entity.put("eventTime", String.valueOf(time));
        LogHelper.i(TAG, "trackEvent " + new JSONObject(entity));
        // Read once into a local, so a concurrent init cannot change the provider between the
        // upload and the listener call.
        GlobalMonitorProvider current = provider;
        if (current == null) {
            synchronized (waiting) {
                // Checked again under the lock: an event racing init is either queued before init
                // drains the queue or sent at once, and so is not lost.
                current = provider;
                if (current == null) {
                    // Past MAX_WAITING the event is dropped, yet record still returns here.
                    if (waiting.size() < MAX_WAITING) {
                        waiting.add(entity);
                    }
                    return;
                }
            }
        }
        upload(entity);
        current.onEventRecorded(type, eventName, value);
    }

    /** Signed like the other collect uploads: gameId, androidId, timeStamp and the secret key. */
    private void upload(final RequestEntity event) {
        GlobalMonitorProvider current = provider;
        final RequestEntity entity = new RequestEntity();
        // Session fields go in first, then the event, so an event key with the same name as a
        // session field wins.
        entity.putAll(current.getSessionParams());
        entity.putAll(event);
        DataMap config = SDKInformation.getInstance().getConfigDataMap();
        // Seconds since the epoch at send time, while eventTime stays in milliseconds.
        String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        String gameId = nz(entity.get("gameId"));
        String androidId = nz(entity.get("androidId"));
        entity.put("timeStamp", timeStamp);
        // Example: gameId "12", androidId "ab" and timeStamp "1000" sign "12ab1000" followed by
        // the config SECRETKEY; a missing gameId or androidId adds nothing.
        entity.put("sign", SignUtils2.sign(gameId + androidId + timeStamp + config.getStringData("SECRETKEY", "")));
        NetRequestUtil.getInstance().doPostRequest(context, current.getUploadUrl(), entity, new ResponseCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                // Only result 1 counts as taken. Any other answer is logged and not kept, so it is
                // not sent again.
                if (result != null && result.optInt("result") == 1) {
                    // The server is reachable again: send what earlier runs could not.
                    CacheManager.getInstance().flush();
                } else {
                    LogHelper.w(TAG, "upload " + event.get("eventName") + " refused: " + (result == null ? null : result.optString("msg")));
                }
            }

            @Override
            public void callbackError(String error) {
                LogHelper.w(TAG, "upload " + event.get("eventName") + " failed, kept: " + error);
                // The entity kept is the full signed request with its session fields, under
                // CACHE_KEY.
                CacheManager.getInstance().cacheRequest(CACHE_KEY, entity);
            }
        });
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    public void trackSDKInit(String sdkVersion) {
        Map<String, Object> params = new HashMap<>();
        params.put(EventName.SDK_VERSION, sdkVersion == null ? "" : sdkVersion);
        trackEvent("custom_sdk_func", EventName.SDK_INIT, params);
    }

    /** Screens (by class name) whose showing is not tracked. */
    public void addIgnoreUIShowList(Set<String> classNames) {
        if (classNames != null) {
            ignoreUIShowList.addAll(classNames);
        }
    }

    /** A screen (dialog, view, activity) was shown. */
    public void trackUIShow(Object ui) {
        // The ignore list holds full class names, while the event records only the simple name.
        if (ui == null || ignoreUIShowList.contains(ui.getClass().getName())) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("page", ui.getClass().getSimpleName());
        trackEvent("custom_sdk_ui", EventName.VISIT, params);
    }

    /** A click on a view of a screen; the view is named by its id's resource name. */
    public void trackViewClick(Object page, View view) {
        if (view == null) {
            return;
        }
        String button;
        try {
            // The entry name of the view's id is used when it has one; a view without an id falls
            // back to the simple name of its class.
            button = view.getId() == View.NO_ID ? view.getClass().getSimpleName()
                    : view.getResources().getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException e) {
            // An id with no resource entry, such as one generated at run time, is tracked as its
            // number.
            button = String.valueOf(view.getId());
        }
        Map<String, Object> params = new HashMap<>();
        params.put("page", page == null ? "" : page.getClass().getSimpleName());
        params.put(EventName.BUTTON, button);
        trackEvent("custom_sdk_ui", "click", params);
    }

    /** The failure the purchase callback reports (it calls this by name). */
    public void trackPurchaseFailed(com.lanrato.riversdk.core.purchase.model.PurchaseInfo purchaseInfo,
                                    com.lanrato.riversdk.component.core.model.PlatformInfo.Platform platform, int errorCode, String msg) {
        Map<String, Object> extra = new HashMap<>();
        extra.put("errorCode", String.valueOf(errorCode));
        extra.put("msg", msg == null ? "" : msg);
        // Goes through the platform overload, so the event carries "store" as well as errorCode
        // and msg.
        trackPurchaseFailed(purchaseInfo, platform, extra);
    }

    private void trackLoginStep(String eventName, String loginType) {
        Map<String, Object> params = new HashMap<>();
        // The four login and bind steps below share this one "loginType" field; only the event
        // name differs.
        params.put("loginType", loginType == null ? "" : loginType);
        trackEvent("custom_sdk_func", eventName, params);
    }

    public void trackCallLogin(String loginType) {
        trackLoginStep(EventName.CALL_LOGIN, loginType);
    }

    public void trackLoginCallback(String loginType) {
        trackLoginStep(EventName.LOGIN_CALLBACK, loginType);
    }

    public void trackCallBind(String loginType) {
        trackLoginStep(EventName.CALL_BIND, loginType);
    }

    public void trackBindCallback(String loginType) {
        trackLoginStep(EventName.BIND_CALLBACK, loginType);
    }

    /** A share started ("0") or done ("1") to a social app. */
    public void trackShare(Object socialType, String state) {
        Map<String, Object> params = new HashMap<>();
        // Tracked by toString, so an enum social type appears by its name.
        params.put("type", socialType == null ? "" : socialType.toString());
        params.put("status", state == null ? "" : state);
        trackEvent("custom_sdk_func", EventName.SHARE, params);
    }

    public void trackUserCenter(String action) {
        Map<String, Object> params = new HashMap<>();
        params.put("action", action == null ? "" : action);
        trackEvent("custom_sdk_ui", EventName.USER_CENTER, params);
    }

    public void trackWebLoadTime(Map<String, ?> params) {
        trackEvent("custom_sdk_func", EventName.WEB_LOAD_TIME, params);
    }

    public void trackNewUserCenterLoadTime(Map<String, ?> params) {
        trackEvent("custom_sdk_func", EventName.NEW_USER_CENTER_LOAD_TIME, params);
    }

    /** A create-character report the server did not take. */
    public void trackCreateCharacterFailed(com.lanrato.riversdk.data.RoleData roleData, int code, String msg) {
        Map<String, Object> params = new java.util.HashMap<>();
        params.put("serverId", roleData == null ? "" : roleData.getServerId());
        params.put("roleId", roleData == null ? "" : roleData.getRoleId());
        params.put("code", code);
        params.put("msg", msg == null ? "" : msg);
        trackEvent("custom_sdk_func", "create_character_failed", params);
    }

    /** An answer that did not decrypt; the key itself is not tracked, only whether there was one. */
    public void trackNetDecryptFailed(String algorithm, String url, String body, String key, String msg) {
        Map<String, Object> params = new java.util.HashMap<>();
        params.put("algorithm", algorithm);
        params.put("url", url);
        // Only the body's length and whether a key existed are tracked, never the body or the key.
        params.put("bodyLength", body == null ? 0 : body.length());
        params.put("hasKey", key != null && !key.isEmpty());
        params.put("msg", msg == null ? "" : msg);
        trackEvent("custom_sdk_func", "net_decrypt_failed", params);
    }

    /** A login that failed, with the type, code and message. */
    public void trackLoginFailed(com.lanrato.riversdk.core.login.model.UserType loginType, int code, String msg) {
        // "login" is the stage used when the caller gives none.
        trackLoginFailed(loginType, "login", code, msg, null);
    }

    /** A login that failed at a stage ("third_auth", "request_login_api"). */
    public void trackLoginFailed(com.lanrato.riversdk.core.login.model.UserType loginType, String stage, int code, String msg) {
        trackLoginFailed(loginType, stage, code, msg, null);
    }

    public void trackLoginFailed(com.lanrato.riversdk.core.login.model.UserType loginType, String stage, int code, String msg,
                                 Map<String, ?> extra) {
        Map<String, Object> params = new java.util.HashMap<>();
        if (extra != null) {
            // extra goes in first, so the fixed keys below replace any of the same name.
            params.putAll(extra);
        }
        // UserType does not override toString, so this is the enum name such as "GOOGLE_TYPE", not
        // getName().
        params.put("loginType", loginType == null ? "" : loginType.toString());
        params.put("stage", stage);
        params.put("code", code);
        params.put("msg", msg == null ? "" : msg);
        trackEvent("custom_sdk_func", "login_failed", params);
    }

    public void trackRegisterFailed(int code, String msg) {
        trackRegisterFailed(code, msg, null);
    }

    public void trackRegisterFailed(int code, String msg, Map<String, ?> extra) {
        Map<String, Object> params = new java.util.HashMap<>();
        if (extra != null) {
            params.putAll(extra);
        }
        params.put("code", code);
        params.put("msg", msg == null ? "" : msg);
        trackEvent("custom_sdk_func", "register_failed", params);
    }

    /** A first login of a new user (the server's FIRST_PLAY). */
    public void trackSDKRegister(com.lanrato.riversdk.core.login.model.UserType loginType) {
        Map<String, Object> params = new java.util.HashMap<>();
        // As in trackLoginFailed, the enum name is tracked, not the display name.
        params.put("loginType", loginType == null ? "" : loginType.toString());
        trackEvent("custom_sdk_func", "sdk_register", params);
    }

    public void trackCaptchaVerifyFailed(String appId, String errorCode, String errorMessage) {
        Map<String, Object> params = new java.util.HashMap<>();
        params.put("appId", appId == null ? "" : appId);
        // Null fields become "", so every captcha event carries all its keys.
        params.put("errorCode", errorCode == null ? "" : errorCode);
        params.put("errorMessage", errorMessage == null ? "" : errorMessage);
        trackEvent("custom_sdk_func", "captcha_verify_failed", params);
    }

    public void trackCaptchaVerifyCancel(String appId) {
        Map<String, Object> params = new java.util.HashMap<>();
        params.put("appId", appId == null ? "" : appId);
        trackEvent("custom_sdk_func", "captcha_verify_cancel", params);
    }
}
