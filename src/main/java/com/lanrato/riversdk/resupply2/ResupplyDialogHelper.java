/*
 * Shows the two resupply prompts through one private show method; they differ only in the resource
 * names looked up, and both share a title. The dialog is built on the UI thread and closes only
 * through its buttons. The chosen button, or any failure, is reported to the optional listener.
 */
package com.lanrato.riversdk.resupply2;

import android.app.Activity;
import android.app.AlertDialog;

import com.lanrato.riversdk.TimeUtils2;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.resupplycallback.DialogListener;

/**
 * The two resupply dialogs: asking the user to deliver an unfinished purchase now, and, when
 * that failed, offering customer service. Without a usable activity the listener gets onError.
 */
public final class ResupplyDialogHelper {

    private ResupplyDialogHelper() {
    }

    public static void showResupplyDialog(Activity activity, DialogListener listener) {
        show(activity, "r1_resupply_dialog_title", "r1_resupply_dialog_message",
                "r1_resupply_dialog_confirm", "r1_resupply_dialog_cancel", listener);
    }

    public static void showRemindDialog(Activity activity, DialogListener listener) {
        show(activity, "r1_resupply_dialog_title", "r1_resupply_remind_message",
                "r1_resupply_remind_confirm", "r1_resupply_remind_cancel", listener);
    }

    private static void show(final Activity activity, final String title, final String message,
                             final String confirm, final String cancel, final DialogListener listener) {
        // When the activity check fails, onError runs on the caller's thread and nothing is
        // posted.
        if (!TimeUtils2.isValidActivity(activity)) {
            if (listener != null) {
                listener.onError(new IllegalStateException("no activity to show the dialog"));
            }
            return;
        }
        // runOnUiThread runs the block at once when already on the UI thread and posts it
        // otherwise; either way show returns before the user answers.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Failures while building or showing the dialog reach onError on the UI thread
                    // instead of escaping the runnable.
                    new AlertDialog.Builder(activity)
                            .setTitle(ResourceUtils.getString(activity, title))
                            .setMessage(ResourceUtils.getString(activity, message))
                            .setCancelable(false)
                            .setPositiveButton(ResourceUtils.getString(activity, confirm), (dialog, which) -> {
                                if (listener != null) {
                                    listener.onConfirm();
                                }
                            })
                            .setNegativeButton(ResourceUtils.getString(activity, cancel), (dialog, which) -> {
                                if (listener != null) {
                                    listener.onCancel();
                                }
                            })
                            .show();
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onError(e);
                    }
                }
            }
        });
    }
}
