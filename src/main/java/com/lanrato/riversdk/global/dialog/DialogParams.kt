package com.lanrato.riversdk.global.dialog

import android.graphics.drawable.Drawable
import android.view.View

/**
 * What a CommonDialog shows: texts, colours and sizes, which buttons, an icon or a view of the
 * caller's own, and the listeners of its buttons.
 */
class DialogParams {
    var titleContent: String? = null
    var messageContent: String? = null
    var confirmContent: String? = null
    var cancelContent: String? = null
    var labelContent: String? = null
    var highLightText: String? = null
    var bottomTipsContent: String? = null

    /** 0 means the default colour of the dialog's theme. */
    var titleColor: Int = 0
    var messageColor: Int = 0
    var iconResId: Int = 0
    var iconDrawable: Drawable? = null

    /** Below 1 means the default size. */
    var messageSize: Float = 0f
    var messageLineSpacing: Float = 0f
    var messageGravity: TextGravity = TextGravity.CENTER
    var buttonStyle: ButtonStyle = ButtonStyle.BOTH

    var confirmBtnClickable: Boolean = true
    var showCloseBtn: Boolean = false
    var titleBold: Boolean = false

    var confirmListener: ConfirmListener? = null
    var cancelListener: CancelListener? = null
    var closeListener: CloseListener? = null
    var customContentView: View? = null

    enum class ButtonStyle { BOTH, ONLY_CONFIRM, ONLY_CANCEL }

    enum class TextGravity { CENTER, START, END }

    fun interface ConfirmListener {
        fun onConfirm()
    }

    fun interface CancelListener {
        fun onCancel()
    }

    fun interface CloseListener {
        fun onClose()
    }
}
