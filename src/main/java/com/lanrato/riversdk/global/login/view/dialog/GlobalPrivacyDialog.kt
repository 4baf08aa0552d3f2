/*
 * Builds the whole layout in code in onCreate: a title, an HTML message with clickable links, and
 * two equal-width buttons. Each button dismisses the dialog first and then reports the choice to
 * the listener, so a tap leads to one of onConfirm or onCancel. The dialog is registered for
 * UI-show tracking once its content is set.
 */
package com.lanrato.riversdk.global.login.view.dialog

import android.app.Activity
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.text.HtmlCompat
import com.lanrato.riversdk.callback.PermissionDialogListener
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.view.BaseDialog
import com.lanrato.riversdk.domain.DomainUrls

/**
 * Asks the player to accept the privacy policy and terms of service (both linked) before the
 * SDK goes on: accepting calls onConfirm, declining onCancel. Back and outside taps do nothing.
 */
class GlobalPrivacyDialog(
    private val activity: Activity,
    private val listener: PermissionDialogListener
) : BaseDialog(activity, ResourceUtils.getStyleId(activity, "g1_common_dialog_style")) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        setTag(TAG)
        // 16 dp in pixels: at density 2.0 this is 32 px, used for the outer padding and for the
        // message's top and bottom.
        val pad = (16 * activity.resources.displayMetrics.density).toInt()
        val root = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, pad, pad, pad)
            setBackgroundColor(0xFFFFFFFF.toInt())
        }
        root.addView(TextView(activity).apply {
            text = ResourceUtils.getString(activity, "g1_sdk_privacy_title")
            gravity = Gravity.CENTER
            textSize = 16f
        })
        // The two URLs fill the string's format arguments in order, privacy first; a missing URL
        // becomes an empty string.
        val message = ResourceUtils.getString(
            activity, "g1_sdk_privacy_content",
            DomainUrls.privacyUrl ?: "", DomainUrls.servicePrivacyUrl ?: ""
        )
        root.addView(TextView(activity).apply {
            text = HtmlCompat.fromHtml(message, HtmlCompat.FROM_HTML_MODE_LEGACY)
            // Without LinkMovementMethod the links from the HTML would show but not respond to
            // taps.
            movementMethod = LinkMovementMethod.getInstance()
            setPadding(0, pad, 0, pad)
        })
        val buttons = LinearLayout(activity).apply { orientation = LinearLayout.HORIZONTAL }
        // Width 0 with weight 1 splits the row evenly; the agree button gets its own copy of these
        // params.
        val weight = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
        buttons.addView(Button(activity).apply {
            text = ResourceUtils.getString(activity, "g1_sdk_privacy_disagree")
            setOnClickListener {
                dismiss()
                listener.onCancel()
            }
        }, weight)
        buttons.addView(Button(activity).apply {
            text = ResourceUtils.getString(activity, "g1_sdk_privacy_agree")
            setOnClickListener {
                dismiss()
                listener.onConfirm()
            }
        }, LinearLayout.LayoutParams(weight))
        root.addView(buttons)
        setContentView(root)
        RiverDataMonitor.getInstance().trackUIShow(this)
    }

    companion object {
        private const val TAG = "GlobalPrivacyDialog"
    }
}
