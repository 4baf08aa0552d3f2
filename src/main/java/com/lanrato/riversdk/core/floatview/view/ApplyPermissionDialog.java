/*
 * Asks for a permission in a dialog that can only be made through PermissionDialogBuilder.build,
 * which passes the builder itself. The texts are set in onCreate, when the dialog is first shown,
 * so builder values changed before that still appear. The three buttons and the cancel listener
 * all go through answer. A single answered flag lets the first choice through and drops every
 * later one, so a double tap or a cancel after a button reports nothing more.
 */
package com.lanrato.riversdk.core.floatview.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanrato.riversdk.callback.PermissionDialogListener;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.view.BaseDialog;

/**
 * Asks the player for the permission the float menu needs. The listener hears exactly one
 * choice: confirm, never ask again, or cancel (the cancel button, back or a touch outside).
 */
public class ApplyPermissionDialog extends BaseDialog {

    private final Activity activity;
    private final PermissionDialogBuilder builder;
    /**
     * Set by the first answer and never cleared, so showing the same dialog again tells the
     * listener nothing further.
     */
    private boolean answered;

    private ApplyPermissionDialog(Activity activity, PermissionDialogBuilder builder) {
        super(activity, ResourceUtils.getStyleId(activity, "g1_dialog_style"));
        this.activity = activity;
        this.builder = builder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId(activity, "g1_sdk_apply_permission_dialog"));
        TextView content = findViewById(ResourceUtils.getResourceId(activity, "tv_permission_content"));
        Button cancel = findViewById(ResourceUtils.getResourceId(activity, "btn_permission_cancel"));
        Button neverShow = findViewById(ResourceUtils.getResourceId(activity, "btn_permission_never_show"));
        Button confirm = findViewById(ResourceUtils.getResourceId(activity, "btn_permission_confirm"));
        // Builder text when given, otherwise the SDK's string resource of that name.
        content.setText(textOr(builder.content, "g1_sdk_float_permission_content"));
        cancel.setText(textOr(builder.cancelText, "g1_sdk_float_permission_cancel"));
        confirm.setText(textOr(builder.confirmText, "g1_sdk_float_permission_confirm"));
        // The never-ask-again text always comes from resources; the builder has no setter for it.
        neverShow.setText(ResourceUtils.getString(activity, "g1_sdk_float_permission_never_show"));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(0);
            }
        });
        neverShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(2);
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(1);
            }
        });
        // Covers the back key and outside touches; the dismiss in answer does not cancel, so it
        // does not come back here.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                answer(0);
            }
        });
    }

    private String textOr(String text, String resName) {
        // Null and empty both fall back; for example, content "" shows the
        // g1_sdk_float_permission_content string.
        return text != null && !text.isEmpty() ? text : ResourceUtils.getString(activity, resName);
    }

    /** 0 cancel, 1 confirm, 2 never ask again; only the first choice reaches the listener. */
    private void answer(int choice) {
        if (answered) {
            return;
        }
        // Set before dismissing and notifying, so a call back into answer from those steps is
        // ignored.
        answered = true;
        // Dismisses only a dialog that is still showing.
        if (isShowing()) {
            dismiss();
        }
        // The listener is read at answer time; when it is null the choice is still recorded but no
        // one is told.
        PermissionDialogListener listener = builder.listener;
        if (listener == null) {
            return;
        }
        if (choice == 1) {
            listener.onConfirm();
        } else if (choice == 2) {
            listener.onNeverShow();
        } else {
            listener.onCancel();
        }
    }

    /**
     * Texts left unset show the SDK's own float-permission texts.
     */
    public static class PermissionDialogBuilder {
        /**
         * Read directly by the dialog in onCreate and answer rather than copied into it.
         */
        private String cancelText;
        private String confirmText;
        private String content;
        private PermissionDialogListener listener;

        public PermissionDialogBuilder() {
        }

        public PermissionDialogBuilder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        /**
         * Sets the confirm button text; null or empty keeps the resource text.
         */
        public PermissionDialogBuilder setComfirmText(String confirmText) {
            this.confirmText = confirmText;
            return this;
        }

        public PermissionDialogBuilder setContent(String content) {
            this.content = content;
            return this;
        }

        public PermissionDialogBuilder setOnBtnClickListener(PermissionDialogListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Each call makes a new dialog that shares this builder, so setter calls made before that
         * dialog is first shown change what it displays.
         */
        public ApplyPermissionDialog build(Activity activity) {
            return new ApplyPermissionDialog(activity, this);
        }
    }
}
