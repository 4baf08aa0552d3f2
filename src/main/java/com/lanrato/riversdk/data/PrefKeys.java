/*
 * Names the keys for values kept between runs. They cover purchase and order state,
 * pre-registration, locale, deep links, login and account data, role details, popup and
 * permission-dialog throttling, upload progress and cached HTML resources. An interface with only
 * String fields makes every member implicitly public static final, so callers use them as plain
 * constants. Lookups match the text, so changing a value leaves anything saved under the old text
 * unfound. Every value starts with PREF_ except PRE_STORE_PURCHASE_DATA and
 * LAST_TIME_REPORT_DEVICE_INFORMATION.
 */
package com.lanrato.riversdk.data;

public interface PrefKeys {
    // product_id
    String PRODUCTID = "PREF_PRODUCTID";
    // order_no
    String ORDERID = "PREF_ORDERID";
    // -- 备注 & 渠道支付状态 --
    String REMARK = "PREF_REMARK";
    String PURCHASE_TYPE = "PREF_PURCHASE_TYPE";
    String THRIDPAYMENT_STATUS = "PREF_THRIDPAYMENT_STATUS";

    String UPGRADE_BILL = "PREF_UPGRADE_BILL";
    // FirstPurchase
    String FIRST_PURCHASE = "PREF_FIRST_PURCHASE";
    // PreRegister
    String IS_GET_PRE_REGISTER_REWARD = "PREF_IS_GET_PRE_REGISTER_REWEARD";
    String IS_FROM_PRE_REGISTER = "PREF_IS_FROM_PRE_REGISTER";

    // store pre order
    String PRE_STORE_PURCHASE_DATA = "PRE_STORE_PURCHASE_DATA";
    String APP_LOCALE = "PREF_APP_LOCALE";

    // language storage
    String APPLANGUAGE = "PREF_APPLANGUAGE";

    // first logon flag
    String FIRST_LOGON_FLAG = "PREF_FIRST_LOGON_FLAG";

    // keys for deeplink
    String DEEPLINK_FLAG = "PREF_DEEPLINK_FLAG";
    String DEEPLINK_URL = "PREF_DEEPLINK_URL";

    String THRID_PLATFORM = "PREF_THRID_PLATFORM";
    // LOG_STATUS
    String LOG_STATUS = "PREF_LOG_STATUS";
    String FCM_TOKEN = "PREF_FCM_TOKEN";

    // -- 权限相关 --
    String LAST_SHOW_PERMISSION_DIALOG_TIME = "PREF_LAST_SHOW_PERMISSION_DIALOG_TIME";
    /**
     * This pairs with the time key above. The time and the count are separate entries, so writing
     * one does not update the other.
     */
    String LAST_SHOW_PERMISSION_DIALOG_COUNT = "PREF_LAST_SHOW_PERMISSION_DIALOG_COUNT";

    String NOTIFICATION_DATA = "PREF_NOTIFICATION_DATA";
    String CONDITION_EVENT = "PREF_CONDITION_EVENT";

    // HTML resource
    String RESOURCE_VERSION = "PREF_RESOURCE_VERSION";
    String RESOURCE_LIST = "PREF_RESOURCE_LIST";
    String HTML_LIST = "PREF_HTML_LIST";

    String FIRST_LOGIN_WEB_FLAG = "PREF_FIRST_LOGIN_WEB_FLAG";

    // LoginInfo
    String USERID = "PREF_USERID";
    // 屏幕方向
    String SCREEN_ORIENTATION = "PREF_SCREEN_ORIENTATION";
    String FIRST_USERID = "PREF_FIRST_USERID";

    String REVIEW_CONFIG_VERSION = "PREF_REVIEW_CONFIG_VERSION";

    // KEY_FIRST_LOGINACCOUNT
    String FIRST_LOGINACCOUNT = "PREF_FIRST_LOGINACCOUNT";

    String REVIEW_CONFIG = "PREF_REVIEW_CONFIG";

