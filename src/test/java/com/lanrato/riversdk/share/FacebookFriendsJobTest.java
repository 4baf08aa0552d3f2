/*
 * Checks that asking for Facebook in-game friend info with no Facebook session calls back at once
 * with a status other than 1 and the message no Facebook session.
 */
package com.lanrato.riversdk.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;

import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.callback.SDKCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Facebook friend info without a Facebook session answers with an error.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookFriendsJobTest {

    @Test
    public void friendInfoWithoutAFacebookSessionAnswersAnError() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<Object[]> answer = new AtomicReference<>();
        RiverSDKApi.getInstance().sqSDKFBInGameFriendInfo(activity, new SDKCallback() {
            @Override
            public void onResult(int statusCode, Map<String, String> params) {
                answer.set(new Object[]{statusCode, params.get("msg")});
            }
        });
        // The answer is read straight after the call, so the callback must run before
        // sqSDKFBInGameFriendInfo returns; a later callback would leave answer null.
        assertNotEquals(1, answer.get()[0]);
        assertEquals("no Facebook session", answer.get()[1]);
    }
}
