/*
 * Holds the string names of reported events, grouped by feature under the grouping comments. Each
 * one is a compile-time String constant, so its value is inlined into callers: changing a value
 * changes what newly built code reports, while code compiled earlier keeps the old string until it
 * is rebuilt. Several values do not follow their constant names, for example HOST_UPGRADE is
 * "reserveDomain". Look events up by value, not by name.
 */
package com.lanrato.riversdk.core.monitor.constants;

public class EventName {

    //SDK
    public static final String SDK_INIT = "sdk_init";
    /**
     * Shares the value "init_end" with ReportParams.PurchaseStage.INIT_END, so comparing strings
     * alone cannot tell the SDK init-end event from the purchase init stage.
     */
    public static final String INIT_END = "init_end";
    public static final String VISIT = "visit";
    public static final String SDK_REGISTER = "sdk_register";
    public static final String SDK_VERSION = "sdk_version";
    public static final String DEVICE_INFO = "device_info";

    //前后台切换
    public static final String APP_BACKGROUND = "app_background";
    public static final String APP_FOREGROUND = "app_foreground";

    //网络相关
    public static final String CHECK_NETWORK = "check_network";
    public static final String NETWORK = "network";
    public static final String CHECK_VERSION = "check_version";
    public static final String NET_ENCRYPT_FAILED = "net_encrypt_failed";
    public static final String NET_DECRYPT_FAILED = "net_decrypt_failed";
    //网址上报
    public static final String WEBVIEW = "webview";
    /**
     * Failure and cancellation of the captcha are separate names, and CAPTCHA_HTML_FAILED below is
     * a third. This keeps cancellations apart from failures in reports.
     */
    public static final String CAPTCHA_VERIFY_FAILED = "captcha_verify_failed";
    public static final String CAPTCHA_VERIFY_CANCEL = "captcha_verify_cancel";
    public static final String WEBVIEW_RETRY = "webview_retry";
    public static final String WEB_LOAD_TIME = "web_load_time";
    public static final String CAPTCHA_HTML_FAILED = "captcha_html_failed";
    //custom net
    public static final String CUSTOM_NET_DNS = "custom_net_dns";
    public static final String CUSTOM_NET_ERROR = "custom_net_error";
    //复用域名
    public static final String HOST_UPGRADE = "reserveDomain";
    //时延测试
    public static final String NET_LATENCY_UPLOAD_FAILED = "net_latency_upload_failed";
    /**
     * All four latency names share the "net_latency_" prefix in their values, so one prefix filter
     * collects all of them.
     */
    public static final String NET_LATENCY_UPLOAD = "net_latency_upload";
    public static final String NET_LATENCY_START = "net_latency_start";
    public static final String NET_LATENCY_STOP = "net_latency_stop";

    //大人模式相关
    public static final String UNDER_REQUIRED_AGE = "under_required_age";//上报未达到最低年龄限制
    public static final String NEED_PARENT_AGREEMENT_AGE = "need_parent_agreement_age";//上报未达到家长同意年龄限制
    public static final String ADULT_AGE = "adult_age";//上报达到成人年龄限制
    public static final String WITHOUT_PARENT_AGREEMENT = "without_parent_agreement";//上报无需家长同意协议直接玩游戏的玩家
    public static final String WITH_PARENT_AGREEMENT = "with_parent_agreement";//上报已经家长同意协议玩的玩家
    public static final String PRE_REGISTER = "pre_register";//上报预约注册
    /**
     * Success events in this group use the "_succ" suffix, while LOGIN_SUCCESS and
     * PURCHASE_SUCCESS below spell out "_success". Match the exact value when filtering.
     */
    public static final String PRE_REGISTER_SUCCESS = "pre_register_succ";//上报玩家预约注册成功
    public static final String GIFT_CARD_PURCHASE = "gift_card_purchase";//上报玩家购买gift_card
    public static final String GIFT_CARD_PURCHASE_SUCCESS = "gift_card_purchase_succ";//上报gift_card购买成功
    public static final String PLAY_POINTS_PURCHASE = "play_points_purchase";//上报play_points_purchase
    public static final String PLAY_POINTS_PURCHASE_SUCCESS = "play_points_purchase_succ";//上报store购买播放积分成功
    public static final String SHOW_WINDOW = "show_window";//引导玩家展示窗口

    //登录
    public static final String LOGIN = "login";
    /**
     * CALL_LOGIN, LOGIN_CACHE, LOGIN_SUCCESS and LOGIN_FAILED each have their own value, distinct
     * from LOGIN, so each step or outcome is reported under its own name.
     */
    public static final String CALL_LOGIN = "call_login";
    public static final String LOGIN_CACHE = "login_cache";
    public static final String LOGINVIEW_OUTDSIDE_CLICK = "loginview_outside_click";
    public static final String LOGIN_SUCCESS = "login_success";
    public static final String LOGIN_FAILED = "login_failed";
    //预约
    public static final String PRELOAD_WINDOW = "preload_window";

