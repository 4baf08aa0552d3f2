/*
 * Defines the names under which cloud-controlled SDK settings are stored and looked up, covering
 * domain parts, event-report path filters, product caches, login options, purchase product ids and
 * display switches. Each entry is a compile-time string constant that holds only a name, never a
 * setting's value. SettingsStore implements this interface, and its typed getters and setters take
 * such a name as their key argument. Every name except the Twitter and Facebook entries starts
 * with RIVERSDK_, and several add a further SDK_ segment, so the stored name cannot be derived
 * from the constant's identifier.
 */
package com.lanrato.riversdk.settings2

/**
 * riversdk 相关用到的一些key
 */
interface RiverSdkKeys {

    /**
     * Kotlin allows const val only at top level or in objects, so the constants live in the
     * companion object and are referenced as RiverSdkKeys.NAME. Being const, they are inlined into
     * callers, so changing a string needs those callers recompiled. Any value already saved under
     * the old string is then no longer found.
     */
    companion object {
        /**
         * The domain is split across two keys, second-level and top-level, so writing one leaves
         * the other's stored value unchanged.
         */
        const val BRAND_SLD = "RIVERSDK_BRAND_SLD" /*二级域名*/
        const val BRAND_TLD = "RIVERSDK_BRAND_TLD" /*一级域名*/

        /*eventreport模块*/
        /**
         * 事件上报屏蔽的路径
         */
        const val EVENT_REPORT_BLOCK_PATHS = "RIVERSDK_EVENT_REPORT_BLOCK_URL_PATHS"

        /**
         * 事件上报允许的路径
         */
        const val EVENT_REPORT_ALLOW_PATHS = "RIVERSDK_EVENT_REPORT_ALLOW_URL_PATHS"

        /**
         * 是否通知栏提示
         */
        const val SHOW_NOTIFICATION_DIALOG = "RIVERSDK_SHOW_NOTIFICATION_DIALOG"

        /*PP*/
        /**
         * PP的行为收集配置
         */
        const val COLLECT_PP_ACTION = "RIVERSDK_COLLECT_PPACTION"

        /**
         * 安全等级
         */
        const val SECURITY_LEVEL = "RIVERSDK_SECURITY_LEVEL"

        /**
         * 商品信息缓存开关
         */
        const val OPEN_PRODUCT_CACHE = "RIVERSDK_OPEN_PRODUCT_CACHE"

        /**
         * 商品信息内存缓存有效期
         */
        const val PRODUCT_CACHE_MEMO_EXPIRED_TIME = "RIVERSDK_PRODUCT_CACHE_MEMO_EXPIRED_TIME"

        /**
         * 商品信息文件缓存有效期
         */
        const val PRODUCT_CACHE_FILE_EXPIRED_TIME = "RIVERSDK_PRODUCT_CACHE_FILE_EXPIRED_TIME"

        /**
         * 是否使用params加密功能
         */
        const val USE_PARAMS_ENCRYPT = "RIVERSDK_SDK_USE_PARAMS_ENCRYPT"

        /**
         * app 内广告配置
         */
        const val IAA_CONFIG = "RIVERSDK_SDK_IAA_CONFIG"

        /**
         * FP 配置
         */
        const val FP_CONFIG = "RIVERSDK_SDK_FP_CONFIG"

        /**
         * 网络延迟上报
         */
        const val NETWORK_LATENCY_REPORT = "RIVERSDK_SDK_NETWORK_LATENCY_REPORT"

        /**
         * google login lib
         */
        const val GOOGLE_LOGIN_LIB = "RIVERSDK_GOOGLE_LOGIN_LIB"

        /**
         * twitter云控 key & secret
         */
        const val TWITTER_CONSUMER_KEY_NAME = "TWITTER_CONSUMER_KEY"
        /**
         * These hold the names of stored entries, not the credentials themselves. Unlike most keys
         * here, they and the two LOGIN_TYPE keys below carry no RIVERSDK_ prefix, so any search or
         * filter on that prefix misses them.
         */
        const val TWITTER_CONSUMER_SECRET_NAME = "TWITTER_CONSUMER_SECRET"

        /**
         * twitter云控 key
         */
        const val TWITTER_LOGIN_TYPE = "TWITTER_LOGIN_TYPE"

        /**
         * facebook云控 key
         */
        const val FACEBOOK_LOGIN_TYPE = "FACEBOOK_LOGIN_TYPE"

        /**
         * 用户模式的动态属性设置
         */
        const val USER_MODE = "RIVERSDK_USER_MODE"

        /**
         * 购买模式
         */
        const val PURCHASE_MODE = "RIVERSDK_PURCHASE_MODE"

        /**
         * app 语言
         */
        const val APP_LANGUAGE = "RIVERSDK_APP_LANGUAGE"

        /**
         * 第三方登录方式列表
         */
        const val THIRD_LOGIN_LIST = "RIVERSDK_THIRD_LOGIN_LIST"

        /**
         * 区号列表
         */
        const val AREA_CODE_LIST = "RIVERSDK_AREA_CODE_LIST"

        /**
         * 欢迎弹窗
         */
        const val SHOW_WELCOME_DIALOG = "RIVERSDK_SHOW_WELCOME_DIALOG"

        /**
         * 是否显示登录前的界面
         */
        const val SHOW_PRE_LOGIN_VIEW = "RIVERSDK_SHOW_PRE_LOGIN_VIEW"

        /**
         * 登录缓存开关
         */
        const val OPEN_LOGIN_CACHE = "RIVERSDK_OPEN_LOGIN_CACHE"

        /**
         * 韩国云控，年龄等级
         */
        const val KOREA_AGE_LEVEL = "RIVERSDK_KOREA_AGE_LEVEL"

        /**
         * brand 品牌设置
         */
        const val BRAND = "RIVERSDK_BRAND"

        /**
         * 用户中心标记
         */
        const val USERCENTER_TAG = "RIVERSDK_USERCENTER_TAG"

        /**
         * 是否允许关闭登录界面
         */
        const val ALLOW_CLOSE_LOGIN_VIEW = "RIVERSDK_ALLOW_CLOSE_LOGIN_VIEW"

        /**
         * 是否显示登陆页关闭按钮
         */
        const val SHOW_SDK_LOGIN_CLOSE_BTN = "RIVERSDK_SHOW_SDK_LOGIN_CLOSE_BTN"

        /**
         * 是否显示sdk的logo
         */
        const val SHOW_SDK_LOGO = "RIVERSDK_SHOW_SDK_LOGO"

        /**
         * 是否显示支付出错对话框
         */
        const val SHOW_BILLING_ERROR_DIALOG = "RIVERSDK_SHOW_BILLING_ERROR_DIALOG"

        /**
         * SDK update开关
         */
        const val OPEN_SDK_UPDATE = "RIVERSDK_OPEN_SDK_UPDATE"

        /**
         * WebView预加载开关
         */
        const val OPEN_WEB_PRELOAD = "RIVERSDK_OPEN_WEB_PRELOAD"

        /**
         * playpoints 商品id
         */
        const val PLAYPOINTS_PRODUCT_IDS = "RIVERSDK_PLAYPOINTS_PRODUCTIDS"

        /**
         * 礼品卡商品id
         */
        const val GIFTCARD_PRODUCT_IDS = "RIVERSDK_GIFTCARD_PRODUCTIDS"

        /**
         * 预注册商品id
         */
        const val PREREGISTER_PRODUCT_ID = "RIVERSDK_PREREGISTER_PRODUCTID"
    }
}
