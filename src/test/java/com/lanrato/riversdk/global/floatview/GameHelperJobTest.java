/*
 * Opens the game helper as a logged-in player with a saved role, against a local SdkServer whose
 * river_sdk/execute answer is staged with one menu entry. The test follows the Intent from
 * sqSDKOpenGameHelper into GameHelperActivity and waits for the menu adapter to fill. It then
 * checks the request the helper sent and clicks confirm on the dialog shown because overlay
 * drawing is denied. Finally it reads the settings Intent that follows the click.
 */
package com.lanrato.riversdk.global.floatview;

import static com.lanrato.riversdk.standin.LocalServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.standin.LocalServer;
import com.lanrato.riversdk.standin.SdkServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

/**
 * The game helper opens with the role's menu from the server and, lacking the overlay
 * permission, asks for it; a confirm opens the system page that grants it.
 */
@RunWith(RobolectricTestRunner.class)
public class GameHelperJobTest {

    private SdkServer server;

    @After
    public void tearDown() {
        LocalServer.stop(server);
    }

    @Test
    public void gameHelperShowsTheServersMenuAndAsksForTheOverlayPermission() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = LocalServer.start(app);
        UserInformation.getInstance().init(app);
        UserInformation.getInstance().getLoginDao().saveRoleData(app, "s1", "r9", "Knight", "12");
        // The single staged function has HAS_RED_POINT "1", which decides the menu label checked
        // below.
        server.setStageAnswer("river_sdk/execute", new JSONObject().put("sdk_url", "https://helper.example")
                .put("function_lists", new JSONArray().put(new JSONObject().put("FUNCTION_TYPE", "support")
                        .put("FUNCTION_OPEN", "webview").put("FUNCTION_NAME", "Support")
                        .put("FORWARD_LINK", "https://support.example").put("HAS_RED_POINT", "1")
                        .put("FUNCTION_CONFIG_ID", "7"))));
        // Overlay drawing is denied before the helper opens, so the helper shows the permission
        // dialog.
        ShadowSettings.setCanDrawOverlays(false);

        // Opened as the game opens it: logged in, with a role.
        UserInformation.getInstance().getLoginDao().setLoggedInFlag(app, true);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        RiverSDKApi.getInstance().sqSDKOpenGameHelper(game);
        // getNextStartedActivity removes the intent, so the later read at the end returns only
        // what the confirm click started.
        Intent opened = shadowOf(game).getNextStartedActivity();
        assertEquals(GameHelperActivity.class.getName(), opened.getComponent().getClassName());
        GameHelperActivity activity = Robolectric.buildActivity(GameHelperActivity.class, opened).setup().get();
        ListView menu = activity.findViewById(ResourceUtils.getResourceId(activity, "lv_game_helper_menu"));
        // The menu fills after the server answers, so the test waits for an adapter with exactly
        // one item.
        await(() -> menu.getAdapter() != null && menu.getAdapter().getCount() == 1);
        // The label is FUNCTION_NAME, two spaces and U+25CF (a filled circle), the marker added
        // for HAS_RED_POINT "1".
        assertEquals("Support  \u25CF", menu.getAdapter().getItem(0));
        SdkServer.Received asked = server.getReceived("river_sdk/execute").get(0);
        // The helper asks with action get_sdk_param and passes the saved role id r9.
        assertEquals("get_sdk_param", asked.params.get("action"));
        assertEquals("r9", asked.params.get("roleId"));

        // The most recently shown dialog is the overlay permission dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(ResourceUtils.getResourceId(activity, "btn_permission_confirm")).performClick();
        // Idling runs any work the click posted to the main looper before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
    }
}
