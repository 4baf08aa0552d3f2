/*
 * Contract for privacy dialog strategies: report whether the dialog is enabled, and build a
 * BaseDialog bound to an activity and listener.
 */
package com.lanrato.riversdk.global.resources

import android.app.Activity
import com.lanrato.riversdk.core.view.BaseDialog
import com.lanrato.riversdk.callback.PermissionDialogListener

/**
 * 隐私弹窗的Provider
 */
abstract class PrivacyDialogProvider : ResourceStrategy() {

    abstract fun isDialogEnabled(): Boolean

    abstract fun createDialog(activity: Activity, listener: PermissionDialogListener): BaseDialog
}
