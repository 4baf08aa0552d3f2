/*
 * Builds the SDK's server endpoint addresses by pairing a relative path string with a numeric
 * function id and handing both to HostDRManager.buildUrl. Each property is a computed getter with
 * no backing field, so every read fetches the HostDRManager instance again and rebuilds the
 * address from whatever host state it holds at that moment. Nothing is cached here, so a host
 * switch inside HostDRManager shows up on the next read. The private path constants feed these
 * getters, while the public constants can also be read by code outside this object. Only
 * emailCodePath is mutable, and emailCodeUrl follows it.
 */
package com.lanrato.riversdk.domain

import com.lanrato.riversdk.hostdr.HostDRManager

// Domain function ids passed to buildUrl: 1 passport, 3 web, 5 store, 7 events api, 11 collect, 12 metadata
object DomainUrls {

    //domainUrl path start
    private const val SDK_LOGIN_PATH = "login/sdk_login"
    /**
     * Public, unlike most of its neighbours, so code outside this object can read it. Inside this
     * object only dirLoginUrl passes it to buildUrl, with id 1.
     */
    const val DIR_LOGIN_PATH = "login/dirLogin"
    /**
     * The email and phone login paths differ only in their first segment and both end in
     * "sdk_login". emailLoginUrl and phoneLoginUrl pass them with the same id 1.
     */
    private const val EMAIL_LOGIN_PATH = "email_login/sdk_login"
    private const val PHONE_LOGIN_PATH = "phone_login/sdk_login"
    private const val FACEBOOK_LOGIN_PATH = "facebook/sdk_login"
    /**
     * The "_v2" path for Facebook is read by riverFacebookLoginCasualUrl, and
     * GOOGLE_LOGIN_CASUAL_PATH by googleLoginCasualUrl. Both getters use id 1, the same as their
     * non-casual counterparts.
     */
    private const val FACEBOOK_LOGIN_CASUAL_PATH = "facebook/sdk_login_v2"
    private const val TWITTER_LOGIN_PATH = "twitter/sdk_login"
    private const val VK_LOGIN_PATH = "vk/sdk_login"
    private const val GOOGLE_LOGIN_PATH = "google/sdk_login"
    private const val GOOGLE_LOGIN_CASUAL_PATH = "google/sdk_login_v2"
    private const val NAVER_LOGIN_PATH = "naver/sdk_login"
    private const val LINE_LOGIN_PATH = "line/sdk_login"
    private const val HUAWEI_LOGIN_PATH = "hw_login/sdk_login"
    private const val PLAY_GAMES_LOGIN_PATH = "pgs/sdk_login"
    /**
     * The only login path here without an "sdk_login" segment. directLoginUrl passes it with id 1.
     */
    private const val DIRECT_LOGIN_PATH = "direct_login"
    private const val AUTO_LOGIN_V2_PATH = "auto_login_v2/sdk_login"
    private const val REGISTER_PATH = "register/sdk_register"
    private const val ADD_SERVER_PATH = "add_server"
    private const val CREATE_CHARACTER_PATH = "create_character"
    /**
     * Shares the "phone_login" prefix with PHONE_LOGIN_PATH but ends in "send_ebl", matching the
     * initial value of emailCodePath. phoneCodeUrl passes it with id 1.
     */
    private const val PHONE_CODE_PATH = "phone_login/send_ebl"
    private const val DMM_LOGIN_PATH = "dmm_emulator_login/emulator_login"
    /**
     * A public var, so any caller can replace the path that emailCodeUrl uses. The getter reads
     * this field on every access. For example, after setting it to "a/b", the next read of
     * emailCodeUrl returns buildUrl(1, "a/b"), while strings read earlier keep the old path.
     */
    var emailCodePath: String = "email_login/send_ebl"
    /**
     * Bind and unbind paths for a provider share the provider's prefix and differ only in the last
     * segment ("sdk_bind" vs "sdk_unbind"). All of their getters pass id 1.
     */
    private const val TWITTER_BIND_PATH = "twitter/sdk_bind"
    private const val VK_BIND_PATH = "vk/sdk_bind"
    private const val GOOGLE_BIND_PATH = "google/sdk_bind"
    private const val FACEBOOK_BIND_PATH = "facebook/sdk_bind"
    private const val NAVER_BIND_PATH = "naver/sdk_bind"
    private const val LINE_BIND_PATH = "line/sdk_bind"
    private const val HUAWEI_BIND_PATH = "hw_login/sdk_bind"
    private const val PLAY_GAMES_BIND_PATH = "pgs/sdk_bind"
    private const val TWITTER_UNBIND_PATH = "twitter/sdk_unbind"
    private const val VK_UNBIND_PATH = "vk/sdk_unbind"
    private const val GOOGLE_UNBIND_PATH = "google/sdk_unbind"
    private const val FACEBOOK_UNBIND_PATH = "facebook/sdk_unbind"
    private const val NAVER_UNBIND_PATH = "naver/sdk_unbind"
    private const val LINE_UNBIND_PATH = "line/sdk_unbind"
    private const val HUAWEI_UNBIND_PATH = "hw_login/sdk_unbind"
    //设备信息收集
    private const val HARDWARE_REPORT_PATH = "hardware/report"

