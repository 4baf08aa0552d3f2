package com.lanrato.riversdk.core.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Base of the SDK's dialogs: a themed Dialog that carries a tag naming it (for tracking and
 * look-up) and can spread its window over the whole screen.
 */
public class BaseDialog extends Dialog {

    private String tag;

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag != null ? tag : getClass().getSimpleName();
    }

    /** Makes the window fill the screen with no frame of its own. */
    public void fullScreen() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
