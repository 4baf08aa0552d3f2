/*
 * Keeps the user's account-binding flags, per-platform names and accounts and a few login settings
 * in one process-wide singleton backed by GlobalLoginDao. Callers run init or ensureInit first,
 * which stores a context and fills unset cloud settings with defaults; if no context was stored,
 * the context getter falls back to the application. Most getters reread GlobalLoginDao on every
 * call and cache the result in the matching field, so a value from an in-memory setter lasts only
 * until the next get. The phone, email and Google-lib getters read the DAO only while their field
 * is empty, and area lives only in memory.
 */
package com.lanrato.riversdk.userdata

import android.content.Context
import com.lanrato.riversdk.component.core.model.PlatformInfo
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.cloudsettings.RiverSDKSettings
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.globallogin.GlobalLoginDao
import com.lanrato.riversdk.globalutils.ResourceAdapters
import com.lanrato.riversdk.StringUtils

object GlobalUserInformation {
    private const val TAG = "GlobalUserInformation"

    /**
     * Volatile makes the flag written by init visible to ensureInit calls on other threads.
     */
    @Volatile
    private var initialized: Boolean = false

    /**
     * Holds an application context; once the fallback fills it, later reads return that same
     * stored value without asking the proxy again.
     */
    private var context: Context? = null
        get() {
            // Fall back to the application when no context has been set
            if (field == null) {
                field = RiverSDKApplicationProxy.getApplication()
            }
            return field
        }

    /**
     * Binding flags are kept as strings; each getter below refreshes its flag from GlobalLoginDao
     * before returning it.
     */
    private var bindGooglePlay = ""

    //FB登录账号是否已绑定
    private var bindFacebook = ""

    private var bindTwitter = ""

    private var bindLine = ""

    private var bindNaver = ""

    private var bindHuawei = ""

    private var bindVK = ""

    private var bindPGS = ""

    /**
     * Nullable because setBindEmail accepts null, though it stores "" in that case; getBindEmail
     * reloads from the DAO only while this is empty.
     */
    private var bindEmail: String? = ""

    private var bindThird = ""

    //用户是否绑定了Phone
    private var bindPhone: String? = ""

    /**
     * Per-platform display names; like the accounts below, each is overwritten from GlobalLoginDao
     * whenever its getter runs.
     */
    private var gpName = ""

    private var fbName = ""

    private var twName = ""

    private var lineName = ""

    private var naverName = ""

    private var huaweiName = ""

    private var vkName = ""

    private var gpAccount = ""

    private var fbAccount = ""

    private var twAccount = ""

    private var lineAccount = ""

    private var naverAccount = ""

    private var huaweiAccount = ""

    private var vkAccount = ""

    private var displayName = ""

    /**
     * Set together by saveDmmGamesId, which also persists both values.
     */
    private var dmmGamesId = ""

    private var dmmGamesIdSignature = ""

    /**
     * Area is never read from or written to GlobalLoginDao, so it starts as "" in each process
     * until setArea is called.
     */
    private var area = ""

    /**
     * Cached Google login library type; "2" selects the credential platform in setGoogleLoginLib.
     */
    private var googleLoginLib: String? = ""


    /**
     * Computed on every read from the brand adapter; nothing is cached here.
     */
    val platformId: String
        get() = ResourceAdapters.brandAdapter.getPlatformId()

    /**
     * Make initialization
     *
     */
    fun init(context: Context?) {
        // Storing the application context instead of the caller's keeps an Activity from being
        // held; a null argument stores null, so the getter falls back to the application.
        this.context = context?.applicationContext
        // The raw argument is passed here, so with a null context the resource-backed settings are
        // left unset.
        loadSettings(context)

        // Set only after loadSettings returns; if loading throws, the flag stays false and the
        // next ensureInit runs init again.
        initialized = true
    }

    /**
     * Make initialization if necessary
     *
     */
    fun ensureInit(context: Context?) {
        // The context is replaced on every call, even when init has already run.
        this.context = context?.applicationContext
        if (!initialized) {
            init(context)
        }
    }

