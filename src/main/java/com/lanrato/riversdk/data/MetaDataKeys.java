/*
 * Names the settings the SDK reads from the app's meta-data, one string constant per setting and
 * no behaviour. Because lookups match the text, renaming a constant is harmless, but changing its
 * value changes which manifest entry is read. Most values sit under the RiverSDK. prefix.
 * GOOGLE_APP_ID, FACEBOOK_CLIENT_TOKEN and the two HUAWEI_ keys instead use another library's own
 * namespace. The class is final and holds only constants, so it serves purely as a namespace.
 */
package com.lanrato.riversdk.data;

// Meta-data相关key
public final class MetaDataKeys {
    // 隐藏SDK Notice
    public static final String HIDE_NOTICE_DIALOG = "RiverSDK.HideNoticeDialog";
    /**
     * Values are case-sensitive and include the dotted prefix. No two constants here share a
     * value, which keeps each setting's entry distinct.
     */
    public static final String CUSTOM_TAG = "RiverSDK.CustomTag";
    public static final String SHOW_PRE_LOGIN_VIEW = "RiverSDK.ShowPreLoginView";
    public static final String COLLECT_PP_ACTION = "RiverSDK.CollectPPAction";
    public static final String SANDBOX_PURCHASE = "RiverSDK.Sandbox.Purchase";
    // Google App id
    public static final String GOOGLE_APP_ID = "com.google.android.gms.games.APP_ID";
    // FB SDK Client Token
    public static final String FACEBOOK_CLIENT_TOKEN = "com.facebook.sdk.ClientToken";
    // 打开休闲模式
    public static final String OPEN_LEISURE_MODE = "RiverSDK.OpenLeisureMode";
    // 是否展示peddingToken loading
    public static final String PURCHASE_LOADING_VISIBLE = "RiverSDK.PurchaseLoadingVisible";
    // FB SDK 扩展权限
    public static final String FB_EXTEND_PERMISSIONS = "RiverSDK.FB.ExtendPermissions";

    // 安全等级
    public static final String SECURITY_LEVEL = "RiverSDK.SecurityLevel";

    //adCampaign onResult callback enabled
    public static final String AD_CAMPAIGN_CB = "RiverSDK.ADCampaignCB";
    public static final String GOOGLE_LOGIN_LIB = "RiverSDK.GoogleLoginLib";
    public static final String LOGIN_CLOSE = "RiverSDK.LoginClose";
    public static final String HIDE_LOGIN_CLOSE_BTN = "RiverSDK.HideLoginCloseBtn";
    public static final String CLOSE_PRELOAD_WEB = "RiverSDK.ClosePreloadWeb";
    public static final String PID = "RiverSDK.Pid";
    public static final String PUBLISH_PLATFORM = "RiverSDK.PublishPlatform";
    public static final String DEBUG_MODE = "RiverSDK.DebugMode";
    public static final String LOG_MODE = "RiverSDK.LogMode";
    public static final String SHOW_FLOAT_VIEW = "RiverSDK.ShowFloatView";
    public static final String FLOAT_VIEW_LOCATION = "RiverSDK.FloatViewLocation";
    public static final String VERSION = "RiverSDK.Version";
    public static final String HIDE_SDK_LOGO = "RiverSDK.HideSDKLogo";
    public static final String IS_LANDSCAPE = "RiverSDK.IsLandscape";
    public static final String STORE = "RiverSDK.Store";
    public static final String DEEP_LINK = "RiverSDK.DeepLink";
    public static final String SLD = "RiverSDK.SLD";
    public static final String TLD = "RiverSDK.TLD";
    // 关闭更新
    public static final String CLOSE_UPDATE = "RiverSDK.CloseUpdate";
    public static final String PRE_REGISTER_ID = "RiverSDK.PreRegisterId";
    public static final String HIDE_ERROR_DIALOG = "RiverSDK.HideErrorDialog";
    public static final String WELCOME_DIALOG_ALPHA = "RiverSDK.WelcomeDialogAlpha";
    /**
     * Like GOOGLE_APP_ID and FACEBOOK_CLIENT_TOKEN, these two are spelled in another library's
     * namespace rather than RiverSDK., so their text has to stay exactly as that library names the
     * entry.
     */
    public static final String HUAWEI_APP_ID = "com.huawei.hms.client.appid";
    public static final String HUAWEI_CP_ID = "com.huawei.hms.client.cpid";
    /**
     * 设置是否隐藏底部导航栏
     */
    public static final String HIDE_NAVIGATION_BAR = "RiverSDK.HideNavigationBar";
    /**
     * 适配刘海区
     */
    public static final String ADAPT_CUTOUT = "RiverSDK.AdaptCutout";
    /**
     * 开放登录缓存
     */
    public static final String OPEN_LOGIN_CACHE = "RiverSDK.OpenLoginCache";
    /**
     * 开放服务器缓存
     */
    public static final String OPEN_SERVER_CACHE = "RiverSDK.OpenServerCache";
}
