/*
 * Bridges the permission dialog's listener to the suspended requestApplyPermission call, resuming
 * its continuation with one code for each choice.
 */
package com.lanrato.riversdk.floatmenu

import android.app.Activity
import com.lanrato.riversdk.callback.PermissionDialogListener
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class PermissionCallback(
    private val continuation: Continuation<Int>,
    private val presenter: FloatMenuPresenter,
    private val activity: Activity?,
) : PermissionDialogListener() {
    override fun onCancel() {
        continuation.resume(-1)
    }

    override fun onConfirm() {
        continuation.resume(1)
    }

    override fun onNeverShow() {
        // The never-show choice is saved before the caller resumes, so it is already stored when
        // code 2 arrives.
        presenter.menuHelper.setFloatViewNeverShow(activity, true)
        continuation.resume(2)
    }
}
