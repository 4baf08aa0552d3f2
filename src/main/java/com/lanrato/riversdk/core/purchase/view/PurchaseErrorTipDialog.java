package com.lanrato.riversdk.core.purchase.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.lanrato.riversdk.common.utils.ResourceUtils;

/**
 * The dialog that tells the player why a purchase did not go through: the message, an optional
 * tip below it, an OK button in the theme colour.
 */
public class PurchaseErrorTipDialog {

    public enum Type {
        /** A purchase error (the spelling is the one the callers use). */
        GENGERAL,
        /** The player canceled: nothing to show. */
        CANCEL,
        /** The request did not reach the server. */
        NETWORK,
        /** The item will be delivered later. */
        RESUPPLY
    }

    public static class Params {
        public int themeColor;
        public Type type = Type.GENGERAL;
        public String message;
        public String tips;
    }

    private PurchaseErrorTipDialog() {
    }

    /**
     * Shows the dialog on the activity's UI thread; a cancel, an empty message or a finished
     * activity shows nothing.
     */
    public static void show(final Activity activity, final Params params, final DialogInterface.OnClickListener onOk) {
        if (activity == null || activity.isFinishing() || params == null || params.type == Type.CANCEL
                || TextUtils.isEmpty(params.message)) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String text = TextUtils.isEmpty(params.tips) ? params.message : params.message + "\n\n" + params.tips;
                AlertDialog dialog = new AlertDialog.Builder(activity)
                        .setTitle(ResourceUtils.getString(activity, "r1_purchase_error_title"))
                        .setMessage(text)
                        .setPositiveButton(ResourceUtils.getString(activity, "r1_purchase_error_ok"), onOk)
                        .create();
                dialog.show();
                if (params.themeColor != 0 && dialog.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(params.themeColor);
                }
            }
        });
    }
}
