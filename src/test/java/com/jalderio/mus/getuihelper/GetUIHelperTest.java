/*
 * Checks that Initial, with only a plain activity set up, still answers Unity with an empty push
 * id message and leaves getCid empty.
 */
package com.jalderio.mus.getuihelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GetUIHelperTest {

    @Test
    public void startWithoutPushServiceAnswersUnityWithNoPushId() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.sentMessages.clear();

        GetUIHelper.instance.Initial();
        // Runs work posted to the main looper so the message is sent before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(UnityPlayer.sentMessages.contains("Game|OnReceiveGeTuiCid|"));
        assertEquals("", GetUIHelper.instance.getCid());
    }
}
