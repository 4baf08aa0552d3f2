/*
 * Persists login state for the global channel as key-value preferences: agreement and privacy
 * flags, Google login library and user mode, display name, third-party binding data and saved
 * credentials. Most values go through BaseLoginStorage helpers, while flags owned by this channel
 * are read and written directly with SharedPrefsHelper under SP_NAME. Several getters migrate
 * lazily: when the base value is empty or false they read an older SP_NAME key, write it through
 * the base setter and delete the old key, so the fallback runs only until that key is gone.
 * Passwords are encrypted with CryptoHelper before reaching the base store and decrypted when read
 * back, so saves and reads must both go through these methods.
 */
package com.lanrato.riversdk.globallogin

import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.component.core.model.PlatformInfo
import com.lanrato.riversdk.data.PrefKeys
import com.lanrato.riversdk.core.login.model.UserInfo
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.login.BaseLoginStorage
import com.lanrato.riversdk.update.CryptoHelper
import com.lanrato.riversdk.userdata.GlobalUserInformation
import com.lanrato.riversdk.SharedPrefsHelper
import com.lanrato.riversdk.StringUtils
import org.json.JSONObject

/**
 * A Kotlin object, so every caller shares one instance; it holds no mutable fields, and all state
 * lives in preferences or GlobalUserInformation, reached through the Context passed to each call.
 */
object GlobalLoginDao : BaseLoginStorage() {
    /*
     * 渠道内部使用的key
     */

    private const val SP_NAME = "RIVERSDK_GLOBAL_LOGIN_SP_STORAGE"

    const val TAG = "GlobalLoginDao"

    /**
     * Returns "1" when nothing has been stored; setGoogleLoginLib writes the same SP_NAME key.
     */
    fun getGoogleLoginLib(context: Context?): String = SharedPrefsHelper.getString(
        context,
        SP_NAME,
        "PREF_CURR_GOOGLE_LOGIN_LIB",
        "1"
    )

    /**
     * Defaults to "2" when unset and is written by setUserMode; the value stays a raw String, so
     * callers compare strings.
     */
    fun getUserMode(context: Context?) = SharedPrefsHelper.getString(
        context,
        SP_NAME,
        "PREF_USER_MODE",
        "2"
    )


    override fun getUsername(context: Context?): String {
        // The old channel key is read once, copied to the common key and then removed.
        return super.getUsername(context).ifEmpty {
            // 通用key中没有数据时，读取渠道旧key中的数据，同时删除旧的key
            if (SharedPrefsHelper.hasKey(context, SP_NAME, "PREF_USERNAME")) {
                // Runs only when the common value is empty and the old key exists. An old value
                // that is itself empty is still copied and removed, and "" is returned.
                val oldUsername = SharedPrefsHelper.getString(
                    context, SP_NAME, "PREF_USERNAME", ""
                )
                setUsername(context, oldUsername)
                SharedPrefsHelper.removeKey(context, SP_NAME, "PREF_USERNAME")
                oldUsername
            } else {
                ""
            }
        }
    }

    /**
     * Read through the base helper; setDisplayName and onSaveUserData write the same key.
     */
    fun getDisplayName(context: Context?): String =
        super.getStringPref(context, "PREF_DISPLAY_NAME", "")

    /**
     * Reads COMMON_SP_NAME directly instead of going through getStringPref.
     */
    fun getEmailName(context: Context?): String =
        SharedPrefsHelper.getString(
            context, BaseLoginStorage.COMMON_SP_NAME, "PREF_EMAIL_NAME", ""
        )

    /**
     * The per-platform name and account getters below all default to "" and read keys named like
     * those saveThirdPartyBindInfo puts in its bundle.
     */
    fun getFbAccount(context: Context?): String = super.getStringPref(
        context, "PREF_FB_ACCOUNT", ""
    )

    fun getFbName(context: Context?): String = super.getStringPref(
        context, "PREF_FB_NAME", ""
    )

    fun getGpAccount(context: Context?): String = super.getStringPref(
        context, "PREF_GP_ACCOUNT", ""
    )

    fun getGpName(context: Context?): String = super.getStringPref(
        context, "PREF_GP_NAME", ""
    )

    fun getHuaweiAccount(context: Context?): String =
        super.getStringPref(context, "PREF_HUAWEI_ACCOUNT", "")