    /**
     * Clear the cached user data
     *
     */
    fun clearAll() {
        // Only memory is reset, and values persisted through GlobalLoginDao remain, so most
        // getters read them back. area is not reset here.
        bindGooglePlay = ""
        // Emptying bindEmail, bindPhone and googleLoginLib makes their getters reload from
        // GlobalLoginDao on the next call.
        bindEmail = ""
        bindPhone = ""
        bindFacebook = ""
        bindTwitter = ""
        bindLine = ""
        bindNaver = ""
        bindHuawei = ""
        bindVK = ""
        bindPGS = ""
        bindThird = ""
        gpName = ""
        fbName = ""
        lineName = ""
        naverName = ""
        huaweiName = ""
        vkName = ""
        gpAccount = ""
        fbAccount = ""
        twAccount = ""
        lineAccount = ""
        naverAccount = ""
        huaweiAccount = ""
        vkAccount = ""
        displayName = ""
        dmmGamesId = ""
        dmmGamesIdSignature = ""

        googleLoginLib = ""
    }


    fun getBindGooglePlay(): String {
        // The persisted value replaces whatever setBindGooglePlay stored; every bind, name and
        // account getter except phone and email follows this pattern.
        bindGooglePlay = GlobalLoginDao.isGpBound(context)
        return bindGooglePlay
    }

    fun setBindGooglePlay(bindGooglePlay: String) {
        // Writes memory only; nothing is persisted, so the next getter call replaces it.
        GlobalUserInformation.bindGooglePlay = bindGooglePlay
    }

    fun getBindFacebook(): String {
        bindFacebook = GlobalLoginDao.isFbBound(context)
        return bindFacebook
    }

    fun setBindFacebook(bindFacebook: String) {
        GlobalUserInformation.bindFacebook = bindFacebook
    }

    fun getBindTwitter(): String {
        bindTwitter = GlobalLoginDao.isTwBound(context)
        return bindTwitter
    }

    fun setBindTwitter(bindTwitter: String) {
        GlobalUserInformation.bindTwitter = bindTwitter
    }

    fun getBindLine(): String {
        bindLine = GlobalLoginDao.isLineBound(context)
        return bindLine
    }

    fun setBindLine(bindLine: String) {
        GlobalUserInformation.bindLine = bindLine
    }

    fun getBindNaver(): String {
        bindNaver = GlobalLoginDao.isNaverBound(context)
        return bindNaver
    }

    fun setBindNaver(bindNaver: String) {
        GlobalUserInformation.bindNaver = bindNaver
    }

    fun getBindHuawei(): String {
        bindHuawei = GlobalLoginDao.isHuaweiBound(context)
        return bindHuawei
    }

    fun setBindHuawei(bindHuawei: String) {
        GlobalUserInformation.bindHuawei = bindHuawei
    }

    fun getBindVK(): String {
        bindVK = GlobalLoginDao.isVkBound(context)
        return bindVK
    }

    fun setBindVK(bindVK: String) {
        GlobalUserInformation.bindVK = bindVK
    }

    fun getBindPGS(): String {
        bindPGS = GlobalLoginDao.isPgsBound(context)
        return bindPGS
    }

    fun setBindPGS(bindPGS: String) {
        GlobalUserInformation.bindPGS = bindPGS
    }

    fun getBindThird(): String {
        bindThird = GlobalLoginDao.getThirdBindStatus(context)
        return bindThird
    }

    fun setBindThird(bindStatus: String) {
        GlobalUserInformation.bindThird = bindStatus
    }

    fun getBindPhone(): String? {
        // Example: after setBindPhone("1") this returns "1" without touching the DAO; after
        // setBindPhone(null) the field is "", so the DAO is read again.
        if (StringUtils.isEmpty(bindPhone)) {
            bindPhone = GlobalLoginDao.getPhoneBindStatus(context)
        }
        return bindPhone
    }

    fun setBindPhone(bindPhone: String?) {
        // Null becomes "" so the emptiness check in getBindPhone still triggers a reload.
        GlobalUserInformation.bindPhone = bindPhone ?: ""
    }

    fun getGpName(): String {
        gpName = GlobalLoginDao.getGpName(context)
        return gpName
    }

    fun setGpName(gpName: String) {
        GlobalUserInformation.gpName = gpName
    }

    fun getFbName(): String {
        fbName = GlobalLoginDao.getFbName(context)
        return fbName
    }

    fun setFbName(fbName: String) {
        GlobalUserInformation.fbName = fbName
    }

    fun getTwName(): String {
        twName = GlobalLoginDao.getTwName(context)
        return twName
    }

    fun setTwName(twName: String) {
        GlobalUserInformation.twName = twName
    }

    fun getLineName(): String {
        lineName = GlobalLoginDao.getLineName(context)
        return lineName
    }

    fun setLineName(lineName: String) {
        GlobalUserInformation.lineName = lineName
    }

