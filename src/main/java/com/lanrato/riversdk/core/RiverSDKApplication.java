package com.lanrato.riversdk.core;

import android.app.Application;

import com.lanrato.riversdk.app.BaseSDKApplication;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.router.ComponentRouter;
import com.lanrato.riversdk.task.Task;
import com.lanrato.riversdk.taskmanager.TaskManager;

/**
 * The SDK's Application. Its onCreate makes the Application known to RiverSDKApplicationProxy,
 * queues the router init task ("RiverRouterInit") that the SDK's init tasks wait for, and runs the
 * SDK variant's start (its BaseSDKApplication, made by class name) with this Application.
 */
public class RiverSDKApplication extends Application {

    private static final String TAG = "RiverSDKApplication";

    /** The name the SDK's init tasks look the router init task up by. */
    public static final String ROUTER_INIT_TASK = "RiverRouterInit";

    /** The start of this build's SDK variant. */
    static final String SDK_APPLICATION_CLASS = "com.lanrato.riversdk.global.GlobalSDKApplication";

    private boolean sdkStarted;

    @Override
    public void onCreate() {
        super.onCreate();
        // Android calls onCreate once; a second call (a subclass or a test calling it again)
        // leaves the SDK's start as it is.
        if (sdkStarted) {
            return;
        }
        sdkStarted = true;
        RiverSDKApplicationProxy.init(this);
        queueRouterInit();
        BaseSDKApplication sdkApplication = createSDKApplication();
        if (sdkApplication != null) {
            sdkApplication.onCreate(this);
        }
    }

    private static void queueRouterInit() {
        Task routerInit = new Task(ROUTER_INIT_TASK, 5, true) {
            @Override
            public void execute() {
                // The router registers this build's component routes when first made.
                ComponentRouter.getInstance();
                LogHelper.d(TAG, "router ready");
            }
        };
        TaskManager.getInstance().getQueue().add(routerInit).setName(ROUTER_INIT_TASK).start();
    }

    private static BaseSDKApplication createSDKApplication() {
        try {
            return (BaseSDKApplication) Class.forName(SDK_APPLICATION_CLASS).newInstance();
        } catch (Exception e) {
            LogHelper.e(TAG, "cannot make " + SDK_APPLICATION_CLASS, e);
            return null;
        }
    }
}