    public static final String FIRST_PURCHASE = "first_purchase";

    //注册
    public static final String REGISTER = "register";

    //绑定
    public static final String CALL_BIND = "call_bind";
    public static final String BIND_CALLBACK = "bind_callback";

    //play licensing
    public static final String PLAY_LICENSING = "play_licensing";

    //购买
    public static final String PURCHASE = "purchase";
    public static final String PURCHASE_SUCCESS = "purchase_success";
    public static final String PURCHASE_FAILED = "purchase_failed";

    //IAP push
    public static final String SHOW_IN_APP_PURCHASE_SUCC = "show_iap_msg_succ";

    //推送state
    public static final String PUSH_STATE = "push_state";
    public static final String PUSH_CLICK = "push_click";

    //Action Track
    public static final String CLOSE_WINDOW = "close_window";
    public static final String SHOW_FAILED = "show_failed";
    /**
     * HOST, MSG and BUTTON carry the same values as ReportParams.HOST, MSG and BUTTON, so one
     * string can appear both as an event name and as a parameter key.
     */
    public static final String HOST = "host";
    public static final String MSG = "msg";
    public static final String BUTTON = "button";

    //截图分享
    public static final String THIRDPART = "third_part";
    public static final String SHARE = "share";
    public static final String INVITE = "invite";

    //记录游戏时间
    public static final String PLAY_TIME = "play_time";

    //用户中心
    public static final String USER_CENTER = "user_center";
    public static final String NEW_USER_CENTER_LOAD_TIME = "new_user_center_load_time";

    //谷歌搜索
    public static final String GOOGLE = "google";

    //视频压缩
    public static final String VIDEO_COMPRESS = "video_compress";

    //侵犯上报
    public static final String COMPLAIN_DIALOG = "complain_dialog";
    /**
     * GAME_FEEDBACK holds "complain_log", matching the complaint naming of COMPLAIN_DIALOG rather
     * than its own constant name.
     */
    public static final String GAME_FEEDBACK = "complain_log";

    //弹窗上报
    public static final String POPUP_SCORE_DIALOG = "score_log";
    /**
     * POPUP_SCORE_DIALOG holds "score_log" and REVIEW_DIALOG holds "score_dialog". Look these
     * events up by value, since the names do not show which is which.
     */
    public static final String REVIEW_DIALOG = "score_dialog";
    /**
     * These two hold camelCase, key-like values. POPUP_SCORE_TCA_ACTION_ID has the same value as
     * ReportParams.TCA_ACTION_ID, "tcaActionId".
     */
    public static final String POPUP_SCORE_TCA_ACTION_ID = "tcaActionId";
    public static final String POPUP_SCORE_TCA_CREATE_ID = "actionCreateId";
    public static final String UPDATE_DIALOG = "update_dialog";
    public static final String WITHIN_DAYS_HIDE = "within_days_hide";

    // Store
    public static final String STORE = "store";
    public static final String CREATE_CHARACTER = "create_character";
    public static final String ADD_SERVER = "add_server";
    public static final String FINISH_ADD_SERVER = "finish_add_server";
    public static final String CONVERSION = "conversion";
    public static final String GIFT_REWARD = "gift_reward";

    // analytics 上报相关参数
    public static final String TAG = "tag";

    //ux site 网址配置
    public static final String APP_SCORE_CONFIG = "app_score_config";

    public static final String SAFETYNET_ATTESTATION = "safetynet_attestation";

    public static final String ONE_DOLLAR = "one_dollar";

    /**
     * ACTIVE_DAYS and BADWORD below use camelCase values, unlike the snake_case used by most names
     * here.
     */
    public static final String ACTIVE_DAYS = "activeDays";

    //客服反馈渲染控制字段
    public static final String BADWORD = "badWord";


    //通知授权
    public static final String PUSH_DIALOG = "push_dialog";  //滑动弹窗
    public static final String FLOATVIEW = "floatview";      //通知提示
    public static final String LOGIN_CALLBACK = "login_callback"; //登录返回状态

    //隐私权限弹窗
    /**
     * 自定义隐私弹窗
     */
    public static final String SHOW_PRIVACY_CUSTOM_DIALOG = "privacy_custom_dialog";

    /**
     * 系统隐私弹窗
     */
    public static final String SHOW_PPRIVACY = "show_privacy";

    /**
     * 韩区隐私弹窗
     */
    public static final String SHOW_KOREA_PPRIVACY = "privacy_kr_dialog";

    /**
     * 韩区隐私同意弹窗 -- 登录授权弹窗
     */
    public static final String SHOW_KOREA_PPRIVACY_LOGIN_DIALOG = "pre_loginview";

}
