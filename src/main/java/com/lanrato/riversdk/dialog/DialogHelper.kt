package com.lanrato.riversdk.dialog

import android.app.Activity
import android.os.Bundle
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import com.lanrato.riversdk.TimeUtils2
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.customdialog.CustomDialog
import com.lanrato.riversdk.core.purchase.view.PurchaseErrorTipDialog
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil
import com.lanrato.riversdk.global.dialog.CommonDialog
import com.lanrato.riversdk.global.dialog.DialogParams
import com.lanrato.riversdk.core.customdialog.model.DialogParams as CustomDialogParams

/**
 * The SDK's ready-made dialogs, drawn with CommonDialog in the dialog theme the UI adapter names:
 * a notice with one button, the age questions, and (ErrorTipDialogShower) the server-configured
 * dialog and the purchase error tip.
 */
object DialogHelper {
    private const val TAG = "DialogHelper"

    /** Style resource name of the dialogs shown here. */
    private var themeName: String = "g1_common_dialog_style"

    @JvmStatic
    fun setTheme(themeName: String?) {
        if (!themeName.isNullOrEmpty()) {
            this.themeName = themeName
        }
    }

    private fun newDialog(activity: Activity): CommonDialog =
        CommonDialog(activity, ResourceUtils.getStyleId(activity, themeName))

    /** A notice with one button; confirming closes it and runs onConfirm. */
    @JvmStatic
    fun show(activity: Activity, title: String?, message: String?, confirmText: String?, onConfirm: Runnable?) {
        if (!TimeUtils2.isActivityAlive(activity)) {
            LogHelper.w(TAG, "activity gone, notice not shown")
            return
        }
        val dialog = newDialog(activity)
        dialog.setTitleContent(title ?: "")
        dialog.setMessageContent(message ?: "")
            .setConfirmContent(confirmText ?: ResourceUtils.getString(activity, "r1_sdk_confirm"))
            .setButtonStyle(DialogParams.ButtonStyle.ONLY_CONFIRM)
            .setConfirmListener {
                dialog.dismiss()
                onConfirm?.run()
            }
        dialog.show()
    }

    /** Asks the age range with three choices; confirming closes the dialog and hands over the group. */
    fun showAgeSelectionDialog(activity: Activity, onSelected: (RadioGroup) -> Unit) {
        val group = RadioGroup(activity)
        group.orientation = RadioGroup.VERTICAL
        listOf(
            "rb_under_age" to "g1_sdk_age_under",
            "rb_between_age" to "g1_sdk_age_between",
            "rb_above_age" to "g1_sdk_age_above"
        ).forEach { (id, text) ->
            val button = RadioButton(activity)
            button.id = ResourceUtils.getResourceId(activity, id)
            button.text = ResourceUtils.getString(activity, text)
            group.addView(button, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        group.check(ResourceUtils.getResourceId(activity, "rb_above_age"))
        val dialog = newDialog(activity)
        dialog.setTitleContent(ResourceUtils.getString(activity, "g1_sdk_age_title"))
        dialog.setCustomContentView(group)
            .setButtonStyle(DialogParams.ButtonStyle.ONLY_CONFIRM)
            .setConfirmListener {
                dialog.dismiss()
                onSelected(group)
            }
        dialog.show()
    }

    /** Tells a player under the required age that the game cannot be played. */
    fun showUnderAgeTipDialog(activity: Activity, listener: ConfirmListener) {
        val dialog = newDialog(activity)
        dialog.setMessageContent(ResourceUtils.getString(activity, "g1_sdk_age_under_tip"))
            .setButtonStyle(DialogParams.ButtonStyle.ONLY_CONFIRM)
            .setConfirmListener {
                dialog.dismiss()
                listener.onConfirm()
            }
        dialog.show()
    }

    /** Asks whether a parent or guardian agrees. */
    fun showParentConfirmDialog(activity: Activity, confirm: ConfirmListener, cancel: CancelListener) {
        val dialog = newDialog(activity)
        dialog.setMessageContent(ResourceUtils.getString(activity, "g1_sdk_age_parent_tip"))
            .setButtonStyle(DialogParams.ButtonStyle.BOTH)
            .setConfirmListener {
                dialog.dismiss()
                confirm.onConfirm()
            }
            .setCancelListener {
                dialog.dismiss()
                cancel.onCancel()
            }
        dialog.show()
    }

    fun interface ConfirmListener {
        fun onConfirm()
    }

    fun interface CancelListener {
        fun onCancel()
    }

    /** Shows the dialogs whose content comes from elsewhere (the server, a purchase error). */
    object ErrorTipDialogShower {

        /**
         * A server-configured dialog; its link buttons go to handler (the browser when there is
         * none).
         */
        @JvmStatic
        fun show(activity: Activity, params: CustomDialogParams, handler: DialogActionHandler?) {
            if (!TimeUtils2.isActivityAlive(activity)) {
                LogHelper.w(TAG, "activity gone, configured dialog not shown")
                return
            }
            CustomDialog(activity, params).setOpenLinkAction { act, url, useBrowser ->
                when {
                    handler == null -> WebViewUtil.openBrowser(act, url)
                    useBrowser -> handler.openBrowser(act, url, false, false)
                    else -> handler.openWebview(act, url, false, false, Bundle())
                }
            }.show()
        }

        /** The purchase error tip. */
        @JvmStatic
        fun show(activity: Activity?, params: PurchaseErrorTipDialog.Params) {
            if (activity == null) {
                LogHelper.w(TAG, "no activity for the purchase error tip")
                return
            }
            PurchaseErrorTipDialog.show(activity, params, null)
        }
    }
}
