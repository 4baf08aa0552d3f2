/*
 * Builds a configurable confirm/cancel dialog whose layout, styles, strings and views are looked
 * up by resource name through ResourceUtils. The chained setters only record values in one
 * DialogParams object and return the same dialog; nothing reaches the views until show(). show()
 * first calls super.show(), which on an Android Dialog runs onCreate and so initView on first
 * display, inflating the layout and binding the lateinit views. It then fills in defaults for
 * unset values and pushes every parameter onto those views. Setters must therefore be called
 * before show(), because later changes are not applied until show() runs again.
 */
package com.lanrato.riversdk.global.dialog

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.view.BaseDialog

/**
 * Description：dialog通用对话框弹框
 */
class CommonDialog constructor(
    private val contextDialog: Context,
    themeResId: Int = ResourceUtils.getStyleId(contextDialog, "g1_common_dialog_style")
) : BaseDialog(contextDialog, themeResId) {

    /**
     * Holds every option set through the builder methods; show() reads it and also writes defaults
     * back into it, so a second show() keeps the colours, size and button texts resolved the first
     * time.
     */
    private var mDialogParams: DialogParams = DialogParams()

    /**
     * Bound only in initView, so reading any of these views before the dialog has been created
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var mIconView: ImageView
    private lateinit var mCloseView: ImageView
    private lateinit var mTitleText: TextView
    private lateinit var mContentText: TextView
    private lateinit var mContentLayout: View
    private lateinit var mConfirmBtn: Button
    private lateinit var mCancelBtn: Button
    private lateinit var mCustomView: View

    /**
     * Resource names, not values: they are resolved through ResourceUtils.getDimenId at the moment
     * they are used in show().
     */
    private val DIALOG_CONTENT_MARGIN_TOP = "g1_dp_20"  // 对话框弹窗内容上边距
    private val DIALOG_CONTENT_DEFAULT_SIZE = "g1_sp_12"    // 对话框弹窗内容默认文字大小

    /**
     * Inflates the common layout, makes it the dialog content and caches each child view by its id
     * name, so every later access depends on those names existing in the layout.
     */
    private fun initView() {
        val view = View.inflate(contextDialog, ResourceUtils.getLayoutId(contextDialog, "g1_sdk_dialog_common_layout"), null)
        setContentView(view)
        // With both touch-outside and back-key cancel turned off, the dialog leaves the screen
        // only through the close icon's dismiss() or whatever the caller's listeners do.
        setCanceledOnTouchOutside(false)
        setCancelable(false)

        mIconView = view.findViewById(ResourceUtils.getResourceId(contextDialog, "iv_sdk_dialog_icon"))
        mCloseView = view.findViewById(ResourceUtils.getResourceId(contextDialog, "iv_sdk_dialog_close"))
        mTitleText =
            view.findViewById(ResourceUtils.getResourceId(contextDialog, "tv_sdk_dialog_title"))
        mContentText = view.findViewById(
            ResourceUtils.getResourceId(
                contextDialog,
                "tv_sdk_dialog_content"
            )
        )
        mContentLayout = view.findViewById(ResourceUtils.getResourceId(contextDialog, "ll_sdk_dialog_content"))
        mConfirmBtn = view.findViewById(
            ResourceUtils.getResourceId(
                contextDialog,
                "btn_dialog_confirm"
            )
        )
        mCancelBtn = view.findViewById(
            ResourceUtils.getResourceId(
                contextDialog,
                "btn_dialog_cancel"
            )
        )
        // This container is later cast to ViewGroup in show(), so the layout must declare it as
        // one.
        mCustomView = view.findViewById(ResourceUtils.getResourceId(contextDialog, "layout_sdk_custom_view"))
    }

    /**
     * Views are inflated here rather than in the constructor, so they exist only once the dialog
     * has been created, which happens inside super.show().
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
    }

    /**
     * Each setter only stores its value in mDialogParams and returns this for chaining; the text,
     * colours and buttons are applied in show().
     */
    fun setMessageContent(message: String): CommonDialog {
        mDialogParams.messageContent = message
        return this
    }

    fun setTitleContent(content: String): CommonDialog {
        mDialogParams.titleContent = content
        return this
    }

    fun setButtonStyle(buttonStyle: DialogParams.ButtonStyle): CommonDialog {
        mDialogParams.buttonStyle = buttonStyle
        return this
    }

    fun setConfirmContent(content: String): CommonDialog {
        mDialogParams.confirmContent = content
        return this
    }

    fun setCancelContent(content: String): CommonDialog {
        mDialogParams.cancelContent = content
        return this
    }

    fun setTitleColor(color: Int): CommonDialog {
        mDialogParams.titleColor = color
        return this
    }

    fun setMessageColor(color: Int): CommonDialog {
        mDialogParams.messageColor = color
        return this
    }

    /**
     * Taken as pixels, because show() passes it with COMPLEX_UNIT_PX; any value below 1, such as
     * 0.5f, is replaced by the default dimension.
     */
    fun setMessageSize(size: Float): CommonDialog {
        mDialogParams.messageSize = size
        return this
    }

    /**
     * Used as extra spacing added to each line, with the line-height multiplier fixed at 1; 0
     * leaves the layout's own spacing untouched.
     */
    fun setMessageLineSpacing(lineSpacing: Float): CommonDialog {
        mDialogParams.messageLineSpacing = lineSpacing
        return this
    }

    fun setMessageGravity(textGravity: DialogParams.TextGravity): CommonDialog {
        mDialogParams.messageGravity = textGravity
        return this
    }

    /**
     * When false, show() disables the confirm button, so its listener cannot fire.
     */
    fun setConfirmBtnClickable(isClickable: Boolean): CommonDialog {
        mDialogParams.confirmBtnClickable = isClickable
        return this
    }

    fun setConfirmListener(listener: DialogParams.ConfirmListener?): CommonDialog {
        mDialogParams.confirmListener = listener
        return this
    }

    fun setCancelListener(listener: DialogParams.CancelListener?): CommonDialog {
        mDialogParams.cancelListener = listener
        return this
    }

    fun setCloseListener(listener: DialogParams.CloseListener): CommonDialog {
        mDialogParams.closeListener = listener
        return this
    }

    fun setShowCloseBtn(isShow: Boolean): CommonDialog {
        mDialogParams.showCloseBtn = isShow
        return this
    }

    fun setCustomContentView(view: View?): CommonDialog {
        mDialogParams.customContentView = view
        return this
    }

    fun setTitleBold(isBold: Boolean): CommonDialog {
        mDialogParams.titleBold = isBold
        return this
    }

    fun setLabelContent(labelContent: String): CommonDialog {
        mDialogParams.labelContent = labelContent
        return this
    }

    fun setHighLightText(highLightText: String): CommonDialog {
        mDialogParams.highLightText = highLightText
        return this
    }

    fun setBottomTipsContent(tipsContent: String): CommonDialog {
        mDialogParams.bottomTipsContent = tipsContent
        return this
    }

    /**
     * If both an icon resource and a drawable are set, show() applies the resource first and then
     * the drawable, so the drawable is what appears.
     */
    fun setIconResId(iconResId: Int): CommonDialog {
        mDialogParams.iconResId = iconResId
        return this
    }

    fun setIconDrawable(iconDrawable: Drawable?): CommonDialog {
        mDialogParams.iconDrawable = iconDrawable
        return this
    }

    /**
     * super.show() must come first: on first display it creates the dialog and runs initView, and
     * every later line needs the lateinit views that call binds. Any exception is printed and
     * swallowed, so a failure partway leaves the dialog visible with only the earlier steps
     * applied.
     */
    override fun show() {
        try {
            super.show()
            // A colour of 0 counts as unset and falls back to the shared text colour resource, so
            // passing 0 (fully transparent) through setTitleColor still gives the default.
            if (mDialogParams.titleColor == 0) {
                mDialogParams.titleColor = contextDialog.resources.getColor(
                    ResourceUtils.getColorId(
                        contextDialog,
                        "g1_sdk_text_color_config"
                    )
                )
            }
            if (mDialogParams.messageColor == 0) {
                mDialogParams.messageColor = contextDialog.resources.getColor(
                    ResourceUtils.getColorId(
                        contextDialog,
                        "g1_sdk_text_color_config"
                    )
                )
            }
            // getDimension returns pixels for the named dimension, which matches the pixel unit
            // used when the size is applied below.
            if (mDialogParams.messageSize < 1) {
                mDialogParams.messageSize = contextDialog.resources.getDimension(
                    ResourceUtils.getDimenId(
                        contextDialog,
                        DIALOG_CONTENT_DEFAULT_SIZE
                    )
                )
            }
            // Empty or null button texts are replaced by string resources here, before the buttons
            // are filled in.
            if (TextUtils.isEmpty(mDialogParams.confirmContent)) {
                mDialogParams.confirmContent = ResourceUtils.getString(contextDialog, "r1_sdk_confirm")
            }
            if (TextUtils.isEmpty(mDialogParams.cancelContent)) {
                mDialogParams.cancelContent = ResourceUtils.getString(contextDialog, "g1_sdk_cancel_text")
            }

            // The icon only becomes visible when one is supplied; when none is, its visibility
            // stays as the layout defines it.
            if (mDialogParams.iconResId != 0 || mDialogParams.iconDrawable != null) {
                if (mDialogParams.iconResId != 0) {
                    mIconView.setImageResource(mDialogParams.iconResId)
                }
                if (mDialogParams.iconDrawable != null) {
                    mIconView.setImageDrawable(mDialogParams.iconDrawable)
                }
                mIconView.setVisibility(View.VISIBLE)

                // Requires the content text's parent to be a FrameLayout; otherwise the cast
                // throws and the catch skips the rest of the setup. The extra top margin makes
                // room under the shown icon.
                val ll = mContentText.getLayoutParams() as FrameLayout.LayoutParams
                ll.topMargin = contextDialog.resources.getDimension(ResourceUtils.getDimenId(contextDialog, DIALOG_CONTENT_MARGIN_TOP)).toInt()
                mContentText.setLayoutParams(ll)
            }

            if (mDialogParams.showCloseBtn) {
                mCloseView.setVisibility(View.VISIBLE)
                // Dismisses before notifying, so the close listener runs with the dialog already
                // dismissed.
                mCloseView.setOnClickListener {
                    dismiss()
                    mDialogParams.closeListener?.onClose()
                }
            }

            mTitleText.setText(mDialogParams.titleContent)
            mTitleText.setVisibility(if (TextUtils.isEmpty(mDialogParams.titleContent)) View.GONE else View.VISIBLE)
            mTitleText.setTextColor(mDialogParams.titleColor)
            // Only ever sets bold; passing false keeps the layout's typeface rather than clearing
            // a bold set by an earlier show().
            if (mDialogParams.titleBold) {
                mTitleText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
            }

            mContentText.setText(mDialogParams.messageContent)
            mContentText.setVisibility(if (TextUtils.isEmpty(mDialogParams.messageContent)) View.GONE else View.VISIBLE)
            mContentText.setTextColor(mDialogParams.messageColor)
            mContentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mDialogParams.messageSize)
            // 0f means unset, so an explicit spacing of 0 cannot be requested.
            if (mDialogParams.messageLineSpacing != 0f) {
                mContentText.setLineSpacing(mDialogParams.messageLineSpacing, 1f)
            }
            // Any gravity value other than these three leaves the gravity from the layout.
            if (mDialogParams.messageGravity == DialogParams.TextGravity.CENTER) {
                mContentText.gravity = Gravity.CENTER
            } else if (mDialogParams.messageGravity == DialogParams.TextGravity.START) {
                mContentText.gravity = Gravity.START
            } else if (mDialogParams.messageGravity == DialogParams.TextGravity.END) {
                mContentText.gravity = Gravity.END
            }

            if(!TextUtils.isEmpty(mDialogParams.confirmContent)) {
                mConfirmBtn.setText(mDialogParams.confirmContent)
            }
            mConfirmBtn.isEnabled = mDialogParams.confirmBtnClickable
            // Neither button dismisses the dialog on its own, so a listener that should close it
            // must call dismiss() itself.
            mConfirmBtn.setOnClickListener() {
                mDialogParams.confirmListener?.onConfirm()
            }

            if(!TextUtils.isEmpty(mDialogParams.cancelContent)) {
                mCancelBtn.setText(mDialogParams.cancelContent)
            }
            mCancelBtn.setOnClickListener() {
                mDialogParams.cancelListener?.onCancel()
            }

            // Any style other than BOTH or ONLY_CONFIRM shows only the cancel button.
            if (mDialogParams.buttonStyle == DialogParams.ButtonStyle.BOTH) {
                mConfirmBtn.visibility = View.VISIBLE
                mCancelBtn.visibility = View.VISIBLE
            } else if (mDialogParams.buttonStyle == DialogParams.ButtonStyle.ONLY_CONFIRM) {
                mConfirmBtn.visibility = View.VISIBLE
                mCancelBtn.visibility = View.GONE
            } else {
                mConfirmBtn.visibility = View.GONE
                mCancelBtn.visibility = View.VISIBLE
            }

            // The custom view replaces the standard content block. Clearing the container first
            // lets a repeated show() add the same view again, since Android throws when a view
            // that still has a parent is added.
            if (mDialogParams.customContentView != null) {
                mContentLayout.visibility = View.GONE
                mCustomView.visibility = View.VISIBLE
                (mCustomView as ViewGroup).removeAllViews()
                (mCustomView as ViewGroup).addView(mDialogParams.customContentView)
            }
        } catch (e: Exception) {
            // The stack trace goes to the standard error stream and the exception goes no further,
            // so callers of show() never see a failure.
            e.printStackTrace()
        }
    }
}
