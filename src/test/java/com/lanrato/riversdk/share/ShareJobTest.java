package com.lanrato.riversdk.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.standin.LocalServer;
import com.lanrato.riversdk.standin.SdkServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A link share and an award share open the target app with a send intent and answer the callback.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareJobTest {

    /**
     * Set only when the award share is reached.
     */
    private SdkServer server;

    @After
    public void tearDown() {
        LocalServer.stop(server);
    }

    /**
     * Callback that stores the status code and params map in the reference, for reading after the
     * call.
     */
    private static SDKCallback into(AtomicReference<Object[]> answer) {
        return new SDKCallback() {
            @Override
            public void onResult(int statusCode, Map<String, String> params) {
                answer.set(new Object[]{statusCode, params});
            }
        };
    }

    @SuppressWarnings("unchecked")
    @Test
    public void linkAndAwardSharesOpenTheTargetAppAndAnswer() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RiverSDKApplicationProxy.init(activity.getApplication());
        ShadowActivity shadow = shadowOf(activity);

        // Not installed: no intent, an error answer.
        AtomicReference<Object[]> answer = new AtomicReference<>();
        RiverSDKApi.getInstance().sqSDKShareToSocialAPP(activity, SocialType.LINE_TYPE, "Mus", "https://mus.example", null, into(answer));
        // Read right after the call, so the app-missing answer must come back before the call
        // returns.
        assertEquals(ShareManager.CODE_APP_MISSING, answer.get()[0]);
        assertNull(shadow.getNextStartedActivity());

        // Registers a LINE share activity with a default-category ACTION_SEND filter for
        // text/plain, so the SDK can find a matching target.
        ComponentName line = new ComponentName("jp.naver.line.android", "jp.naver.line.android.Share");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(line);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(line, filter);

        RiverSDKApi.getInstance().sqSDKShareToSocialAPP(activity, SocialType.LINE_TYPE, "Mus", "https://mus.example", null, into(answer));
        assertEquals(1, answer.get()[0]);
        Intent sent = shadow.getNextStartedActivity();
        assertEquals("jp.naver.line.android", sent.getPackage());
        // The shared text is the title, a newline, then the link.
        assertEquals("Mus\nhttps://mus.example", sent.getStringExtra(Intent.EXTRA_TEXT));

        // Award share: the server gives the award's page, which is then shared the same way.
        server = LocalServer.start(activity.getApplication());
        // Cleared so the loop below waits for the award share's own answer.
        answer.set(null);
        // This overload takes the award id a77, a server, a role id and a role name instead of a
        // link; the link comes from the server.
        RiverSDKApi.getInstance().sqSDKShareToSocialAPP(activity, SocialType.LINE_TYPE, "a77", null, "s1", "r9", "Knight",
                into(answer));
        long end = System.currentTimeMillis() + 15000;
        while (answer.get() == null) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(1, answer.get()[0]);
        assertEquals("a77", ((Map<String, String>) answer.get()[1]).get("awardId"));
        // The text joins a line naming the role with the award page URL built from award_id and
        // role_id.
        assertEquals("Reward for Knight\nhttps://share.example/award?award_id=a77&role_id=r9",
                shadow.getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }
}
