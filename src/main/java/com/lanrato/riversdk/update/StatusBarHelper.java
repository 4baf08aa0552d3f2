/*
 * Makes the status bar transparent and lays the window's content out under it. It then sets the
 * given view's top padding to the bar's height so its content starts below the bar. applyStatusBar
 * is only a second name for the same call.
 */
package com.lanrato.riversdk.update;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Lets a full-screen SDK view draw under a transparent status bar while keeping its content
 * below the bar (the view is padded by the bar's height).
 */
public class StatusBarHelper {

    @SuppressWarnings("deprecation")
    public static void applyTransparentStatusBar(Activity activity, View view) {
        if (activity == null || view == null) {
            return;
        }
        Window window = activity.getWindow();
        // setStatusBarColor takes effect only with the translucent flag cleared and the
        // system-bar-backgrounds flag set.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        int top = statusBarHeight(activity);
        // Replaces the top padding rather than adding to it, so repeated calls never stack the
        // bar's height.
        view.setPadding(view.getPaddingLeft(), top, view.getPaddingRight(), view.getPaddingBottom());
    }

    public static void applyStatusBar(Activity activity, View view) {
        applyTransparentStatusBar(activity, view);
    }

    private static int statusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // An identifier of 0 means the dimension was not found, and the padding becomes 0.
        return id == 0 ? 0 : activity.getResources().getDimensionPixelSize(id);
    }
}
