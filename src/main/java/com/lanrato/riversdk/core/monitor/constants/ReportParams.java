/*
 * Holds the string keys used for event parameters, such as the "eventName" entry that
 * AdjustForGameAnalytics reads from the session map, plus nested groups of stage names for the
 * purchase and login flows. Most keys are camelCase, but data_version, device_brand, hide_days,
 * show_times_in_a_day, sdk_btn_id, action_type and event_reason are snake_case, so copy values
 * exactly rather than deriving them from constant names. Every value is a compile-time constant
 * that is inlined into callers.
 */
package com.lanrato.riversdk.core.monitor.constants;

/**
 * Description: 用户上报相关参数
 */
public final class ReportParams {
    public static final String DATA_VERSION = "data_version";
    public static final String ROOT = "root";//接口名字
    public static final String CO_ORDER_ID = "coOrderId";
    public static final String SDK_ORDER_ID = "sdkOrderId";
    public static final String SEND_ID = "sendId";
    public static final String SDK_TRANS_ID = "sdkTransId";
    public static final String USER_TYPE = "userType";//玩家角色类型
    /**
     * ERRORCODE, OTHER_CODE and STATUSCODE are three distinct keys, so one report can carry all
     * three codes at once.
     */
    public static final String ERRORCODE = "errorCode";
    public static final String OTHER_CODE = "otherCode";
    public static final String STATUSCODE = "statusCode";
    public static final String RESULT = "result";//callback result
    public static final String ADBENABLED = "adbEnabled";//设备是否开启adb(上报adb开启的设备)
    public static final String EMULATOR = "emulator";
    public static final String GMSVERSION = "gmsVersion";
    public static final String SPARE = "spare";
    public static final String VIPLEVEL = "vipLevel";
    public static final String FLOW_ID = "flowId";
    /**
     * KEY's value is the bare word "key". Keep it apart from EVENT_KEY ("eventKey") further down.
     */
    public static final String KEY = "key";
    public static final String OPEATIONS = "operations";
    public static final String TYPE = "type";
    public static final String STATUS = "status";
    public static final String CHANNEL_SOURCE = "channelSource";
    public static final String AUTH_PLATFORM = "authPlatform";
    public static final String DEVICE_BRAND = "device_brand";//设备品牌; vivo,华为
    public static final String POINTS = "points";
    public static final String PRIVACY_DIALOG_TYPE = "privacyDialogType";
    /**
     * BUTTON, HOST and MSG here share their values with the EventName constants of the same names.
     */
    public static final String BUTTON = "button";

    /**
     * SDK CFG 中心
     */
    public static final String DEEPLINK_ID = "deepLinkId";

    /**
     * 系统自带
     */
    public static final String EVENT_ID = "eventId";
    public static final String EVENT_VALUE = "eventValue";
    public static final String FAILELDCOUNT = "faileldCount";

    /**
     * 上报KEY
     */
    public static final String CO_PURCHASE_STATE = "purchaseState";
    /**
     * CO_PURCHASE_STATE drops the prefix in its value ("purchaseState"), while CO_PURCHASE_TOKEN
     * keeps it ("coPurchaseToken").
     */
    public static final String CO_PURCHASE_TOKEN = "coPurchaseToken";
    public static final String PRODUCTID = "productId";

    //事件
    public static final String EVENT_NAME = "eventName";
    //事件阶段
    public static final String STAGE = "stage";

    public static final String STAGE_ID = "stageId";

    public static final String DIALOG_TAG = "dialogTag";

    public static final String POPUPIDS = "popupIds";

    // 上报参数
    public static final String EVENT_KEY = "eventKey";

    // DAU 活跃记录上报
    public static final String LOAD_TOTAL_TIME = "loadTotalTime";
    public static final String FIRST_LOAD = "firstLoad";

    //网络诊断/连通性测试
    public static final String TIMEOUT = "timeout";
    public static final String HIDE_DAYS = "hide_days";
    public static final String SHOW_TIMES_IN_A_DAY = "show_times_in_a_day";
    public static final String CREATE_WEB_TIME = "createWebTime";
    public static final String URL = "url";
    public static final String HOST = "host";
    public static final String MAIN = "main";