    fun getHuaweiName(context: Context?): String =
        super.getStringPref(context, "PREF_HUAWEI_NAME", "")

    fun getLineAccount(context: Context?): String = super.getStringPref(
        context, "PREF_LINE_ACCOUNT", ""
    )

    fun getLineName(context: Context?): String = super.getStringPref(
        context, "PREF_LINE_NAME", ""
    )

    fun getNaverAccount(context: Context?): String =
        super.getStringPref(context, "PREF_NAVER_ACCOUNT", "")

    fun getNaverName(context: Context?): String =
        super.getStringPref(context, "PREF_NAVER_NAME", "")


    /**
     * 认证信息
     */
    override fun getAllAccounts(context: Context?): List<UserInfo> = super.getString(
        context, "PREF_ACCOUNTS", ""
    ).let { accountString ->
        when {
            // A blank string, including one made only of spaces, yields an empty list without
            // calling decrypt.
            accountString.isBlank() -> emptyList()
            else -> {
                // Each comma-separated entry is the account name, a '-', then the encrypted
                // password, whose Base64 holds no '-', so the name ends at the last '-'. An entry
                // with none has an empty password. Empty entries, such as from a trailing comma,
                // are skipped, and only the part before the first '-' is logged.
                accountString.split(",").takeIf { list -> list.isNotEmpty() }
                    ?.filter { account -> account.isNotEmpty() }?.map { account ->
                        // 只记录账号名，不记录密码
                        LogHelper.e(TAG, "getAllAccountInfo accounts:${account.substringBefore("-")}")
                        // Example: "a-b-c" becomes name "a-b" and encrypted password "c", while
                        // "bob" becomes name "bob" and password "".
                        val accountsArr = listOf(account.substringBeforeLast("-"), account.substringAfterLast("-", ""))
                        LogHelper.e(TAG, "getAllAccountInfo accountsArr:${accountsArr[0]}")
                        // decrypt receives every password part, including an empty one. The
                        // entries keep the order they have in the stored string.
                        UserInfo(
                            accountsArr[0],
                            CryptoHelper.getInstance().decrypt(accountsArr[1])
                        )
                    }?.toList() ?: emptyList()
            }

        }
    }

    fun getTwAccount(context: Context?): String = super.getStringPref(
        context, "PREF_TW_ACCOUNT", ""
    )

    fun getTwName(context: Context?): String = super.getStringPref(
        context, "PREF_TW_NAME", ""
    )

    fun getVkAccount(context: Context?): String = super.getStringPref(
        context, "PREF_VK_ACCOUNT", ""
    )

    fun getVkName(context: Context?): String =
        super.getStringPref(context, "PREF_VK_NAME", "")


    /**
     * A null displayName is passed to the base setter unchanged.
     */
    fun setDisplayName(context: Context?, displayName: String?) {
        super.setStringPref(
            context, "PREF_DISPLAY_NAME", displayName
        )
    }


    /**
     * Defaults to false, so a fresh install counts as not accepted until
     * setAgreementAccepted(true) is called.
     */
    fun isAgreementAccepted(context: Context?): Boolean = SharedPrefsHelper.getBoolean(
        context, SP_NAME, "PREF_AGREEMENT_STATE", false
    )

    fun setAgreementAccepted(context: Context?, accepted: Boolean) =
        SharedPrefsHelper.putBoolean(context, SP_NAME, "PREF_AGREEMENT_STATE", accepted)

    /**
     * Shares SP_NAME with the other agreement flag but uses a key from PrefKeys; isDmaAgreed reads
     * the same key, with false as the default.
     */
    fun setDmaAgreement(context: Context?, isAccepted: Boolean) {
        SharedPrefsHelper.putBoolean(
            context, SP_NAME, PrefKeys.DMA_AGREEMENT_STATE, isAccepted
        )
    }

    fun isDmaAgreed(context: Context?): Boolean {
        return SharedPrefsHelper.getBoolean(
            context, SP_NAME, PrefKeys.DMA_AGREEMENT_STATE, false
        )
    }

    /**
     * Stored as an Int rather than a Boolean; isAgeClassificationDialogShown treats only 1 as
     * true.
     */
    fun setAgeClassificationDialog(context: Context?, isShow: Int) = SharedPrefsHelper.putInt(
        context, SP_NAME, "PREF_SHOW_AGE_CLASSIFICATION_DIALOG", isShow
    )

