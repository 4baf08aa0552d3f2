/*
 * Drives an update check end to end against the local SDK server. setUp starts the server with the
 * SDK set up as at init; the test tells the server to answer with a newer build and its link, then
 * runs the check. It polls for the dialog while idling the main looper, reads the request the
 * server got, and clicks the confirm button to see the link opened. tearDown clears the host
 * property and stops the server after each test.
 */
package com.lanrato.riversdk.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.domain.DomainUrls;
import com.lanrato.riversdk.standin.LocalServer;
import com.lanrato.riversdk.standin.SdkServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The server says a newer build is out: the prompt shows, and its button opens the update link. */
@RunWith(RobolectricTestRunner.class)
public class UpdatePromptTest {

    private SdkServer server;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = LocalServer.start(app);
    }

    @After
    public void tearDown() {
        LocalServer.stop(server);
    }

    @Test
    public void updateAnswerShowsThePromptThatOpensTheLink() throws Exception {
        // Must come before the check, since the server's answer is what makes the prompt show.
        server.setUpdate(2000, "https://downloads.example/mus-2000.apk");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        UpdatePlugin.checkUpdate(activity.getApplicationContext(), DomainUrls.INSTANCE.getStartupLoginCvUrl(),
                "New version", "Version 2000 is out.", "Update");

        long end = System.currentTimeMillis() + 15000;
        // The dialog shows only once the server answer is handled and the main looper has run, so
        // the loop idles it every 50 ms for up to 15 s.
        while (ShadowDialog.getLatestDialog() == null) {
            assertTrue("no prompt", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals(activity.getPackageName(), server.getReceived("startup_login_cv").get(0).params.get("packageName"));
        TextView update = prompt.findViewById(ResourceUtils.getResourceId(activity, "btn_dialog_confirm"));
        assertEquals("Update", update.getText().toString());

        update.performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertNotNull(open);
        assertEquals("https://downloads.example/mus-2000.apk", open.getDataString());
    }
}
