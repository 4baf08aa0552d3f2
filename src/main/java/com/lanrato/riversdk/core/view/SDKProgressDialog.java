package com.lanrato.riversdk.core.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A small modal spinner shown while the SDK waits (a web page, a request). Its colour is the
 * SDK theme colour set once at start-up with {@link #setThemeColor(int)}.
 */
public class SDKProgressDialog extends Dialog {

    private static int themeColor = 0;

    private final ProgressBar progressBar;

    public SDKProgressDialog(Context context) {
        super(context);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        progressBar = new ProgressBar(context);
        if (themeColor != 0) {
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(themeColor));
        }
        FrameLayout root = new FrameLayout(context);
        root.addView(progressBar, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public static void setThemeColor(int color) {
        themeColor = color;
    }

    /** Shows the spinner unless it is already up. */
    public void showDialog() {
        if (!isShowing()) {
            show();
        }
    }
}