    // KEY_LOGINACCOUNT
    String LOGINACCOUNT = "PREF_LOGINACCOUNT";

    String POPUP_SCORE_CONFIG = "PREF_POPUP_SCORE_CONFIG";

    // key_username
    String USERNAME = "PREF_USERNAME";

    /**
     * UPLOAD_ID, UPLOAD_TOKEN and UPLOAD_FINISHED_PARTS belong together even though login keys are
     * interleaved between them.
     */
    String UPLOAD_ID = "PREF_UPLOAD_ID";
    // 用户密码
    String PWD = "PREF_PWD";

    String UPLOAD_TOKEN = "PREF_UPLOAD_TOKEN";
    // 是否绑定
    String ISBIND = "PREF_ISBIND";
    String UPLOAD_FINISHED_PARTS = "PREF_UPLOAD_FINISHED_PARTS";
    String CUR_USERTYPE = "PREF_CUR_USERTYPE";

    // FIREBASEREPORTSTATUS
    String FIREBASE_REPORT_STATUS = "PREF_FIREBASE_REPORT_STATUS";

    // user type
    String USERTYPE = "PREF_USERTYPE";

    // 上次弹窗时间
    String LAST_POPUP_TIME = "PREF_LAST_POPUP_TIME";
    // 需要绑定的用户
    String BINDINGUSER = "PREF_BINDINGUSER";
    // 隐藏天数
    String HIDE_DAYS = "PREF_HIDE_DAYS";
    String AUTO_LOGON_FLAG = "PREF_AUTO_LOGON_FLAG";
    // 当天内弹窗次数
    String WINDOW_SHOW_NUM_IN_DAY = "PREF_WINDOW_SHOW_NUM_IN_DAY";
    // 登入状态
    String LOGON_STATUS = "PREF_LOGON_STATUS";

    String CUSTOM_DIALOG_RULE = "PREF_CUSTOM_DIALOG_RULE";

    String ACCOUNTS = "PREF_ACCOUNTS";
    /**
     * The value lacks the PREF_ prefix used elsewhere, so anything that filters stored entries by
     * that prefix would miss this key.
     */
    String LAST_TIME_REPORT_DEVICE_INFORMATION = "LAST_TIME_REPORT_DEVICE_INFORMATION";
    String LOGIN_TOKEN = "PREF_LOGIN_TOKEN";
    String API_HOSTS = "PREF_API_HOSTS";
    String GAME_TOKEN = "PREF_GAME_TOKEN";
    String BRAND_HOST = "PREF_BRAND_HOST";
    String AUTH_LOGIN = "PREF_AUTH_LOGIN";
    String DMM_GAMESID = "PREF_DMM_GAMESID";
    String AUTOLOGIN_V2 = "PREF_AUTOLOGIN_V2";
    String DMM_GAMESID_SIGNATURE = "PREF_DMM_GAMESID_SIGNATURE";
    String LOGIN_TIMESTAMP = "PREF_LOGIN_TIMESTAMP";
    String CLIPBOARDED_FLAG = "PREF_CLIPBOARDED_FLAG";
    String SERVER_CODE = "PREF_SERVER_CODE";
    String DMA_AGREEMENT_STATE = "PREF_DMA_AGREEMENT_STATE";
    // bind state of the phone and of third-party accounts
    String IS_BIND_PHONE = "PREF_IS_BIND_PHONE";
    String IS_BIND_THIRD = "PREF_IS_BIND_THIRD";
    String ROLE_ID = "PREF_ROLE_ID";
    String DMA_TYPE_STATE = "PREF_DMA_TYPE_STATE";
    String ROLE_NAME = "PREF_ROLE_NAME";
    String PRE_UID = "PREF_PRE_UID";
    String ROLE_LEVEL = "PREF_ROLE_LEVEL";
    String GPID = "PREF_GPID";
    String CUSTOM_USERID = "PREF_CUSTOM_USERID";
    String APPS = "PREF_APPS";
    String CP_ORDERID = "PREF_CP_ORDERID";
}
