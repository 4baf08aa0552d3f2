/*
 * Shows a Korea-specific login dialog built from a fixed table that maps each user type to an icon
 * and a label resource name. The button list starts with the third-party types that
 * LoginTypeChecker reports for the activity, in that order, followed by the account and guest
 * buttons. A dialog result of 37100 reopens the inherited login flow with HIDE_PRIVACY set to
 * true. Every other result goes to the default ViewLoginCallback handling.
 */
package com.lanrato.riversdk.login2

import android.app.Activity
import android.os.Bundle
import android.util.ArrayMap
import com.lanrato.riversdk.logintype.LoginTypeChecker
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.global.login.view.GlobalLoginView
import com.lanrato.riversdk.global.login.view.dialog.KoreaPrivacyLoginDialog
import com.lanrato.riversdk.presenter.LoginPresenter
import java.util.LinkedHashSet

class KoreaLoginHelper : LoginManager() {
    /**
     * The table has seven entries. Configured types that have no entry here get no button.
     */
    private val loginButtons: MutableMap<UserType, KoreaPrivacyLoginDialog.LoginButton> = ArrayMap()

    init {
        loginButtons[UserType.GOOGLE_TYPE] =
            KoreaPrivacyLoginDialog.LoginButton(
                UserType.GOOGLE_TYPE,
                "g1_sdk_google_login_round_icon",
                "g1_sdk_google"
            )
        loginButtons[UserType.FACEBOOK_TYPE] =
            KoreaPrivacyLoginDialog.LoginButton(
                UserType.FACEBOOK_TYPE,
                "g1_sdk_fb_login_iv",
                "g1_sdk_fb"
            )
        loginButtons[UserType.ANYNOMOUS_TYPE] =
            KoreaPrivacyLoginDialog.LoginButton(
                UserType.ANYNOMOUS_TYPE,
                "g1_sdk_guest_login_for_korea_iv",
                "g1_sdk_guest"
            )
        loginButtons[UserType.NORMAL_TYPE] =
            KoreaPrivacyLoginDialog.LoginButton(
                UserType.NORMAL_TYPE,
                "g1_sdk_login_avatar",
                "g1_sdk_account"
            )
        loginButtons[UserType.TWITTER_TYPE] =
            KoreaPrivacyLoginDialog.LoginButton(
                UserType.TWITTER_TYPE,
                "g1_sdk_tw_login_icon",
                "g1_sdk_twitter"
            )
        loginButtons[UserType.LINE_TYPE] =
            KoreaPrivacyLoginDialog.LoginButton(
                UserType.LINE_TYPE,
                "g1_sdk_line_login_icon",
                "g1_sdk_line"
            )
        loginButtons[UserType.NAVER_TYPE] =
            KoreaPrivacyLoginDialog.LoginButton(
                UserType.NAVER_TYPE,
                "g1_sdk_naver_login_icon",
                "g1_sdk_naver"
            )
    }

    // 第三方登录按钮在前, 账号登录和游客登录总是在最后
    private fun buildLoginButtons(activity: Activity): List<KoreaPrivacyLoginDialog.LoginButton> {
        // LinkedHashSet keeps insertion order and drops repeats of the same button instance. If
        // the third-party list already yields the guest or account button, the later addAll leaves
        // it in its earlier place.
        val result: MutableSet<KoreaPrivacyLoginDialog.LoginButton> = LinkedHashSet()
        val set = LoginTypeChecker.getThirdLoginTypeArray(activity)
        if (set != null && !set.isEmpty()) {
            val uts = set.map {
                // Type strings that toUserType maps to a type missing from the table give null
                // here and are removed by filterNotNull.
                loginButtons[UserType.toUserType(it)]
            }.filterNotNull()
            result.addAll(uts)
        }
        result.addAll(
            listOf(
                loginButtons[UserType.NORMAL_TYPE]!!,
                loginButtons[UserType.ANYNOMOUS_TYPE]!!
            )
        )

        return result.toList()
    }

    override fun showLogin(activity: Activity, extraData: Bundle?) {
        val loginButtons = buildLoginButtons(activity)
        val loginPresenter = LoginPresenter()
        KoreaPrivacyLoginDialog(activity, loginButtons, object :
            GlobalLoginView.ViewLoginCallback(activity, loginPresenter, false) {
            override fun onSuccess(statusCode: Int, params: Map<String, String>) {
                // Only 37100 skips the default handling. The Korea dialog then hands over to the
                // inherited login UI instead of finishing the login itself.
                if (statusCode == 37100) {
                    var extra: Bundle? = extraData
                    if (null == extraData) {
                        extra = Bundle()
                    }
                    // When the caller passed a Bundle, that same object gets the HIDE_PRIVACY
                    // flag. A new Bundle is made only when extraData is null.
                    extra!!.putBoolean("HIDE_PRIVACY", true)
                    // super@KoreaLoginHelper calls LoginManager.showLogin rather than this
                    // override, so the Korea dialog is not shown a second time.
                    super@KoreaLoginHelper.showLogin(activity, extra)
                } else {
                    super.onSuccess(statusCode, params)
                }
            }

        })
            .show()

    }

}