    /**
     * 游戏数据上报
     */
    public static final String GAMEVERSION = "gameVersion";
    public static final String JSON_PARAMS = "jsonParams";
    public static final String EVENT_CODE = "eventCode";
    public static final String IS_ASYNC = "isAsync";
    public static final String IS_ALLOW = "isAllow";
    /**
     * Same value as EventName.POPUP_SCORE_TCA_ACTION_ID. POPUP_TCA_ACTION_ID at the end is a
     * separate key, "popupTcaActionId".
     */
    public static final String TCA_ACTION_ID = "tcaActionId";
    public static final String ACTIVITY_ID = "activityId";
    public static final String CONTENT = "content";

    /**
     * 玩家补偿上报
     */
    public static final String NAME = "name";

    /**
     * 登录缓存参数
     */
    public static final String CACHE_TIME = "cacheTime";
    /**
     * The cache keys drop the CACHE_ prefix in their values. For example, CACHE_UID is just "uid"
     * and USE_CACHE_REASON is "reason".
     */
    public static final String CACHE_LOGIN_TYPE = "loginType";
    public static final String CACHE_LOGIN_TOKEN = "loginToken";
    public static final String CACHE_UID = "uid";
    public static final String CACHE_OFFLINE_LOGIN = "offlineLogin";
    public static final String USE_CACHE_REASON = "reason";

    /**
     * sdk 点击上报按钮ID
     */
    public static final String SDK_BTN_ID = "sdk_btn_id";
    /**
     * CAPTCHA_APP_ID is the lower-case "appid", not camelCase like its neighbours.
     */
    public static final String CAPTCHA_APP_ID = "appid";

    public static final String ACTION_TYPE = "action_type";

    public static final String DIAMONDS = "diamonds";

    public static final String EVENT_REASON = "event_reason";

    /**
     * 韩区隐私弹窗上报的参数名称
     */
    public static final String MSG = "msg";


    /**
     * Purchase stage
     */
    public final static class PurchaseStage {
        /**
         * The stages come in _START/_END pairs for nine steps, eighteen constants in all.
         * INIT_END's value "init_end" equals EventName.INIT_END.
         */
        public static final String INIT_START = "init_start";
        public static final String INIT_END = "init_end";
        public static final String QUERY_PRODUCT_START = "query_product_start";
        public static final String QUERY_PRODUCT_END = "query_product_end";
        public static final String RESUPPLY_START = "resupply_start";
        public static final String RESUPPLY_END = "resupply_end";
        public static final String INAPP_PURCHASE_START = "inapp_purchase_start";
        public static final String INAPP_PURCHASE_END = "inapp_purchase_end";
        public static final String GET_ORDERID_START = "get_orderid_start";
        public static final String GET_ORDERID_END = "get_orderid_end";
        public static final String DELIVER_START = "deliver_start";
        public static final String DELIVER_END = "deliver_end";
        public static final String ACKNOWLEDGE_START = "acknowledge_start";
        public static final String ACKNOWLEDGE_END = "acknowledge_end";
        public static final String CONSUME_START = "consume_start";
        public static final String CONSUME_END = "consume_end";
        public static final String QUERY_PURCHASE_START = "query_purchase_start";
        public static final String QUERY_PURCHASE_END = "query_purchase_end";
    }

    /**
     * login stage
     */
    public final static class LoginStage {
        /**
         * Login stages are single markers with no _END counterpart. SHOW_PRIVACY_DIALOG is
         * declared "final static" but is the same kind of constant as the rest.
         */
        public final static String SHOW_PRIVACY_DIALOG = "show_privacy_dialog";//隐私弹出UI
        public static final String LOGIN_START = "login_start";//登录开始
        public static final String LOGIN_VIEW = "login_view";//登录页面
        public static final String THIRD_AUTH = "third_auth";//三方授权
        public static final String REQUEST_LOGIN_API = "request_login_api";//请求登录接口
    }

    /**
     * popup message params
     */
    public static final String POPUP_EVENT = "popupEvent";
    /**
     * The popup keys carry the "popup" prefix in their values too, which keeps them apart from
     * EVENT_VALUE and TCA_ACTION_ID above.
     */
    public static final String POPUP_EVENT_VALUE = "popupEventValue";
    public static final String POPUP_TCA_ACTION_ID = "popupTcaActionId";
    public static final String POPUP_SHOWING_TIME = "popupShowingTime";
    public static final String POPUP_LOADING_TIME = "popupLoadingTime";
}
