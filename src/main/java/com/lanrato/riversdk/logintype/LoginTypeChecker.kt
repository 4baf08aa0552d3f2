package com.lanrato.riversdk.logintype

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageView
import com.lanrato.riversdk.callback.ResultCallback2
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.presenter.LoginPresenter

/**
 * Which login types this game offers: the cloud setting thirdLoginList, or else the build's list
 * (string array g1_sdk_third_login_type_array), as UserType names. Also makes the login view's
 * buttons for them.
 */
object LoginTypeChecker {

    @JvmStatic
    val loginButtonFactory = LoginButtonFactory()

    /** The offered types as UserType names; null when neither the settings nor the build list any. */
    @JvmStatic
    fun getThirdLoginTypeArray(context: Context?): List<String>? {
        if (context == null) {
            return null
        }
        val fromSettings = SDKInformation.getInstance().getRiverSDKSettings(context).thirdLoginList
        if (!fromSettings.isNullOrEmpty()) {
            return fromSettings
        }
        val arrayId = ResourceUtils.getArrayId(context, "g1_sdk_third_login_type_array")
        if (arrayId == 0) {
            return null
        }
        return context.resources.getStringArray(arrayId).toList()
    }

    @JvmStatic
    fun isShowEmailLogin(context: Context?): Boolean = offers(context, UserType.EMAIL_TYPE)

    @JvmStatic
    fun isShowPhoneLogin(context: Context?): Boolean = offers(context, UserType.PHONE_TYPE)

    /** Whether the game offers this login type. */
    @JvmStatic
    fun containSupportLoginType(activity: Activity?, userType: UserType): Boolean = offers(activity, userType)

    /** The offered types a user can bind to the account: the third-party ones, as UserType names. */
    @JvmStatic
    fun getSupportBindType(context: Context?): List<String> {
        return getThirdLoginTypeArray(context).orEmpty().filter {
            val type = UserType.toUserType(it)
            type != UserType.NULL_TYPE && type.platform != null
        }
    }

    private fun offers(context: Context?, userType: UserType): Boolean {
        return getThirdLoginTypeArray(context)?.any { UserType.toUserType(it) == userType } ?: false
    }

    /** Makes the login view's button of a login type: its icon, or its name where it has none. */
    class LoginButtonFactory {

        fun getThirdLoginTypeArray(context: Context?): List<String>? = LoginTypeChecker.getThirdLoginTypeArray(context)

        fun createLoginButton(userType: UserType, activity: Activity?, presenter: LoginPresenter,
                              callback: ResultCallback2<Map<String, String>>): View? {
            if (activity == null || userType == UserType.NULL_TYPE) {
                return null
            }
            val iconName = ICONS[userType]
            val iconId = if (iconName == null) 0 else ResourceUtils.getDrawableId(activity, iconName)
            val button: View = if (iconId != 0) {
                ImageView(activity).apply { setImageResource(iconId) }
            } else {
                Button(activity).apply { text = userType.getName() }
            }
            button.contentDescription = userType.getName()
            button.setOnClickListener { presenter.loginPlatform(activity, userType, callback) }
            return button
        }
    }

    private val ICONS = mapOf(
        UserType.GOOGLE_TYPE to "g1_sdk_google_login_round_icon",
        UserType.FACEBOOK_TYPE to "g1_sdk_fb_login_iv",
        UserType.ANYNOMOUS_TYPE to "g1_sdk_guest_login_for_korea_iv",
        UserType.NORMAL_TYPE to "g1_sdk_login_avatar",
        UserType.TWITTER_TYPE to "g1_sdk_tw_login_icon",
        UserType.LINE_TYPE to "g1_sdk_line_login_icon",
        UserType.NAVER_TYPE to "g1_sdk_naver_login_icon"
    )
}