    /**
     * Defaults to 1 when unset, so this is true until another value is saved; storing 0 or 2 makes
     * it false.
     */
    fun isAgeClassificationDialogShown(context: Context?): Boolean =
        SharedPrefsHelper.getInt(
            context, SP_NAME, "PREF_SHOW_AGE_CLASSIFICATION_DIALOG", 1
        ) == 1


    /**
     * The privacy getters and setters use the SharedPrefsHelper overloads without a store name, so
     * these values live outside SP_NAME and COMMON_SP_NAME. Config defaults to "", while rule and
     * switch default to 0.
     */
    fun getPrivacyConfig(context: Context?): String = SharedPrefsHelper.getString(
        context, "PREF_SHOW_PRIVACY_CONFIG", ""
    )

    fun setPrivacyConfig(context: Context?, ruleConfig: String) = SharedPrefsHelper.putString(
        context, "PREF_SHOW_PRIVACY_CONFIG", ruleConfig
    )

    fun getPrivacyRule(context: Context?): Int = SharedPrefsHelper.getInt(
        context, "PREF_SHOW_PRIVACY_RULE", 0
    )

    fun setPrivacyRule(context: Context?, privacyRule: Int) = SharedPrefsHelper.putInt(
        context, "PREF_SHOW_PRIVACY_RULE", privacyRule
    )

    fun getPrivacySwitch(context: Context?): Int = SharedPrefsHelper.getInt(
        context, "PREF_SHOW_PRIVACY_SWITCH", 0
    )

    fun setPrivacySwitch(context: Context?, privacySwitch: Int) = SharedPrefsHelper.putInt(
        context, "PREF_SHOW_PRIVACY_SWITCH", privacySwitch
    )

    /**
     * Defaults to "0". setEmailBindStatus stores null as "", after which this returns "" rather
     * than "0".
     */
    fun getEmailBindStatus(context: Context?): String = SharedPrefsHelper.getString(
        context, BaseLoginStorage.COMMON_SP_NAME, "PREF_IS_BIND_EMAIL", "0"
    )

    fun setEmailBindStatus(context: Context?, bindStatus: String?) = SharedPrefsHelper.putString(
        context, BaseLoginStorage.COMMON_SP_NAME, "PREF_IS_BIND_EMAIL", bindStatus ?: ""
    )

    /**
     * Defaults to false; setFirstMigrateCodeLogin writes the same SP_NAME key.
     */
    fun isFirstMigrateCodeLogin(context: Context?): Boolean = SharedPrefsHelper.getBoolean(
        context, SP_NAME, "PREF_FIRST_MIGRATE_CODE_LOGIN", false
    )

    fun getPhoneBindStatus(context: Context?): String = SharedPrefsHelper.getString(
        context, BaseLoginStorage.COMMON_SP_NAME, PrefKeys.IS_BIND_PHONE, "0"
    )

    /**
     * Unlike setEmailBindStatus, a null bindStatus is passed through as is rather than replaced
     * with "".
     */
    fun setPhoneBindStatus(context: Context?, bindStatus: String?) = SharedPrefsHelper.putString(
        context, BaseLoginStorage.COMMON_SP_NAME, PrefKeys.IS_BIND_PHONE, bindStatus
    )

    /**
     * Read through the base helper with "0" as the default, while the phone and email status
     * getters read COMMON_SP_NAME directly.
     */
    fun getThirdBindStatus(context: Context?): String =
        super.getStringPref(context, PrefKeys.IS_BIND_THIRD, "0")


    fun setFirstMigrateCodeLogin(context: Context?, isFirstMigrateCode: Boolean) =
        SharedPrefsHelper.putBoolean(
            context, SP_NAME, "PREF_FIRST_MIGRATE_CODE_LOGIN", isFirstMigrateCode
        )

    /**
     * The bound flags are returned as Strings and are "0" when unset. saveThirdPartyBindInfo
     * writes keys with these names and may store "" when a field is missing from the response.
     */
    fun isFbBound(context: Context?): String = super.getStringPref(
        context, "PREF_IS_BIND_FB", "0"
    )

    fun isGpBound(context: Context?): String = super.getStringPref(
        context, "PREF_IS_BIND_GP", "0"
    )

    fun isHuaweiBound(context: Context?): String = super.getStringPref(
        context, "PREF_IS_BIND_HUAWEI", "0"
    )