    /**
     * Public web-flow login and bind paths. No getter in this object reads them.
     */
    const val WEB_TWITTER_LOGIN_PATH = "web_twitter/sdk_login"
    const val WEB_TWITTER_BIND_PATH = "web_twitter/sdk_bind"

    const val WEB_FACEBOOK_LOGIN_PATH = "web_facebook/sdk_login"
    const val WEB_FACEBOOK_BIND_PATH = "web_facebook/sdk_bind"

    /**
     * Read by webviewPullUrl with id 7.
     */
    private const val WEBVIEW_PULL_PATH = "webview_op/pull"

    /**
     * Public, and read by completionUserInfoUrl with id 1.
     */
    const val COMPLETION_USER_INFO_PATH = "center/user_info/completion_url"
    private const val MIGRATE_CODE_PATH = "migrate_code"

    /**
     * The "platform/" paths contain a "#/" route. buildUrl receives the whole string, fragment
     * included, and their getters here use id 3.
     */
    private const val DMA_PATH = "platform/dma.html"
    private const val REGIST_PROFILE_PATH = "platform/passport.html#/registProfile"
    private const val INSTALL_INFO_PATH = "install_info"
    private const val PASSPORT_HOME_PATH = "platform/passport.html#/home"
    private const val OFFICIAL_PASSPORT_PATH = "platform/officialPassport.html#/"
    private const val STORE_SELECT_PATH = "platform/store.html#/select"
    private const val STORE_PAY_PATH = "platform/store.html#/pay"
    private const val SUPPORT_MYLIST_PATH = "platform/support.html#/mylist"
    private const val GAME_VERIFY_PATH = "game_verify"
    private const val TD_UPLOAD_PATH = "td/upload"
    private const val DM_RS_PATH = "dm/rs"
    private const val DM_FP_PATH = "dm/fp"
    private const val RIVER_EXECUTE_PATH = "river_sdk/execute"
    private const val COLLECT_TOKEN_PATH = "game_message/collect_token"
    private const val OPEN_TIMES_PATH = "game_message/open_times"
    private const val STARTUP_LOGIN_CV_PATH = "startup_login_cv"
    private const val PASSPORT_INSTALL_SERVICE_PATH = "platform/passport.html#/installService"
    private const val AMAZON_CALLBACK_PATH = "amazon/callback"
    private const val AMAZON_SUBMIT_PATH = "amazon/submit"
    private const val GOOGLE_PLAY_CALLBACK_PATH = "google_play/callback"
    private const val GOOGLE_PLAY_CALLBACK_ASYNC_PATH = "google_play/callbackAsync"
    private const val GOOGLE_PLAY_SUBMIT_PATH = "google_play/submit"
    private const val GOOGLE_PLAY_SUBMIT_ASYNC_PATH = "google_play/submitAsync"
    private const val GOOGLE_PLAY_SUBMIT_POPUP_PATH = "google_play/submit_popup"
    private const val ONE_STORE_SUBMIT_PATH = "one_store/submit"
    private const val ONE_STORE_CALLBACK_PATH = "one_store/callback_v5"
    private const val TERMS_PATH = "platform/terms.html#/"
    /**
     * Read by vgmPrivacyUrl and vgmServiceUrl with id 3, next to isVgm, which checks the product
     * name.
     */
    private const val VGM_PRIVACY_PATH = "privicy/vn.html"
    private const val VGM_SERVICE_PATH = "service/vn.html"

