/*
 * Starts a Google credential sign-in through AuthAction on a Robolectric activity, after
 * initialising the SDK proxy and PlatformInfo, and waits for the listener to answer. The
 * application's credential system service is set to null first, so the sign-in runs on a device
 * with no provider. The test then pumps the main looper until one of the four listener methods
 * fills the answer array.
 */
package com.lanrato.riversdk.functions.googleplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.lanrato.riversdk.a.AuthAction;
import com.lanrato.riversdk.auth.AuthListener;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.Map;

/**
 * Google sign-in through the SDK's auth action, the routed credential handler and the real
 * Credential Manager, on a device without a credential provider.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleSignInTest {

    @Test
    public void signInWithoutACredentialProviderAnswersWithAnError() throws Exception {
        RiverSDKApplicationProxy.init(RuntimeEnvironment.getApplication());
        PlatformInfo.update();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // This Robolectric's credential service never answers; without it the device has no provider.
        ShadowContextImpl context = Shadow.extract(activity.getApplication().getBaseContext());
        context.setSystemService("credential", null);

        // Slot 0 holds a status code or a marker string and slot 1 the message. The polling loop
        // below stops as soon as slot 0 is set.
        final Object[] answer = new Object[2];
        new AuthAction().setPlatform(PlatformInfo.Platform.GOOGLE_CREDENTIAL).setListener(new AuthListener<Bundle>() {
            @Override
            public void onSuccess(Bundle result) {
                answer[0] = "success";
            }

            @Override
            public void onError(int code, String msg, Map<String, String> result) {
                answer[0] = code;
                answer[1] = msg;
            }

            @Override
            public void onFailure(int code, String msg) {
                answer[0] = code;
                answer[1] = msg;
            }

            @Override
            public void onCancel() {
                answer[0] = "cancel";
            }
        }).startAuthWithExtras(activity, 0, new Bundle());

        // Polls for up to 10 seconds. Each round idles the main looper so posted callbacks run,
        // then sleeps 20 ms to give background work time.
        long end = System.currentTimeMillis() + 10000;
        while (answer[0] == null) {
            assertTrue("no answer", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // 81007 is boxed to an Integer, so a marker string or any other code fails this check.
        // Both onError and onFailure store the code, so the test accepts either path.
        assertEquals(81007, answer[0]);
        assertTrue(String.valueOf(answer[1]).contains("provider"));
    }
}
