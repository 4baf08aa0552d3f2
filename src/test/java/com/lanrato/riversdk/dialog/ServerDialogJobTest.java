/*
 * Sets the local server's getInfo answer to a dialog with zero show delay, a title, content text,
 * a confirm button that opens a link in the browser, and a close button. It then has
 * CustomDialogManager load the config for a game activity and waits for the request, then for a
 * CustomDialog to show. It checks the title, waits for the showCallback report and clicks confirm.
 * The dialog must close and a VIEW intent for the link must be started from the game activity.
 */
package com.lanrato.riversdk.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.customdialog.CustomDialog;
import com.lanrato.riversdk.standin.LocalServer;
import com.lanrato.riversdk.standin.SdkServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The dialog the server configures for a player, shown natively with its link button. */
@RunWith(RobolectricTestRunner.class)
public class ServerDialogJobTest {

    private SdkServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = LocalServer.start(app);
    }

    @After
    public void tearDown() {
        LocalServer.stop(server);
    }

    @Test
    public void configuredDialogShowsIsReportedAndOpensItsLink() throws Exception {
        // With showDelay 0 the dialog can appear as soon as the answer is handled; the test still
        // polls for it below.
        server.setStageAnswer("sdkDialog/getInfo", new JSONObject("{\"showDelay\":0,\"dialogParams\":{"
                + "\"titleParams\":{\"text\":\"Maintenance\"},\"contentParams\":{\"text\":\"Servers restart at 10:00.\"},"
                + "\"confirmBtnParams\":{\"text\":\"Details\",\"link\":\"https://game.example/notice\",\"action\":\"openBrowser\"},"
                + "\"cancelBtnParams\":{\"text\":\"Close\",\"action\":\"close\"}}}"));
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();

        CustomDialogManager.getInstance().loadDialogConfig(game);
        // Waiting for the config request first tells a request that was never made apart from a
        // dialog that was never shown.
        assertNotNull(server.awaitRequest("sdkDialog/getInfo", 10000));
        long end = System.currentTimeMillis() + 10000;
        // The dialog appears through the main looper after the network answer, so the loop idles
        // the looper every 50 ms for up to 10 seconds.
        while (!(ShadowDialog.getLatestDialog() instanceof CustomDialog)) {
            assertTrue("no dialog shown", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Views are looked up by resource name through ResourceUtils rather than through generated
        // id constants.
        TextView title = dialog.findViewById(ResourceUtils.getResourceId(app, "tv_sdk_dialog_title"));
        assertEquals("Maintenance", title.getText().toString());
        // A showCallback report to the server is expected once the dialog is visible.
        assertNotNull(server.awaitRequest("sdkDialog/showCallback", 10000));

        Button confirm = dialog.findViewById(ResourceUtils.getResourceId(app, "btn_dialog_confirm"));
        // The openBrowser action must both dismiss the dialog and start a VIEW intent with the
        // configured link, which is read from the game activity's shadow.
        confirm.performClick();
        assertFalse(dialog.isShowing());
        Intent opened = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://game.example/notice", opened.getDataString());
    }
}