    /**
     * Read by mobileOpenUrl with id 5, the same id as the store submit and callback getters.
     */
    private const val MOBILE_OPEN_PATH = "isMobileOpen2"
    //上传离线模式运行的一些游戏数据
    private const val OFFLINE_UPLOAD_PATH = "offline/upload"
    // 事件数据上报
    private const val EVENT_TRACK_PATH = "data/track"

    //游戏按钮点击上报
    private const val GAME_BUTTON_CLICK_PATH = "gameButton/clickCallback"
    private const val GAME_BUTTON_LIST_PATH = "gameButton/buttonList"

    /**
     * Public privacy and service terms paths. privacyUrl and servicePrivacyUrl pass them with id
     * 1, while koreaPrivacyUrl uses TERMS_PATH with id 3.
     */
    const val PRIVACY_PATH = "center/servicePrivicy/privicy"
    const val SERVICE_PRIVACY_PATH = "center/servicePrivicy/service"

    private const val HUAWEI_CALLBACK_PATH = "hms/callback"
    private const val HUAWEI_SUBMIT_PATH = "hms/submit"
    //samsung补单
    private const val SAMSUNG_CALLBACK_PATH = "samsung/callback"
    //samsung提单
    private const val SAMSUNG_SUBMIT_PATH = "samsung/submit"
    //dmm补单
    private const val DMM_CALLBACK_PATH = "dmm_recibo/callback"
    //dmm提单
    private const val DMM_SUBMIT_PATH = "dmm_recibo/submit"
    /**
     * A "#/" route on the passport page. findPwdUrl passes it with id 3.
     */
    private const val PASSPORT_FIND_PWD_PATH = "platform/passport.html#/findPwd"

    /**
     * Read by psGifUrl with id 8, the same id eventTrackUrl uses.
     */
    private const val PS_GIF_PATH = "ps.gif"

    /**
     * Read by sdkStartupUrl with id 12.
     */
    private const val STARTUP_PATH = "sdk/startup"
    /**
     * The two checkTca paths differ only by the "V2" suffix. Both are sent with id 7 and share the
     * "sdkInit" prefix with the literal paths in hostUpgradeUrl, sdkInitUrl and enterServerUrl.
     */
    private const val CHECK_TCA_PATH = "sdkInit/checkTca"
    private const val CHECK_TCA_V2_PATH = "sdkInit/checkTcaV2"

    //手机登录获取登录名可用性接口
    private const val PHONE_LOGIN_CHECK_PATH = "sdk/phone_login/check"

    /**
     * Product name constants. Inside this object only PRODUCT_VGM is compared, by isVgm.
     */
    const val PRODUCT_OLGAMEVN = "olgamevn"
    const val PRODUCT_SUPERGAMESKY = "supergamesky"
    const val PRODUCT_SUPERFASTGAME = "superfastgame"
    const val PRODUCT_XXZGLOBAL = "xxzglobal"
    const val PRODUCT_37GAMES = "37games"
    const val PRODUCT_MORROCSTUDIO = "morrocstudio"
    const val PRODUCT_VGM = "vgm"

    /**
     * Public domain name strings. The buildUrl calls in this object take numeric ids rather than
     * these names.
     */
    const val DOMAIN_METADATA = "metadata"
    const val DOMAIN_COLLECT = "gcollect"
    const val DOMAIN_COLLECT_DATA = "gcollectdata"
    const val DOMAIN_EVENTS_API = "geventsapi"
    const val DOMAIN_STORE = "gstore"
    const val DOMAIN_FBAPPS = "gfbapps"
    const val DOMAIN_ABRES = "gabres"
    const val DOMAIN_SUPPORT = "gsupport"
    const val DOMAIN_PASSPORT = "gpassport"

    //域名url path end

