/*
 * Holds the string keys used to name request parameters, grouped roughly by first letter. Several
 * fields appear in two spellings, such as game_id and gameId or role_id and roleId. The string
 * value, not the constant name, decides which spelling the receiver sees.
 */
package com.lanrato.riversdk.webcache;

final public class RequestKeys {

    public static final String API_LEVEL = "apiLevel";
    
    public static final String APPS = "apps";

    public static final String CID = "cid";
    public static final String CP_ORDER_ID = "cpOrderId";
    public static final String CP_PRODUCT_ID = "cpProductId";

    public static final String DEVICE = "device";
    public static final String DEVICE_PLATE = "devicePlate";
    public static final String DOMAIN = "domain";

    public static final String FBID = "fbid";
    public static final String FORWARD = "forward";

    public static final String GAME_CODE = "gameCode";
    /**
     * Snake-case form; GAME_ID_CAMEL is the camel-case spelling, which CustomDialogManager writes
     * directly as the literal "gameId".
     */
    public static final String GAME_ID = "game_id";
    public static final String GAME_ID_CAMEL = "gameId";
    public static final String GPID = "gpid";

    public static final String HIDE_SDK_LOGO = "hideSDKLogo";

    public static final String INCLUDE_NAME = "includeName";

    /**
     * The first two keys here use underscores while the isSupport keys use camel case, so each
     * must be copied exactly.
     */
    public static final String IS_LOGIN = "is_login";
    public static final String IS_SDK = "is_sdk";
    public static final String IS_SUPPORT_SDK_SHARE = "isSupportSdkShare";
    public static final String IS_SUPPORT_VIDEO_COMPRESS = "isSupportVideoCompress";
    public static final String IS_SUPPORT_SDK_DIAGNOSIS = "isSupportSdkDiagnosis";
    public static final String IF_BACK = "if_back";
    
    public static final String LOGIN_ACCOUNT = "loginAccount";
    public static final String LOGIN_NAME = "loginName";
    public static final String LOGIN_SIGN = "loginSign";
    public static final String LOGIN_TIMESTAMP = "loginTimestamp";
    public static final String LOGIN_TOKEN = "loginToken";
    public static final String LOGIN_UID = "loginUID";
    /**
     * LANG, LANGUAGE and APP_LANGUAGE hold three distinct strings, so they are separate keys and
     * not aliases of one another.
     */
    public static final String LANG = "lang";
    public static final String LANGUAGE = "language";
    public static final String APP_LANGUAGE = "appLanguage";


    /**
     * Lowercase single-word strings, distinct from LOGIN_TIMESTAMP, TIME_STAMP and LOGIN_TOKEN.
     */
    public static final String M_TIMESTAMP = "mtimestamp";
    public static final String M_TOKEN = "mtoken";

    public static final String ORIGIN = "origin";
    public static final String ORIGIN_USER_TYPE = "originUserType";

    public static final String PACKAGE_NAME = "packageName";
    public static final String PACKAGE_VERSION = "packageVersion";
    public static final String PARAMS = "params";
    public static final String PAY_AGAIN = "payAgain";
    public static final String PLATFORM_ID = "platformId";
    /**
     * PLAT_ALT and PLAT_SHORT hold the same string, so either name yields an identical key.
     */
    public static final String PLAT_ALT = "plat";
    public static final String PLAT_SHORT = "plat";
    public static final String PRODUCT_ID = "productId";
    public static final String PRODUCT_DESC = "productDesc";
    public static final String PURCHASE_INFO = "purchase_info";

    public static final String REMARK = "remark";
    public static final String REVIEW_STATE = "reviewState";
    /**
     * Same pairing as the game id: role_id with an underscore here and roleId below, while
     * ROLE_LEVEL and ROLE_NAME exist only in camel case.
     */
    public static final String ROLE_ID = "role_id";
    public static final String ROLE_ID_CAMEL = "roleId";
    public static final String ROLE_LEVEL = "roleLevel";
    public static final String ROLE_NAME = "roleName";

    public static final String SCID = "scid";
    public static final String SDK_TOKEN = "sdkToken";
    public static final String SDK_TOKEN_DATA = "sdkTokenData";
    public static final String SERVER_ID = "serverId";
    public static final String SID = "sid";
    public static final String SIGN = "sign";
    public static final String SKIN_BRAND = "skinBrand";
    

    public static final String TAG_CURRENCY = "tagCurrency";
    public static final String TAG_MONEY = "tagMoney";
    /**
     * Camel-case timeStamp, a different key from LOGIN_TIMESTAMP and M_TIMESTAMP.
     */
    public static final String TIME_STAMP = "timeStamp";
    public static final String TOKEN = "token";
    
    public static final String URL = "url";
    public static final String USER_ID = "userId";
    public static final String USER_NAME = "userName";
    public static final String UID = "uid";
    
    public static final String VERSION = "version";
    
    public static final String WEB_VIEW_TOKEN = "webViewToken";

    public static final String ZONE = "zone";

    public static final String CUSTOM_TAG = "customTag";

    /**
     * Still compiles and keeps its value; any use only raises a deprecation warning.
     */
    @Deprecated
    public static final String ACTION = "action";
    public static final String COUNTRY = "country";

}
