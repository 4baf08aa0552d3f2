/*
 * Checks sqSDKGetButtonList against a local SdkServer that is started inside the test and stopped
 * in tearDown. A saved role r9 and a staged answer for gameButton/buttonList go in. The test then
 * reads both the request the SDK sent and the list handed to the game's SDKCallback.
 */
package com.lanrato.riversdk.gamebutton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.callback.SDKCallback;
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

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The game's button list (sqSDKGetButtonList): the configuration the server gives reaches the
 * game's callback, each link tagged for click reporting.
 */
@RunWith(RobolectricTestRunner.class)
public class GameButtonJobTest {

    private SdkServer server;

    @After
    public void tearDown() {
        LocalServer.stop(server);
    }

    @Test
    public void buttonListFromTheServerReachesTheGameCallback() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = LocalServer.start(app);
        UserInformation.getInstance().init(app);
        // Role r9 is saved first because the expected request and the expected link both carry it.
        UserInformation.getInstance().getLoginDao().saveRoleData(app, "s1", "r9", "Knight", "12");
        // The staged answer holds a single button with id 31, whose id later shows up in the
        // rewritten link.
        server.setStageAnswer("gameButton/buttonList", new JSONObject().put("list", new JSONArray()
                .put(new JSONObject().put("id", "31").put("name", "Event").put("url", "https://event.example/page"))));

        AtomicReference<Map<String, String>> answer = new AtomicReference<>();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RiverSDKApi.getInstance().sqSDKGetButtonList(activity, new SDKCallback() {
            @Override
            public void onResult(int statusCode, Map<String, String> params) {
                assertEquals(1, statusCode);
                answer.set(params);
            }
        });

        // Polls for up to 15 seconds, idling the main looper each round so a callback posted to it
        // can run.
        long end = System.currentTimeMillis() + 15000;
        while (answer.get() == null) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("r9", server.getReceived("gameButton/buttonList").get(0).params.get("roleId"));
        // The button list reaches the game as a JSON array string under the "list" key of the
        // params map.
        JSONObject button = new JSONArray(answer.get().get("list")).getJSONObject(0);
        assertEquals("31", button.getString("id"));
        // The link keeps its path and gains roleId=r9, then cfriversdkbiz=gameButton, then
        // sdkBizReportParam=31 (the button's id), in that order.
        assertEquals("https://event.example/page?roleId=r9&cfriversdkbiz=gameButton&sdkBizReportParam=31",
                button.getString("url"));
    }
}