    val completionUserInfoUrl: String
    get() = HostDRManager.getInstance().buildUrl(1, COMPLETION_USER_INFO_PATH)


    /**
     * Recomputed on every read with id 11, like dmRsUrl, dmFpUrl, tdUploadUrl and
     * offlineUploadUrl.
     */
    val hardwareReportUrl: String
    get() = HostDRManager.getInstance().buildUrl(11, HARDWARE_REPORT_PATH)

    /**
     * Declared String? while most getters are String, so Kotlin callers must handle null for this
     * property.
     */
    val riverExecuteUrl: String?
    get() = HostDRManager.getInstance().buildUrl(7, RIVER_EXECUTE_PATH)

    /**
     * dmRsUrl and dmFpUrl use the same id, 11, and differ only in the last path segment.
     */
    val dmRsUrl: String
    get() = HostDRManager.getInstance().buildUrl(11, DM_RS_PATH)

    val dmFpUrl: String
    get() = HostDRManager.getInstance().buildUrl(11, DM_FP_PATH)

    //谷歌登录接口
    val googleLoginUrl: String
    get() = HostDRManager.getInstance().buildUrl(1, GOOGLE_LOGIN_PATH)

    /**
     * Uses the "_v2" Google path with id 1.
     */
    val googleLoginCasualUrl: String
    get() = HostDRManager.getInstance().buildUrl(1, GOOGLE_LOGIN_CASUAL_PATH)
    /**
     * All provider login getters from here down use id 1.
     */
    val vkLoginUrl: String
    get() = HostDRManager.getInstance().buildUrl(1, VK_LOGIN_PATH)

    val twitterLoginUrl: String
    get() = HostDRManager.getInstance().buildUrl(1, TWITTER_LOGIN_PATH)

    //facebook登录接口
    val facebookLoginUrl: String
    get() = HostDRManager.getInstance().buildUrl(1, FACEBOOK_LOGIN_PATH)

    val riverFacebookLoginCasualUrl: String
    get() = HostDRManager.getInstance().buildUrl(1, FACEBOOK_LOGIN_CASUAL_PATH)

    //naver登录接口
    val naverLoginUrl: String
    get() = HostDRManager.getInstance().buildUrl(1, NAVER_LOGIN_PATH)

    //line登录接口
    val lineLoginUrl: String
    get() = HostDRManager.getInstance().buildUrl(1, LINE_LOGIN_PATH)

    // 华为登录接口
    val huaweiLoginUrl: String
    get() = HostDRManager.getInstance().buildUrl(1, HUAWEI_LOGIN_PATH)

    //Google Play Games登录
    val playGamesLoginUrl: String
    get() = HostDRManager.getInstance().buildUrl(1, PLAY_GAMES_LOGIN_PATH)

    //静默登录接口
    val directLoginUrl: String
    get() = HostDRManager.getInstance().buildUrl(1, DIRECT_LOGIN_PATH)

    //静默登录接口
    val autoLoginV2Url: String
    get() = HostDRManager.getInstance().buildUrl(1, AUTO_LOGIN_V2_PATH)

   /**
    * Email login. emailCodeUrl below reads the mutable emailCodePath instead of a constant.
    */
   val emailLoginUrl: String
    get() = HostDRManager.getInstance().buildUrl(1, EMAIL_LOGIN_PATH)

    val phoneLoginUrl: String
    get() = HostDRManager.getInstance().buildUrl(1, PHONE_LOGIN_PATH)

    /**
     * Reads emailCodePath at access time, so the result changes whenever that var is reassigned.
     */
    val emailCodeUrl: String
    get() = HostDRManager.getInstance().buildUrl(1, emailCodePath)

    val addServerUrl: String
    get() = HostDRManager.getInstance().buildUrl(1, ADD_SERVER_PATH)

    val createCharacterUrl: String
        get() = HostDRManager.getInstance().buildUrl(1, CREATE_CHARACTER_PATH)


    //注册接口
    val registerUrl: String
    get() = HostDRManager.getInstance().buildUrl(1,REGISTER_PATH)

    val phoneCodeUrl: String
    get() = HostDRManager.getInstance().buildUrl(1,PHONE_CODE_PATH)

