package com.lanrato.riversdk.global.login.view.dialog

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lanrato.riversdk.callback.ResultCallback2
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.presenter.LoginPresenter

/**
 * The Korean pre-login choice: one row per login type (icon and name, resources named by the
 * buttons). The account row answers the callback with CODE_OPEN_LOGIN_VIEW (the caller opens the
 * account login view); any other row starts that login, answering the callback.
 */
class KoreaPrivacyLoginDialog(
    private val activity: Activity,
    private val buttons: List<LoginButton>,
    private val callback: ResultCallback2<Map<String, String>>
) {

    /** A row: the login type, its icon (drawable name) and its text (string name). */
    class LoginButton(val userType: UserType, val icon: String, val text: String)

    fun show() {
        if (activity.isFinishing) {
            return
        }
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val list = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 32, 48, 32)
        }
        list.addView(TextView(activity).apply {
            text = ResourceUtils.getString(activity, "g1_sdk_korea_privacy_title")
            gravity = Gravity.CENTER
        })
        for (button in buttons) {
            val row = LinearLayout(activity).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                setPadding(0, 16, 0, 16)
                contentDescription = button.userType.toString()
            }
            val iconId = ResourceUtils.getDrawableId(activity, button.icon)
            if (iconId != 0) {
                row.addView(ImageView(activity).apply { setImageResource(iconId) }, LinearLayout.LayoutParams(96, 96))
            }
            row.addView(TextView(activity).apply {
                text = ResourceUtils.getString(activity, button.text)
                setPadding(24, 0, 0, 0)
            })
            row.setOnClickListener {
                dialog.dismiss()
                onChosen(button.userType)
            }
            list.addView(row)
        }
        dialog.setContentView(list)
        dialog.show()
    }

    private fun onChosen(userType: UserType) {
        if (userType == UserType.NORMAL_TYPE) {
            callback.onSuccess(CODE_OPEN_LOGIN_VIEW, emptyMap())
        } else {
            LoginPresenter().loginPlatform(activity, userType, callback)
        }
    }

    companion object {
        const val CODE_OPEN_LOGIN_VIEW = 37100
    }
}