    fun isLineBound(context: Context?): String = super.getStringPref(
        context, "PREF_IS_BIND_LINE", "0"
    )

    fun isNaverBound(context: Context?): String = super.getStringPref(
        context, "PREF_IS_BIND_NAVER", "0"
    )

    fun isPgsBound(context: Context?): String = super.getStringPref(
        context, "PREF_IS_BIND_PGS", "0"
    )

    fun isTwBound(context: Context?): String = super.getStringPref(
        context, "PREF_IS_BIND_TW", "0"
    )

    fun isVkBound(context: Context?): String = super.getStringPref(
        context, "PREF_IS_BIND_VK", "0"
    )

    /**
     * Does nothing when data is null. Otherwise each field is read with optString, which yields ""
     * for a missing key. The value is mirrored into GlobalUserInformation through the also block
     * and collected into one Bundle of 24 entries, stored with a single saveBundle call. A field
     * absent from data therefore replaces any earlier value with "", both in memory and in the
     * saved bundle.
     */
    fun saveThirdPartyBindInfo(context: Context?, type: UserType, data: JSONObject?) {
        // 32 is only the initial capacity, which covers the 24 entries put below.
        val bundle = Bundle(32)
        data?.let {
            bundle.putString(
                "PREF_IS_BIND_GP", data.optString("IS_BIND_GP").also {
                    GlobalUserInformation.setBindGooglePlay(it)
                })
            bundle.putString(
                "PREF_GP_NAME", data.optString("GP_NAME").also {
                    GlobalUserInformation.setGpName(it)
                })
            bundle.putString(
                "PREF_GP_ACCOUNT", data.optString("GP_ACCOUNT").also {
                    GlobalUserInformation.setGpAccount(it)
                })
            bundle.putString(
                "PREF_IS_BIND_FB", data.optString("IS_BIND_FB").also {
                    GlobalUserInformation.setBindFacebook(it)
                })
            bundle.putString(
                "PREF_FB_NAME", data.optString("FB_NAME").also {
                    GlobalUserInformation.setFbName(it)
                })
            bundle.putString(
                "PREF_FB_ACCOUNT", data.optString("FB_ACCOUNT").also {
                    GlobalUserInformation.setFbAccount(it)
                })
            bundle.putString(
                "PREF_IS_BIND_TW", data.optString("IS_BIND_TW").also {
                    GlobalUserInformation.setBindTwitter(it)
                })
            bundle.putString(
                "PREF_TW_NAME", data.optString("TW_NAME").also {
                    GlobalUserInformation.setTwName(it)
                })
            bundle.putString(
                "PREF_TW_ACCOUNT", data.optString("TW_ACCOUNT").also {
                    GlobalUserInformation.setTwAccount(it)
                })
            bundle.putString(
                "PREF_IS_BIND_LINE", data.optString("IS_BIND_LINE").also {
                    GlobalUserInformation.setBindLine(it)
                })
            bundle.putString(
                "PREF_LINE_NAME", data.optString("LINE_NAME").also {
                    GlobalUserInformation.setLineName(it)
                })
            bundle.putString(
                "PREF_LINE_ACCOUNT", data.optString("LINE_ACCOUNT").also {
                    GlobalUserInformation.setLineAccount(it)
                })
            bundle.putString(
                "PREF_IS_BIND_NAVER", data.optString("IS_BIND_NAVER").also {
                    GlobalUserInformation.setBindNaver(it)
                })
            bundle.putString(
                "PREF_NAVER_NAME", data.optString("NAVER_NAME").also {
                    GlobalUserInformation.setNaverName(it)
                })
            bundle.putString(
                "PREF_NAVER_ACCOUNT", data.optString("NAVER_ACCOUNT").also {
                    GlobalUserInformation.setNaverAccount(it)
                })
            // The JSON field is IS_BIND_HW while the stored key is PREF_IS_BIND_HUAWEI; the name
            // and account fields use the HUAWEI_ spelling.
            bundle.putString(
                "PREF_IS_BIND_HUAWEI", data.optString("IS_BIND_HW").also {
                    GlobalUserInformation.setBindHuawei(it)
                })
            bundle.putString(
                "PREF_HUAWEI_NAME", data.optString("HUAWEI_NAME").also {
                    GlobalUserInformation.setHuaweiName(it)
                })
            bundle.putString(
                "PREF_HUAWEI_ACCOUNT", data.optString("HUAWEI_ACCOUNT").also {
                    GlobalUserInformation.setHuaweiAccount(it)
                })
            // PGS has only a bound flag; no name or account is read for it.
            bundle.putString(
                "PREF_IS_BIND_PGS", data.optString("IS_BIND_PGS").also {
                    GlobalUserInformation.setBindPGS(it)
                })
            bundle.putString(
                "PREF_IS_BIND_VK", data.optString("IS_BIND_VK").also {
                    GlobalUserInformation.setBindVK(it)
                })
            bundle.putString(
                "PREF_VK_NAME", data.optString("VK_NAME").also {
                    GlobalUserInformation.setVkName(it)
                })
            bundle.putString(
                "PREF_VK_ACCOUNT", data.optString("VK_ACCOUNT").also {
                    GlobalUserInformation.setVkAccount(it)
                })
            // The getters for the email and phone flags read COMMON_SP_NAME directly rather than
            // through the base helper.
            bundle.putString(
                "PREF_IS_BIND_EMAIL", data.optString("IS_BIND_EMAIL").also {
                    GlobalUserInformation.setBindEmail(it)
                })
            bundle.putString(
                PrefKeys.IS_BIND_PHONE, data.optString("IS_BIND_PHONE").also {
                    GlobalUserInformation.setBindPhone(it)
                })
            // Called once, after every field has been mirrored, so memory is updated before
            // storage.
            super.saveBundle(context, bundle)
        }
    }