    /**
     * Nullable and built with id 3, the id used by the "platform/" page routes.
     */
    val findPwdUrl: String?
    get() = HostDRManager.getInstance().buildUrl(3,PASSPORT_FIND_PWD_PATH)
    val dmmLoginUrl: String
    get() = HostDRManager.getInstance().buildUrl(1, DMM_LOGIN_PATH)

    val googleUnbindUrl: String
    get() = HostDRManager.getInstance().buildUrl(1, GOOGLE_UNBIND_PATH)
    //google登录绑定接口
    val googleBindUrl: String
    get() = HostDRManager.getInstance().buildUrl(1, GOOGLE_BIND_PATH)
    //vk登录绑定接口
    val vkBindUrl: String
    get() = HostDRManager.getInstance().buildUrl(1, VK_BIND_PATH)
    //vk解绑接口
    val vkUnbindUrl: String
    get() = HostDRManager.getInstance().buildUrl(1,VK_UNBIND_PATH)
    //twitter登录绑定接口
    val twitterBindUrl: String
    get() = HostDRManager.getInstance().buildUrl(1, TWITTER_BIND_PATH)
    //twitter解绑接口
    val twitterUnbindUrl: String
    get() = HostDRManager.getInstance().buildUrl(1, TWITTER_UNBIND_PATH)
    //facebook登录绑定接口
    val facebookBindUrl: String
    get() = HostDRManager.getInstance().buildUrl(1, FACEBOOK_BIND_PATH)
    //facebook解绑接口
    val facebookUnbindUrl: String
    get() = HostDRManager.getInstance().buildUrl(1, FACEBOOK_UNBIND_PATH)
    //naver登录绑定接口
    val naverBindUrl: String
    get() = HostDRManager.getInstance().buildUrl(1, NAVER_BIND_PATH)
    //naver解绑接口
    val naverUnbindUrl: String
    get() = HostDRManager.getInstance().buildUrl(1, NAVER_UNBIND_PATH)
    //line登录绑定接口
    val lineBindUrl: String
    get() = HostDRManager.getInstance().buildUrl(1, LINE_BIND_PATH)
    //line解绑接口
    val lineUnbindUrl: String
    get() = HostDRManager.getInstance().buildUrl(1, LINE_UNBIND_PATH)

    //huawei 登录绑定接口
    val huaweiBindUrl: String
    get() = HostDRManager.getInstance().buildUrl(1, HUAWEI_BIND_PATH)

    //huawei 解绑接口
    val huaweiUnbindUrl: String
    get() = HostDRManager.getInstance().buildUrl(1, HUAWEI_UNBIND_PATH)

    //Google Play Games绑定
    val playGamesBindUrl: String
    get() = HostDRManager.getInstance().buildUrl(1, PLAY_GAMES_BIND_PATH)

    val migrateCodeUrl: String
    get() = HostDRManager.getInstance().buildUrl(1, MIGRATE_CODE_PATH)

    /**
     * Uses id 12, shared only with phoneLoginCheckUrl.
     */
    val sdkStartupUrl: String
    get() = HostDRManager.getInstance().buildUrl(12, STARTUP_PATH)

    val sdkLoginUrl: String
    get() = HostDRManager.getInstance().buildUrl(1, SDK_LOGIN_PATH)
    /**
     * Reads the public DIR_LOGIN_PATH with id 1.
     */
    val dirLoginUrl: String
        get() = HostDRManager.getInstance().buildUrl(1, DIR_LOGIN_PATH)


    /**
     * checkTcaUrl and checkTcaV2Url are built the same way and differ only in path.
     */
    val checkTcaUrl: String
    get() = HostDRManager.getInstance().buildUrl(7, CHECK_TCA_PATH)
    val checkTcaV2Url: String
        get() = HostDRManager.getInstance().buildUrl(7, CHECK_TCA_V2_PATH)

    /**
     * This path starts with "sdk/", unlike PHONE_LOGIN_PATH. It is passed with id 12, not 1.
     */
    val phoneLoginCheckUrl: String
        get() = HostDRManager.getInstance().buildUrl(12, PHONE_LOGIN_CHECK_PATH)

