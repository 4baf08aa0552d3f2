package com.lanrato.riversdk.common.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

/** Short toasts on the activity's UI thread, from text or from a string resource name. */
public class ToastUtil {

    public static void toastByData(Activity activity, String text) {
        toastByData(activity, text, -1);
    }

    /** A gravity below 0 keeps the system's toast position. */
    public static void toastByData(final Activity activity, final String text, final int gravity) {
        if (activity == null || activity.isFinishing() || TextUtils.isEmpty(text)) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(activity.getApplicationContext(), text, Toast.LENGTH_SHORT);
                if (gravity >= 0) {
                    toast.setGravity(gravity, 0, 0);
                }
                toast.show();
            }
        });
    }

    public static void toastByResName(Activity activity, String resName) {
        if (activity != null) {
            toastByData(activity, ResourceUtils.getString(activity, resName));
        }
    }
}