    fun getNaverName(): String {
        naverName = GlobalLoginDao.getNaverName(context)
        return naverName
    }

    fun setNaverName(naverName: String) {
        GlobalUserInformation.naverName = naverName
    }

    fun getHuaweiName(): String {
        huaweiName = GlobalLoginDao.getHuaweiName(context)
        return huaweiName
    }

    fun setHuaweiName(huaweiName: String) {
        GlobalUserInformation.huaweiName = huaweiName
    }

    fun getVkName(): String {
        vkName = GlobalLoginDao.getVkName(context)
        return vkName
    }

    fun setVkName(vkName: String) {
        GlobalUserInformation.vkName = vkName
    }

    fun getGpAccount(): String {
        gpAccount = GlobalLoginDao.getGpAccount(context)
        return gpAccount
    }

    fun setGpAccount(gpAccount: String) {
        GlobalUserInformation.gpAccount = gpAccount
    }

    fun getFbAccount(): String {
        fbAccount = GlobalLoginDao.getFbAccount(context)
        return fbAccount
    }

    fun setFbAccount(fbAccount: String) {
        GlobalUserInformation.fbAccount = fbAccount
    }

    fun getTwAccount(): String {
        twAccount = GlobalLoginDao.getTwAccount(context)
        return twAccount
    }

    fun setTwAccount(twAccount: String) {
        GlobalUserInformation.twAccount = twAccount
    }

    fun getLineAccount(): String? {
        lineAccount = GlobalLoginDao.getLineAccount(context)
        return lineAccount
    }

    fun setLineAccount(lineAccount: String) {
        GlobalUserInformation.lineAccount = lineAccount
    }

    fun getNaverAccount(): String {
        naverAccount = GlobalLoginDao.getNaverAccount(context)
        return naverAccount
    }

    fun setNaverAccount(naverAccount: String) {
        GlobalUserInformation.naverAccount = naverAccount
    }

    fun getHuaweiAccount(): String {
        huaweiAccount = GlobalLoginDao.getHuaweiAccount(context)
        return huaweiAccount
    }

    fun setHuaweiAccount(huaweiAccount: String) {
        GlobalUserInformation.huaweiAccount = huaweiAccount
    }

    fun getVkAccount(): String {
        vkAccount = GlobalLoginDao.getVkAccount(context)
        return vkAccount
    }

    fun setVkAccount(vkAccount: String) {
        GlobalUserInformation.vkAccount = vkAccount
    }

    fun getDisplayName(): String? {
        displayName = GlobalLoginDao.getDisplayName(context)
        return displayName
    }

    fun setDisplayName(displayName: String) {
        GlobalUserInformation.displayName = displayName
    }

    /**
     * 获取DmmGamesId
     *
     * @return DmmGamesId
     */
    fun getDmmGamesId(): String? {
        dmmGamesId = GlobalLoginDao.getDMMGamesId(context)
        return dmmGamesId
    }

    /**
     * 保存DmmGamesId和dmmGamesIdSignature
     */
    fun saveDmmGamesId(dmmGamesId: String, dmmGamesIdSignature: String) {
        // Memory is updated first, and both values are then persisted, so later getters reading
        // the DAO return the same pair.
        GlobalUserInformation.dmmGamesId = dmmGamesId
        GlobalUserInformation.dmmGamesIdSignature = dmmGamesIdSignature
        GlobalLoginDao.saveDMMGamesId(context, dmmGamesId, dmmGamesIdSignature)
    }

    fun getDmmGamesIdSignature(): String {
        // Read from GlobalLoginDao on each call, just like getDmmGamesId.
        dmmGamesIdSignature = GlobalLoginDao.getDMMGamesIdSignature(context)
        return dmmGamesIdSignature
    }

    fun getArea(): String {
        // Returns only the in-memory value; clearAll leaves it untouched.
        return area
    }

    fun setArea(area: String) {
        this.area = area
    }

    fun getBindEmail(): String? {
        // The DAO is consulted only while nothing is cached; a non-empty value set through
        // setBindEmail is returned as is.
        if (StringUtils.isEmpty(bindEmail)) {
            bindEmail = GlobalLoginDao.getEmailBindStatus(context)
        }
        return bindEmail
    }

    fun setBindEmail(bindEmail: String?) {
        GlobalUserInformation.bindEmail = bindEmail ?: ""
    }

    fun getGoogleLoginLib(): String? {
        // Returns the cached type if present; otherwise the persisted one is loaded and kept.
        if (StringUtils.isEmpty(googleLoginLib)) {
            googleLoginLib = GlobalLoginDao.getGoogleLoginLib(context)
        }
        return googleLoginLib
    }

