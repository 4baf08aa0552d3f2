/*
 * Default UI strategy that names the theme colour resource and implements the notice dialog as a
 * CustomDialog. The dialog's link button opens either the system browser or the SDK's web page,
 * depending on the flag the dialog passes back.
 */
package com.lanrato.riversdk.global.resources

import android.app.Activity
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.customdialog.CustomDialog
import com.lanrato.riversdk.core.customdialog.model.BtnParams
import com.lanrato.riversdk.core.customdialog.model.ContentParams
import com.lanrato.riversdk.core.customdialog.model.DialogParams
import com.lanrato.riversdk.core.customdialog.model.TitleParams
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil
import com.lanrato.riversdk.web2.WebLauncher

open class DefaultUIAdapter : UIAdapter() {

    override fun getThemeColorKey(): String {
        return "g1_sdk_theme_color"
    }

    /**
     * The confirm button carries btnText, the link after WebLauncher.buildPublicUrl and the
     * openWebview action. The cancel button is labelled with the g1_sdk_dialog_confirm_btn_text
     * string, and the title with g1_sdk_dialog_notice.
     */
    override fun showNoticeDialog(activity: Activity, msg: String, btnText: String, link: String) {
        val titleParams = TitleParams().setText(
            ResourceUtils.getString(
                activity,
                "g1_sdk_dialog_notice"
            )
        )
        val contentParams = ContentParams().setText(msg)
        val confirmBtn = BtnParams().setText(btnText).setLink(
            WebLauncher.buildPublicUrl(link)
        )
            .setAction("openWebview")
        val cancelBtn = BtnParams().setText(
            com.lanrato.riversdk.common.utils.ResourceUtils.getString(
                activity,
                "g1_sdk_dialog_confirm_btn_text"
            )
        )
        val dialogParams = DialogParams().setTitleParams(titleParams).setContentParams(contentParams)
            .setConfirmBtnParams(confirmBtn).setCancelBtnParams(cancelBtn)

        // 在参数构建完成后，调用 CustomDialog 的构造函数以创建对话框实例。
        val dialog = CustomDialog(activity, dialogParams)
        // Link opening is delegated to openLink, using the activity, url and useBrowser values the
        // dialog supplies.
        dialog.setOpenLinkAction { activity, url, useBrowser ->
            openLink(activity, url, useBrowser)
        }.show()
    }

    companion object {
        /**
         * When useBrowser is true the url opens in an external browser; when false it opens inside
         * the SDK web page with null extras.
         */
        private fun openLink(activity: Activity, url: String, useBrowser: Boolean) {
            if (useBrowser) {
                WebViewUtil.openInBrowser(activity, url)
            } else {
                WebLauncher.openWebPageWithExtras(
                    activity, url, null
                )
            }
        }
    }
}