    /**
     * The base save runs first. DISPLAY_NAME and AREA are applied only when the key is present, so
     * a response without them keeps the previous values. AREA is set only in GlobalUserInformation
     * and is not persisted here.
     */
    override fun onSaveUserData(context: Context?, userType: UserType?, data: JSONObject?) {
        super.onSaveUserData(context, userType, data)
        if (data?.has("DISPLAY_NAME") == true) {
            val displayName = data.optString("DISPLAY_NAME")
            setDisplayName(context, displayName)
            GlobalUserInformation.setDisplayName(displayName)
        }

        if (data?.has("AREA") == true) {
            val area = data.optString("AREA")
            GlobalUserInformation.setArea(area)
        }
    }

    /**
     * Only NORMAL_TYPE with a non-empty username and password stores credentials: the username,
     * the password encrypted by savePassword, and an account list entry added by saveCredentials.
     * Every type, including NORMAL_TYPE with empty input, still records the login type and turns
     * on auto logon.
     */
    override fun saveAccount(context: Context?, username: String?, password: String?, userType: UserType) {
        when (userType) {
            UserType.NORMAL_TYPE -> {
                if (StringUtils.isNotEmpty(username) && StringUtils.isNotEmpty(password)) {
                    setUsername(context, username)
                    savePassword(context, password)
                    saveCredentials(context, username, password)
                }
            }

            else -> {}
        }

        // Dispatches to the override below, so Google credential platforms are stored as
        // UserType.GOOGLE_CREDENTIAL.
        setLoginType(context, userType)

        // 保存自动登录的flag
        setAutoLogon(context, true)
    }

    /**
     * Encrypts before handing off to the base, which matches the decrypt in getAllAccounts. An
     * empty account or password writes nothing.
     */
    override fun saveCredentials(context: Context?, account: String?, password: String?) {
        if (!StringUtils.isEmpty(account) && !StringUtils.isEmpty(password)) {
            super.saveCredentials(context, account, CryptoHelper.getInstance().encrypt(password))
        }
    }

    // GOOGLE_CREDENTIAL 平台的类型统一按 UserType.GOOGLE_CREDENTIAL 保存
    override fun saveUserType(context: Context?, userType: UserType) {
        // Any UserType whose platform is GOOGLE_CREDENTIAL is collapsed to the single
        // UserType.GOOGLE_CREDENTIAL value; other types are stored as given. setLoginType applies
        // the same mapping.
        super.saveUserType(
            context,
            if (userType.platform == PlatformInfo.Platform.GOOGLE_CREDENTIAL) UserType.GOOGLE_CREDENTIAL else userType
        )
    }

