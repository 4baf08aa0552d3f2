/*
 * Keeps the showing dialog in one field, so that the timer, the back key and a direct dismiss()
 * each lead to a single onFinished call.
 */
package com.lanrato.riversdk.global.login.view.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.Window
import android.widget.TextView
import com.lanrato.riversdk.common.utils.ResourceUtils

/**
 * The short "Welcome, <name>" note after a login. It closes itself after the given seconds and
 * then tells the callback.
 */
class WelcomeDialog(private val activity: Activity, private val seconds: Float, private val callback: Callback?) {

    interface Callback {
        fun onFinished()
    }

    private var dialog: Dialog? = null

    fun show(displayName: String) {
        if (activity.isFinishing) {
            // The callback fires at once when nothing can be shown.
            callback?.onFinished()
            return
        }
        val text = TextView(activity).apply {
            gravity = Gravity.CENTER
            setPadding(48, 32, 48, 32)
            text = String.format(ResourceUtils.getString(activity, "g1_sdk_welcome"), displayName)
        }
        val welcome = Dialog(activity).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(text)
            setCancelable(true)
            setOnDismissListener {
                // Clears the field only if it still holds this dialog, so after a back-key
                // dismissal the timer finds nothing to close.
                if (dialog === this) dialog = null
                callback?.onFinished()
            }
        }
        dialog = welcome
        welcome.show()
        // Seconds become milliseconds: 1.5 gives 1500.
        Handler(Looper.getMainLooper()).postDelayed({ dismiss() }, (seconds * 1000).toLong())
    }

    fun dismiss() {
        val welcome = dialog ?: return
        dialog = null
        if (welcome.isShowing && !activity.isFinishing) {
            welcome.dismiss()
        } else {
            callback?.onFinished()
        }
    }
}
