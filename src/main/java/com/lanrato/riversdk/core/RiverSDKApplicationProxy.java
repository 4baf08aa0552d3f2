package com.lanrato.riversdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide access to the SDK's Application and to the Activity on top. The Application calls
 * init once from its onCreate; from then on the activity lifecycle keeps the current Activity and
 * its foreground state up to date. The SDK's own lifecycle (init, login, logout, enter server,
 * destroy) is passed to the registered SDKLifecycleCallbacks by its numeric code.
 */
public class RiverSDKApplicationProxy {

    public static final int SDK_LIFECYCLE_INIT = 1;
    public static final int SDK_LIFECYCLE_LOGIN = 2;
    public static final int SDK_LIFECYCLE_LOGOUT = 3;
    public static final int SDK_LIFECYCLE_ENTER_SERVER = 4;
    public static final int SDK_LIFECYCLE_DESTROY = 5;

    private static volatile Application sApplication;
    private static volatile WeakReference<Activity> sCurrentActivity = new WeakReference<>(null);
    private static volatile boolean sInForeground = false;
    private static final List<SDKLifecycleCallback> sCallbacks = new CopyOnWriteArrayList<>();

    private static final Application.ActivityLifecycleCallbacks sActivityCallbacks =
            new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    sCurrentActivity = new WeakReference<>(activity);
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    sCurrentActivity = new WeakReference<>(activity);
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    sCurrentActivity = new WeakReference<>(activity);
                    sInForeground = true;
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    if (activity == sCurrentActivity.get()) {
                        sInForeground = false;
                    }
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    if (activity == sCurrentActivity.get()) {
                        sInForeground = false;
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    // Another activity that is still alive becomes current when it starts or resumes.
                    if (activity == sCurrentActivity.get()) {
                        sCurrentActivity = new WeakReference<>(null);
                        sInForeground = false;
                    }
                }
            };

    private RiverSDKApplicationProxy() {
    }

    /**
     * Keeps the Application and follows its activities. A second call with the same Application
     * changes nothing.
     */
    public static synchronized void init(Application application) {
        if (application == null || application == sApplication) {
            return;
        }
        if (sApplication != null) {
            sApplication.unregisterActivityLifecycleCallbacks(sActivityCallbacks);
        }
        sApplication = application;
        application.registerActivityLifecycleCallbacks(sActivityCallbacks);
    }

    public static Application getApplication() {
        return sApplication;
    }

    /**
     * The Application, or before init the application context of the current Activity.
     */
    public static Context getContext() {
        if (sApplication != null) {
            return sApplication;
        }
        Activity activity = getCurrentActivity();
        return activity != null ? activity.getApplicationContext() : null;
    }

    public static Activity getCurrentActivity() {
        return sCurrentActivity.get();
    }

    /**
     * True while the current Activity is resumed.
     */
    public static boolean currentActivityInForeground() {
        return sInForeground && sCurrentActivity.get() != null;
    }

    public static void registerSDKLifecycleCallbacks(SDKLifecycleCallback callback) {
        if (callback != null && !sCallbacks.contains(callback)) {
            sCallbacks.add(callback);
        }
    }

    /**
     * 1 init, 2 login, 3 logout, 4 enter server, 5 destroy; other codes are ignored.
     */
    public static void dispatchSDKLifecycleCallbacks(int lifecycle) {
        for (SDKLifecycleCallback callback : sCallbacks) {
            switch (lifecycle) {
                case SDK_LIFECYCLE_INIT:
                    callback.onInit();
                    break;
                case SDK_LIFECYCLE_LOGIN:
                    callback.onLogin();
                    break;
                case SDK_LIFECYCLE_LOGOUT:
                    callback.onLogout();
                    break;
                case SDK_LIFECYCLE_ENTER_SERVER:
                    callback.onEnterServer();
                    break;
                case SDK_LIFECYCLE_DESTROY:
                    callback.onDestroy();
                    break;
                default:
                    break;
            }
        }
    }

    public interface SDKLifecycleCallback {
        void onInit();

        void onLogin();

        void onLogout();

        void onEnterServer();

        void onDestroy();
    }
}