    override fun setLoginType(context: Context?, userType: UserType) {
        super.setLoginType(
            context,
            if (userType.platform == PlatformInfo.Platform.GOOGLE_CREDENTIAL) UserType.GOOGLE_CREDENTIAL else userType
        )
    }

    override fun getUserType(context: Context?): String {
        // Same one-shot migration as getUsername: the old PREF_USERTYPE value is copied to the
        // common key and deleted.
        return super.getUserType(context).ifEmpty {
            // 通用key中没有数据时，读取渠道旧key中的数据，同时删除旧的key
            if (SharedPrefsHelper.hasKey(context, SP_NAME, "PREF_USERTYPE")) {
                val oldUserType = SharedPrefsHelper.getString(
                    context, SP_NAME, "PREF_USERTYPE", ""
                )
                // Writes the raw old string with setString, so the GOOGLE_CREDENTIAL mapping in
                // saveUserType is not applied to migrated values.
                super.setString(context, "PREF_USERTYPE", oldUserType)
                SharedPrefsHelper.removeKey(context, SP_NAME, "PREF_USERTYPE")
                oldUserType
            } else {
                ""
            }
        }
    }

    fun setGoogleLoginLib(context: Context?, loginLib: String) = SharedPrefsHelper.putString(
        context, SP_NAME, "PREF_CURR_GOOGLE_LOGIN_LIB", loginLib
    )

    fun setUserMode(context: Context?, userMode: String?) = SharedPrefsHelper.putString(
        context, SP_NAME, "PREF_USER_MODE", userMode
    )

    /**
     * A true base value returns at once. Only a false value leads to the old SP_NAME key. For
     * example, with the base false and the old key true, this returns true, writes true through
     * setAutoLogon and removes the old key, so later calls see only the base value.
     */
    override fun isAutoLogon(context: Context?): Boolean = super.isAutoLogon(context).let { flag ->
        // 如果本地没有记录，则读取旧版本KEY中的值，并删除旧版本的KEY
        flag || if (SharedPrefsHelper.hasKey(context, SP_NAME, "PREF_AUTO_LOGON_FLAG")) {
            SharedPrefsHelper.getBoolean(context, SP_NAME, "PREF_AUTO_LOGON_FLAG", false).also {
                setAutoLogon(context, it)
                SharedPrefsHelper.removeKey(context, SP_NAME, "PREF_AUTO_LOGON_FLAG")
            }
        } else {
            false
        }
    }

    /**
     * Same one-shot migration as isAutoLogon, for the PREF_AUTOLOGIN_V2 flag, copying the old
     * value through setAutoLoginV2.
     */
    override fun isAutoLoginV2(context: Context?): Boolean = super.isAutoLoginV2(context).let { v2Token ->
        v2Token || if (SharedPrefsHelper.hasKey(context, SP_NAME, "PREF_AUTOLOGIN_V2")) {
            SharedPrefsHelper.getBoolean(context, SP_NAME, "PREF_AUTOLOGIN_V2", false).also {
                setAutoLoginV2(context, it)
                SharedPrefsHelper.removeKey(context, SP_NAME, "PREF_AUTOLOGIN_V2")
            }
        } else {
            false
        }
    }

    /**
     * Non-empty passwords are encrypted; null or "" is stored unchanged, and getPassword skips
     * decrypt for those.
     */
    override fun savePassword(context: Context?, password: String?) {
        super.setString(
            context,
            "PREF_PWD",
            if (StringUtils.isNotEmpty(password)) CryptoHelper.getInstance()
                .encrypt(password) else password
        )
    }

    /**
     * The value from the base getter is treated as encrypted and is decrypted here.
     */
    override fun getPassword(context: Context?): String {
        var password = super.getPassword(context)
        if (password.isEmpty()) {
            // The old SP_NAME value is copied without decrypting and is then decrypted below
            // together with base values, so it is expected to be in the same encrypted form.
            if (SharedPrefsHelper.hasKey(context, SP_NAME, "PREF_PWD")) {
                password = SharedPrefsHelper.getString(
                    context, SP_NAME, "PREF_PWD", ""
                )
                super.setString(context, "PREF_PWD", password)
                SharedPrefsHelper.removeKey(context, SP_NAME, "PREF_PWD")
            }
        }
        // An empty value is returned as "" without calling decrypt.
        if (StringUtils.isNotEmpty(password)) {
            password = CryptoHelper.getInstance().decrypt(password)
        }
        return password
    }
}
