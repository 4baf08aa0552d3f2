/*
 * Clears ResupplyRetryHandler's shared dialog flag whenever the resupply dialog is cancelled,
 * confirmed or fails, so a later failure can show it again.
 */
package com.lanrato.riversdk.resupply

import com.lanrato.riversdk.resupplycallback.DialogListener

class ResupplyDialogListener internal constructor() : DialogListener() {
    override fun onCancel() {
        ResupplyRetryHandler.setDialogShowing(false)
    }

    override fun onError(e: Exception?) {
        ResupplyRetryHandler.setDialogShowing(false)
    }

    override fun onConfirm() {
        ResupplyRetryHandler.setDialogShowing(false)
    }
}