    val collectTokenUrl: String
    get() = HostDRManager.getInstance().buildUrl(7, COLLECT_TOKEN_PATH)
    //app启动接口
    val openTimesUrl: String
    get() = HostDRManager.getInstance().buildUrl(7, OPEN_TIMES_PATH)


    //可升级域名接口
    val hostUpgradeUrl: String
    get() = HostDRManager.getInstance().buildUrl(7, "sdkInit/reserveDomain")
    /**
     * Path literals written inline rather than as constants. Renaming an endpoint here means
     * editing the getter itself.
     */
    val sdkInitUrl: String
        get() = HostDRManager.getInstance().buildUrl(7, "sdkInit")
    val startupLoginCvUrl: String
    get() = HostDRManager.getInstance().buildUrl(1, STARTUP_LOGIN_CV_PATH)

    /**
     * enterServerUrl and enterServerV2Url differ only by the "V2" suffix, both with id 7.
     */
    val enterServerUrl: String
    get() = HostDRManager.getInstance().buildUrl(7, "sdkInit/enterServer")

    val enterServerV2Url: String
        get() = HostDRManager.getInstance().buildUrl(7, "sdkInit/enterServerV2")

    val dmaServiceUrl: String
    get() = HostDRManager.getInstance().buildUrl(3, DMA_PATH)

    val installInfoUrl: String
    get() = HostDRManager.getInstance().buildUrl(1, INSTALL_INFO_PATH)

    val registProfileUrl: String
        get() = HostDRManager.getInstance().buildUrl(3, REGIST_PROFILE_PATH)

    /**
     * passportHomeUrl, signinPassportUrl, installServiceUrl and the two store routes are declared
     * nullable.
     */
    val passportHomeUrl: String?
        get() = HostDRManager.getInstance().buildUrl(3, PASSPORT_HOME_PATH)

    val signinPassportUrl: String?
        get() = HostDRManager.getInstance().buildUrl(3, OFFICIAL_PASSPORT_PATH)

    val installServiceUrl: String?
        get() = HostDRManager.getInstance().buildUrl(3, PASSPORT_INSTALL_SERVICE_PATH)

    val storeSelectUrl: String?
        get() = HostDRManager.getInstance().buildUrl(3, STORE_SELECT_PATH)

    val storePayUrl: String?
        get() = HostDRManager.getInstance().buildUrl(3, STORE_PAY_PATH)
    /**
     * Support page route, passed with id 3.
     */
    val faqUrl: String
        get() = HostDRManager.getInstance().buildUrl(3, SUPPORT_MYLIST_PATH)
    val tdUploadUrl: String
    get() = HostDRManager.getInstance().buildUrl(11, TD_UPLOAD_PATH)


    val webviewPullUrl: String
    get() = HostDRManager.getInstance().buildUrl(7, WEBVIEW_PULL_PATH)

    /**
     * Nullable, and built with id 8.
     */
    val psGifUrl: String?
    get() = HostDRManager.getInstance().buildUrl(8, PS_GIF_PATH)

    val gameButtonListUrl: String
    get() = HostDRManager.getInstance().buildUrl(7, GAME_BUTTON_LIST_PATH)
    //游戏按钮点击上报
    val gameButtonClickUrl: String
    get() = HostDRManager.getInstance().buildUrl(7, GAME_BUTTON_CLICK_PATH)

    //离线模式运行的一些数据
    val offlineUploadUrl: String
    get() = HostDRManager.getInstance().buildUrl(11, OFFLINE_UPLOAD_PATH)
    /** The tracked SDK and game events go to the collect-data host, id 8. */
    val eventTrackUrl: String
    get() = HostDRManager.getInstance().buildUrl(8, EVENT_TRACK_PATH)
    //服务协议
    val servicePrivacyUrl: String?
        get() = HostDRManager.getInstance().buildUrl(1, SERVICE_PRIVACY_PATH)
    //隐私政策
    val privacyUrl: String?
    get() = HostDRManager.getInstance().buildUrl(1, PRIVACY_PATH)