    fun setGoogleLoginLib(googleLoginLib: String?) {
        // Null or empty input is ignored entirely: the cache, storage and UserType mapping all
        // keep their previous values.
        if (StringUtils.isNotEmpty(googleLoginLib)) {
            // Trimmed before saving, so " 2 " is stored and compared as "2".
            GlobalUserInformation.googleLoginLib = googleLoginLib!!.trim()

            //保存google登录的lib库类型
            GlobalLoginDao.setGoogleLoginLib(context, GlobalUserInformation.googleLoginLib!!)

            // Example: "2" maps GOOGLE_TYPE to GOOGLE_CREDENTIAL, while "1" or any other value
            // maps it to GOOGLEPLAY; this changes shared UserType state for every caller.
            if ("2" == GlobalUserInformation.googleLoginLib) {
                UserType.GOOGLE_TYPE.platform = PlatformInfo.Platform.GOOGLE_CREDENTIAL
            } else {
                UserType.GOOGLE_TYPE.platform = PlatformInfo.Platform.GOOGLEPLAY
            }
        }
    }

    /**
     * Fills each empty field of the settings object from app resources or the SDK data bundle, so
     * values already present are kept; the same instance is returned.
     */
    fun loadSettings(context: Context?): RiverSDKSettings {
        val riverSDKSettings: RiverSDKSettings =
            SDKInformation.getInstance().getRiverSDKSettings(context)

        // If the Third list has not been initialized , initialize
        if (riverSDKSettings.thirdLoginList.isNullOrEmpty()) {
            // The array is looked up by resource name at runtime; with a null context the list
            // stays null and is retried on the next call.
            riverSDKSettings.thirdLoginList =
                context?.resources?.getStringArray(
                    ResourceUtils.getArrayId(
                        context, "g1_sdk_third_login_type_array"
                    )
                )?.toMutableList()
        }

        // If the showPreLoginView has not been initialized , initialize
        if (StringUtils.isEmpty(riverSDKSettings.showPreLoginView)) {
            // Uses "0" when the bundle has no value for the key.
            riverSDKSettings.showPreLoginView =
                SDKInformation.getInstance().dataBundle
                    .getStringData("RiverSDK.ShowPreLoginView", "0")
        }

        // If the showWelcomeDialog has not been initialized , initialize
        if (StringUtils.isEmpty(riverSDKSettings.showWelcomeDialog)) {
            // Reads the bundle key RiverSDK.WelcomeDialogAlpha, with "1" as the default.
            riverSDKSettings.showWelcomeDialog =
                SDKInformation.getInstance().dataBundle
                    .getStringData("RiverSDK.WelcomeDialogAlpha", "1")
        }

        // If the koreaAgeLevel has not been initialized, initialize
        if (StringUtils.isEmpty(riverSDKSettings.koreaAgeLevel)) {
            // With a null context this assigns "", so the value is looked up again on the next
            // call.
            riverSDKSettings.koreaAgeLevel =
                context?.resources?.getInteger(ResourceUtils.getIntegerId(context, "g1_age_level"))
                    ?.toString() ?: ""
        }

        // If the userCenterTag has not been initialized, initialize
        if (StringUtils.isEmpty(riverSDKSettings.userCenterTag)) {
            // With the default "", the tag stays empty, so this lookup repeats on every
            // loadSettings call until a value exists.
            riverSDKSettings.userCenterTag =
                SDKInformation.getInstance().dataBundle
                    .getStringData("RiverSDK.CustomTag", "")
        }

        // If the collectPPAction has not been initialized, initialize
        if (StringUtils.isEmpty(riverSDKSettings.collectPPAction)) {
            // Uses "0" when the bundle has no value for the key.
            riverSDKSettings.collectPPAction =
                SDKInformation.getInstance().dataBundle
                    .getStringData("RiverSDK.CollectPPAction", "0")
        }

        // If the GoogleLoginLib has not been initialized, initialize
        if (StringUtils.isEmpty(riverSDKSettings.googleLoginLib)) {
            // The default "1" is not "2", so if this value were passed to setGoogleLoginLib it
            // would select GOOGLEPLAY.
            riverSDKSettings.googleLoginLib =
                SDKInformation.getInstance().dataBundle
                    .getStringData("RiverSDK.GoogleLoginLib", "1")
        }
        return riverSDKSettings
    }
}
