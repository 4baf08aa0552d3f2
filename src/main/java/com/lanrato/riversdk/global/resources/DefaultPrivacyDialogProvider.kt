/*
 * Default privacy dialog strategy: it reports the dialog as enabled unconditionally and builds a
 * new GlobalPrivacyDialog for each request, passing the listener through unchanged. Subclasses may
 * override either method.
 */
package com.lanrato.riversdk.global.resources

import android.app.Activity
import com.lanrato.riversdk.core.view.BaseDialog
import com.lanrato.riversdk.callback.PermissionDialogListener
import com.lanrato.riversdk.global.login.view.dialog.GlobalPrivacyDialog

open class DefaultPrivacyDialogProvider : PrivacyDialogProvider() {

    override fun isDialogEnabled(): Boolean {
        return true
    }

    override fun createDialog(
        activity: Activity,
        listener: PermissionDialogListener
    ): BaseDialog {
        return GlobalPrivacyDialog(activity, listener)
    }

}
