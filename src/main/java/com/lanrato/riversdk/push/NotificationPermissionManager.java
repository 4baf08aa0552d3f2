/*
 * Answers pages' questions about notifications and leads the player to turn them on.
 * checkNoticePermission and detect read the state through enabled, mustAsk and the system's
 * channel list, and answer at once. guideOperate chooses between the Android 13+ run-time request
 * and a settings screen opened through openNotificationSetting and start, and answers with one of
 * the RESULT codes before the player acts. The single shared instance holds no state, so its
 * methods may be called in any order.
 */
package com.lanrato.riversdk.push;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.firebase.model.DetectResultInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The app's notification permission as pages see it: whether it may notify, which channels the
 * player blocked, asking for the permission (Android 13+) and opening the settings screens.
 */
public class NotificationPermissionManager {

    private static final String TAG = "NotificationPermission";
    /**
     * Passed to requestPermissions, so the hosting activity's onRequestPermissionsResult sees this
     * code with the player's answer; guideOperate itself only reports that it asked.
     */
    public static final int REQUEST_CODE_NOTIFICATION = 0x5051;
    /** guideOperate types. */
    public static final String TYPE_REQUEST = "request";
    public static final String TYPE_SETTING = "setting";

    /** Result codes given to guideOperate's callback. */
    public static final int RESULT_ENABLED = 1;
    public static final int RESULT_DISABLED = 0;
    /**
     * Means the system prompt was shown, not that the permission was granted.
     */
    public static final int RESULT_ASKED = 2;
    public static final int RESULT_UNKNOWN_TYPE = -1;

    public interface ResultCallback<T> {
        void onSuccess(T result);
    }

    /**
     * Created eagerly when the class loads; the manager has no fields, so one instance serves
     * every caller.
     */
    private static final NotificationPermissionManager INSTANCE = new NotificationPermissionManager();

    public static NotificationPermissionManager getInstance() {
        return INSTANCE;
    }

    private NotificationPermissionManager() {
    }

    /**
     * A null context counts as not enabled. areNotificationsEnabled reflects the app-wide switch,
     * so it can be false even on versions without a run-time permission.
     */
    private static boolean enabled(Context context) {
        return context != null && NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * True only on API 33+ when POST_NOTIFICATIONS is not granted. Below 33 there is no run-time
     * prompt, so guideOperate falls back to the settings screen.
     */
    private static boolean mustAsk(Context context) {
        return Build.VERSION.SDK_INT >= 33 && context != null
                && ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED;
    }

    /** Answers 1 when the app may show notifications, 0 otherwise. */
    public void checkNoticePermission(Activity activity, SDKCallback callback) {
        // A null activity answers 0 through enabled.
        int code = enabled(activity) ? RESULT_ENABLED : RESULT_DISABLED;
        LogHelper.i(TAG, "checkNoticePermission -> " + code);
        callback.onResult(code, new HashMap<>());
    }

    /** The notification state with the channels the player switched off. */
    public void detect(Activity activity, ResultCallback<DetectResultInfo> callback) {
        List<String> blocked = new ArrayList<>();
        // Channels exist only from API 26; below that, or with a null activity, the blocked list
        // stays empty.
        if (activity != null && Build.VERSION.SDK_INT >= 26) {
            NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                for (NotificationChannel channel : nm.getNotificationChannels()) {
                    // A channel the player switched off has importance NONE; only its id is kept.
                    if (channel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                        blocked.add(channel.getId());
                    }
                }
            }
        }
        // Both flags go out as the strings "1" or "0". For example, Android 13 with the permission
        // denied gives enabled "0" and must-ask "1".
        callback.onSuccess(new DetectResultInfo(enabled(activity) ? "1" : "0", mustAsk(activity) ? "1" : "0", blocked));
    }

    /**
     * "request": answers 1 when notifications are on, else asks for the permission where Android
     * asks at run time (2) or opens the notification settings (1); "setting" opens the settings
     * (1); other types answer -1.
     */
    public void guideOperate(Activity activity, String type, SDKCallback callback) {
        int code;
        if (TYPE_REQUEST.equals(type)) {
            if (enabled(activity)) {
                code = RESULT_ENABLED;
            } else if (mustAsk(activity)) {
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_CODE_NOTIFICATION);
                // The answer goes back at once; the grant or denial arrives later through the
                // activity, keyed by REQUEST_CODE_NOTIFICATION.
                code = RESULT_ASKED;
            } else {
                openNotificationSetting(activity);
                // Answers 1 once the screen is launched; the callback does not wait for what the
                // player sets there.
                code = RESULT_ENABLED;
            }
        } else if (TYPE_SETTING.equals(type)) {
            openNotificationSetting(activity);
            code = RESULT_ENABLED;
        } else {
            LogHelper.w(TAG, "unknown guide type " + type);
            code = RESULT_UNKNOWN_TYPE;
        }
        // Every branch, unknown types included, answers with an empty map.
        callback.onResult(code, new HashMap<>());
    }

    private void openNotificationSetting(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent;
        // From API 26 the intent opens this app's own notification page, named by
        // EXTRA_APP_PACKAGE. Older versions have only the general app details page, addressed by a
        // package: URI.
        if (Build.VERSION.SDK_INT >= 26) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
        }
        start(activity, intent);
    }

    /** Opens the app's page in the system settings. */
    public void openAppSystemSetting(Activity activity) {
        if (activity == null) {
            return;
        }
        start(activity, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }

    /**
     * Any failure to launch, such as no activity handling the intent, is logged and swallowed, so
     * callers get no error back.
     */
    private static void start(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            LogHelper.e(TAG, "cannot open settings", e);
        }
    }
}