    /**
     * Huawei submit uses the "submit" path, and huaweiDeliverUrl below uses the matching
     * "callback" path. Both use id 5.
     */
    val huaweiSubmitUrl: String
    get() = HostDRManager.getInstance().buildUrl(5, HUAWEI_SUBMIT_PATH)

    val huaweiDeliverUrl: String
    get() = HostDRManager.getInstance().buildUrl(5, HUAWEI_CALLBACK_PATH)

    //samsung补单
    val samsungDeliverUrl: String
        get() = HostDRManager.getInstance().buildUrl(5, SAMSUNG_CALLBACK_PATH)

    //samsung提单
    val samsungSubmitUrl: String
        get() = HostDRManager.getInstance().buildUrl(5, SAMSUNG_SUBMIT_PATH)

    //dmm补单
    val dmmDeliverUrl: String
        get() = HostDRManager.getInstance().buildUrl(5, DMM_CALLBACK_PATH)

    //dmm提单
    val dmmSubmitUrl: String
        get() = HostDRManager.getInstance().buildUrl(5, DMM_SUBMIT_PATH)
    /**
     * Reads TERMS_PATH with id 3.
     */
    val koreaPrivacyUrl: String
        get() = HostDRManager.getInstance().buildUrl(3, TERMS_PATH)
    val vgmPrivacyUrl: String
        get() = HostDRManager.getInstance().buildUrl(3, VGM_PRIVACY_PATH)
    val vgmServiceUrl: String
        get() = HostDRManager.getInstance().buildUrl(3, VGM_SERVICE_PATH)
    /**
     * String equality is case-sensitive, and PRODUCT_VGM.equals gives false when the product name
     * is null. For example, "VGM" would also give false.
     */
    val isVgm: Boolean
        get() = PRODUCT_VGM == HostDRManager.getInstance().getProductName()
    /**
     * Uses id 5 with MOBILE_OPEN_PATH.
     */
    val mobileOpenUrl: String
        get() = HostDRManager.getInstance().buildUrl(5, MOBILE_OPEN_PATH)

    /**
     * Each store's "Deliver" getter reads its *_CALLBACK_PATH constant, and each "Submit" getter
     * reads *_SUBMIT_PATH. All use id 5.
     */
    val googlePlayDeliverUrl: String
        get() = HostDRManager.getInstance().buildUrl(5, GOOGLE_PLAY_CALLBACK_PATH)

    /**
     * The Async variants append "Async" to the same Google Play segment.
     */
    val googlePlayDeliverAsyncUrl: String
        get() = HostDRManager.getInstance().buildUrl(5, GOOGLE_PLAY_CALLBACK_ASYNC_PATH)

    val googlePlaySubmitUrl: String
        get() = HostDRManager.getInstance().buildUrl(5, GOOGLE_PLAY_SUBMIT_PATH)

    val googlePlaySubmitAsyncUrl: String
        get() = HostDRManager.getInstance().buildUrl(5, GOOGLE_PLAY_SUBMIT_ASYNC_PATH)

    /**
     * Google Play submit through the popup path, with id 5.
     */
    val googlePlaySubmitPopupUrl: String
        get() = HostDRManager.getInstance().buildUrl(5, GOOGLE_PLAY_SUBMIT_POPUP_PATH)

    val oneStoreSubmitUrl: String
        get() = HostDRManager.getInstance().buildUrl(5, ONE_STORE_SUBMIT_PATH)

    /**
     * Reads the "callback_v5" path, not a plain "callback".
     */
    val oneStoreDeliverUrl: String
        get() = HostDRManager.getInstance().buildUrl(5, ONE_STORE_CALLBACK_PATH)
    val amazonSubmitUrl: String
        get() = HostDRManager.getInstance().buildUrl(5, AMAZON_SUBMIT_PATH)

    /**
     * Amazon callback path, with id 5.
     */
    val amazonDeliverUrl: String
        get() = HostDRManager.getInstance().buildUrl(5, AMAZON_CALLBACK_PATH)

    /** Whether the server has third-party payment open for the purchase's player. */
    fun getThirdPaymentStatusURL(): String = HostDRManager.getInstance().buildUrl(5, "third_payment/status")
}
