/*
 * Places overlay views above other windows through the system WindowManager. It checks and
 * requests the draw-over permission, builds layout params whose window type depends on the Android
 * version, and adds, updates and removes views. The WindowManager is fetched once in the
 * constructor and reused by every view operation, so each call acts on the same manager.
 * updateView can also serve as the first show, because on failure it adds the view itself.
 */
package com.lanrato.riversdk.manager;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.floatview.view.ApplyPermissionDialog;
import com.lanrato.riversdk.callback.PermissionDialogListener;
import com.lanrato.riversdk.OverlayPermissionUtils;

/**
 * 悬浮窗视图的添加、更新与移除
 */
@Deprecated
public class FloatWindowHelper {

    public static final String TAG = "b";
    private WindowManager windowManager;

    public FloatWindowHelper(Context context) {
        // The return value is dropped; the call only fills the cached windowManager. It uses the
        // application context, so the cache does not depend on the lifetime of the passed context.
        getWindowManager(context.getApplicationContext());
    }

    private WindowManager getWindowManager(Context context){
        if(windowManager == null){
            windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        }
        return windowManager;
    }

    public WindowManager.LayoutParams createDefaultLayoutParams(int width, int height){
        return createLayoutParams(width, height, Gravity.TOP | Gravity.LEFT);
    }

    /**
     * 是否有悬浮窗权限
     */
    public boolean hasOverlayPermission(Context context) {
        boolean isDirectDisplay = true;
        // Below API 25 this returns true without asking. From API 25 the check is delegated, and
        // any exception there is logged and treated as no permission.
        if (Build.VERSION.SDK_INT >= 25) {
            try {
                isDirectDisplay = OverlayPermissionUtils.hasPermission(context, context.getPackageName());
            }catch (Exception e){
                e.printStackTrace();
               LogHelper.e(TAG, "hasPermission error:" + e);
               isDirectDisplay = false;
            }
        }
        return isDirectDisplay;
    }

    public WindowManager.LayoutParams createLayoutParams(int width, int height, int gravity){
        WindowManager.LayoutParams tmpParams = new WindowManager.LayoutParams();
        // The window type is chosen by version. API 26 and up uses TYPE_APPLICATION_OVERLAY, since
        // older overlay types are refused for apps there. API 25 gets TYPE_PHONE, and a device on
        // API 24 gets TYPE_TOAST.
        if (Build.VERSION.SDK_INT >= 26) {
            // 8.0
            tmpParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            if (Build.VERSION.SDK_INT == 25) {
                tmpParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            } else {
                tmpParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            }
        }
        // RGBA_8888 keeps per-pixel alpha. The flags set next stop the window from ever taking key
        // focus, so keys stay with the window below, and let it be laid out over the whole screen
        // and past its edges.
        tmpParams.format = PixelFormat.RGBA_8888;
        // 设置Window flag
        tmpParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        tmpParams.alpha = 1.0f;
        tmpParams.gravity = gravity;
        tmpParams.width = width;
        tmpParams.height = height;
        // x and y are offsets from the gravity anchor. With TOP|LEFT from
        // createDefaultLayoutParams, the view starts exactly at the top-left corner.
        tmpParams.x = 0;
        tmpParams.y = 0;
        tmpParams.setTitle(String.valueOf(android.R.attr.type));
        return tmpParams;
    }

    /**
     * 更新view 和 layoutparams，更新失败时重新添加
     */
    public void updateView(final View contentView, final WindowManager.LayoutParams layoutParams) {
        if (contentView == null || layoutParams == null) {
            return;
        }
        try {
            // updateViewLayout throws for a view that is not attached. The catch then adds the
            // view and applies the params again. Exceptions raised during that retry are not
            // caught and reach the caller.
            windowManager.updateViewLayout(contentView, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "updateLayout error : " + e.getMessage());
            windowManager.addView(contentView, layoutParams);
            windowManager.updateViewLayout(contentView, layoutParams);
        }
    }

    public void addView(final View contentView, final WindowManager.LayoutParams layoutParams){
        if (contentView == null || layoutParams == null) {
            return;
        }
        try {
            // Any failure, such as adding a view that is already attached, is only logged here, so
            // the caller gets no signal that the view is not showing.
            if (windowManager != null) {
                windowManager.addView(contentView, layoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "addView error : " + e.getMessage());
        }
    }

    public void showPermissionDialog(final Activity activity, String cancletext, String confirmtext, String content, PermissionDialogListener confirmBtnClicklistner) {
        // The dialog shows the three texts on the given activity. What happens on confirm or
        // cancel is left entirely to the listener.
        new ApplyPermissionDialog.PermissionDialogBuilder().setCancelText(cancletext).setComfirmText(confirmtext).setContent(content).setOnBtnClickListener(confirmBtnClicklistner).build(activity).show();
    }

    public void requestOverlayPermission(Context context) {
        try {
            // Exceptions are only printed, so a failed request returns silently. Call
            // hasOverlayPermission again afterwards to learn the outcome.
            OverlayPermissionUtils.applyPermission(context, context.getPackageName());
        } catch (Exception e) {
           e.printStackTrace();
        }
    }

    public void removeView(final View contentView) {
        if (contentView == null) {
            return;
        }
        if (windowManager != null) {
            // removeViewImmediate detaches the view before returning, rather than later. Calling
            // it for a view that was never added throws, and that exception is not caught.
            windowManager.removeViewImmediate(contentView);
        }
    }

}
