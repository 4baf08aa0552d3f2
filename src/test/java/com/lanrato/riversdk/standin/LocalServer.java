package com.lanrato.riversdk.standin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.hostdr.HostDRManager;
import com.lanrato.riversdk.init.HostInitTask;

import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.IOException;
import java.util.concurrent.Callable;

/** The job tests' shared setup: the SDK server stand-in on this machine, with the SDK pointed at it. */
public final class LocalServer {

    private LocalServer() {
    }

    /** Starts the stand-in and points the SDK's hosts at it. */
    public static SdkServer start() throws IOException {
        SdkServer server = new SdkServer("mus-local-secret-key", "YOUR_HOST_UPGRADE_KEY").start();
        System.setProperty(HostDRManager.SERVER_PROPERTY, server.getBaseUrl());
        return server;
    }

    /** As start(), with the SDK's context and hosts set up as at init. */
    public static SdkServer start(Application app) throws IOException {
        sign(app);
        RiverSDKApplicationProxy.init(app);
        SdkServer server = start();
        new HostInitTask(app).execute();
        return server;
    }

    public static void stop(SdkServer server) {
        System.clearProperty(HostDRManager.SERVER_PROPERTY);
        if (server != null) {
            server.stop();
        }
    }

    /** The installed package carries a signing certificate, as an installed app always does. */
    public static void sign(Application app) {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("3082010a0282010100c0ffee")};
    }

    /** The device's default network reaches the internet. */
    public static void giveNetwork(Application app) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /**
     * Waits until every entered-server answer is handled (finish_add_server follows each), then
     * starts the stage's actions on the main thread. Each test's application starts one more
     * trigger engine while the SDK's statics stay, so earlier tests' engines ask and answer too.
     */
    public static void awaitStageReady(SdkServer server) throws Exception {
        await(() -> {
            int asked = server.getReceived("sdkInit/enterServerV2").size();
            Thread.sleep(200);
            long finished = server.getReceived("data/track").stream()
                    .filter(r -> "finish_add_server".equals(r.params.get("eventName"))).count();
            return asked == server.getReceived("sdkInit/enterServerV2").size() && finished == asked;
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits up to 15 s for the condition, running the main looper between checks. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
