package com.lanrato.riversdk.global.floatview.view;

import android.app.Activity;

import com.lanrato.riversdk.TimeUtils2;
import com.lanrato.riversdk.callback.PermissionDialogListener;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.floatview.view.ApplyPermissionDialog;

/**
 * The global variant's request for the overlay permission of the game helper: the core permission
 * dialog with this variant's texts. Without a live activity nothing can be asked, which the
 * listener hears as a cancel.
 */
public class GlobalApplyPermissionDialog {

    private final Activity activity;
    private final PermissionDialogListener listener;

    public GlobalApplyPermissionDialog(Activity activity, PermissionDialogListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void show() {
        if (!TimeUtils2.isActivityValid(activity)) {
            listener.onCancel();
            return;
        }
        new ApplyPermissionDialog.PermissionDialogBuilder()
                .setContent(ResourceUtils.getString(activity, "g1_sdk_float_permission_content"))
                .setCancelText(ResourceUtils.getString(activity, "g1_sdk_float_permission_cancel"))
                .setComfirmText(ResourceUtils.getString(activity, "g1_sdk_float_permission_confirm"))
                .setOnBtnClickListener(listener)
                .build(activity)
                .show();
    }
}
