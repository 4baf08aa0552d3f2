/*
 * Checks the app start and the bridge activity's own action handling under Robolectric. The first
 * test idles the main looper so that work posted during application start runs. It then checks
 * that the SDK holds the app as its application and context, and that the router init task was
 * queued. The second test builds the activity without setup, checks which action types it
 * supports, and checks that an unsupported type is refused with exactly one Unity message.
 */
package com.quanoria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalderio.mus.myactivity.CustomApplication;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.taskmanager.TaskManager;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start joins the SDK's, and the bridge activity answers Unity for the actions it
 * handles itself.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeStartTest {

    @Test
    public void theApplicationStartsTheSdk() {
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric creates the application class named in the manifest, so this cast holds only
        // while the manifest names CustomApplication.
        CustomApplication app = (CustomApplication) RuntimeEnvironment.getApplication();
        assertSame(app, RiverSDKApplicationProxy.getApplication());
        // The router init task the SDK's init tasks wait for is queued, and the host init ran.
        assertNotNull(TaskManager.getInstance().getQueue().getTask("RiverRouterInit"));
        assertSame(app, SDKInformation.getInstance().getContext());
    }

    @Test
    public void unsupportedActionsAreRefusedToUnity() {
        SQHWUnityPlayerActivity activity = Robolectric.buildActivity(SQHWUnityPlayerActivity.class).get();
        activity.setGameObjectName("MaxSDK");
        for (int type : new int[]{101, 103, 201, 202, 203, 204, 205}) {
            assertTrue(activity.isActionSupported(type));
        }
        assertFalse(activity.isActionSupported(102));

        // The message list is not cleared in this test, so only messages after this count are
        // looked at.
        int before = UnityPlayer.sentMessages.size();
        activity.openActionExt("{\"type\":\"999\",\"data\":\"\"}");
        shadowOf(Looper.getMainLooper()).idle();
        String sent = UnityPlayer.sentMessages.get(before);
        assertTrue(sent, sent.startsWith("MaxSDK|CallActionFail|"));
        assertEquals(before + 1, UnityPlayer.sentMessages.size());
    }
}
