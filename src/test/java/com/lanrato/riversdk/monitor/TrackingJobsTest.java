package com.lanrato.riversdk.monitor;

import static com.lanrato.riversdk.standin.LocalServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.lanrato.riversdk.cache.CacheManager;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.popup.TriggerPopupInfo;
import com.lanrato.riversdk.core.webveiew.WebViewPool;
import com.lanrato.riversdk.data.RoleData;
import com.lanrato.riversdk.datastore.OfflineDatumReporter;
import com.lanrato.riversdk.event.Event;
import com.lanrato.riversdk.event.EventMessage;
import com.lanrato.riversdk.eventbus.EventBus;
import com.lanrato.riversdk.popupmgr.GlobalPopupMgr;
import com.lanrato.riversdk.standin.LocalServer;
import com.lanrato.riversdk.standin.SdkServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/**
 * Tracking and triggers against the stand-in server: events are uploaded (or kept and sent
 * later), and a trigger from the entered server's answer runs its action when its event is
 * recorded.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingJobsTest {

    private SdkServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = LocalServer.start(app);
        CacheManager.getInstance().init(app, new OfflineDatumReporter());
    }

    @After
    public void tearDown() {
        LocalServer.stop(server);
    }

    /**
     * Returns the first data/track request with a matching eventName, or null while none has
     * arrived, which lets await poll on it.
     */
    private SdkServer.Received track(String eventName) {
        for (SdkServer.Received r : server.getReceived("data/track")) {
            if (eventName.equals(r.params.get("eventName"))) {
                return r;
            }
        }
        return null;
    }

    @Test
    public void gameAndSdkEventsAreUploadedOrKeptAndSentLater() throws Exception {
        // trackGameEvent is expected to upload with eventSource game and the value as eventValue;
        // trackEvent uploads with eventSource sdk and the map as a JSON string in params.
        RiverDataMonitor.getInstance().trackGameEvent("custom_game", "tutorial_done", "3");
        Map<String, Object> params = new HashMap<>();
        params.put("button", "ok");
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui", "update_dialog", params);

        await(() -> track("tutorial_done") != null && track("update_dialog") != null);
        SdkServer.Received game = track("tutorial_done");
        assertEquals("game", game.params.get("eventSource"));
        assertEquals("3", game.params.get("eventValue"));
        assertEquals("sdk", track("update_dialog").params.get("eventSource"));
        assertEquals("ok", new JSONObject(track("update_dialog").params.get("params")).getString("button"));

        // With the server out of reach the event is kept, and sent once an upload gets through.
        server.setHostDown("api-primary.example", true);
        server.setHostDown("api-backup.example", true);
        RiverDataMonitor.getInstance().trackGameEvent("custom_game", "boss_killed", "1");
        // Waits until exactly one request, the boss_killed event, is kept under
        // RiverDataMonitor.CACHE_KEY.
        await(() -> CacheManager.getInstance().getCachedRequests(RiverDataMonitor.CACHE_KEY).length() == 1);
        server.setHostDown("api-primary.example", false);
        server.setHostDown("api-backup.example", false);
        // A new event once the hosts are back; the kept event must then arrive at offline/ plus
        // the cache key, still carrying its own eventName.
        RiverDataMonitor.getInstance().trackGameEvent("custom_game", "online_again", "1");
        SdkServer.Received kept = server.awaitRequest("offline/" + RiverDataMonitor.CACHE_KEY, 10000);
        assertNotNull(kept);
        assertEquals("boss_killed", kept.params.get("eventName"));
    }

    @Test
    public void triggerFromTheServerRunsItsActionWhenItsEventIsRecorded() throws Exception {
        // The trigger fires on level_up with matchType ge and eventValue 10: a recorded 8 is below
        // it and should not ask the server, while 12 matches.
        JSONObject trigger = new JSONObject().put("eventName", "level_up").put("eventValue", "10")
                .put("matchType", "ge").put("tcaAction", "appScore").put("tcaActionId", "501");
        server.setStageAnswer("sdkInit/enterServerV2",
                new JSONObject().put("tca", new JSONObject().put("taList", new JSONArray().put(trigger))));
        // A started activity, whose launched intents are read later to see the store page the
        // rating action opens.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        EventBus.post(new EventMessage("ENTER_SERVER", new RoleData("s1", "r1", "Hero", "9")));
        SdkServer.Received stage = server.awaitRequest("sdkInit/enterServerV2", 10000);
        assertNotNull(stage);
        // The enter-server request carries the RoleData's role id, r1.
        assertEquals("r1", stage.params.get("roleId"));
        LocalServer.awaitStageReady(server);

        RiverDataMonitor.getInstance().trackGameEvent("custom_game", "level_up", "8");
        RiverDataMonitor.getInstance().trackGameEvent("custom_game", "level_up", "12");
        SdkServer.Received check = server.awaitRequest("sdkInit/checkTcaV2", 10000);
        assertNotNull(check);
        // Only the value 12 leads to a check; it names the trigger's action id 501 in
        // tcaActionIdList.
        assertEquals("501", check.params.get("tcaActionIdList"));
        assertEquals("12", check.params.get("eventValue"));

        // The rating action asks for a review; with no Play Store here it opens the store page.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), store.getDataString());

        // After a logout the entered server's triggers are gone: the event no longer asks the server.
        EventBus.post(new EventMessage("LOGOUT", new Event(1, "logout", null)));
        RiverDataMonitor.getInstance().trackGameEvent("custom_game", "level_up", "15");
        // Waits until the 15 event is uploaded, then idles the main looper and sleeps so any check
        // it caused has time to arrive; the count must still be 1, from the 12.
        await(() -> server.getReceived("data/track").stream().anyMatch(r -> "15".equals(r.params.get("eventValue"))));
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(500);
        assertEquals(1, server.getReceived("sdkInit/checkTcaV2").size());
    }

    @Test
    public void popupTriggerPreloadsItsPageThenShowsIt() throws Exception {
        JSONObject trigger = new JSONObject().put("eventName", "shop_open").put("tcaAction", "sdkPopup")
                .put("tcaActionId", "P7").put("greenChannel", true);
        // The ad runs from time 0 until one hour (3600_000 ms) from now, so it is current when
        // shop_open is recorded.
        JSONObject ad = new JSONObject().put("popupId", "71").put("tcaActionId", "P7").put("eventName", "shop_open")
                .put("adStartTime", 0).put("adEndTime", System.currentTimeMillis() + 3600_000L).put("timeout", 0);
        JSONObject popup = new JSONObject().put("tcaMode", 1).put("popupLink", "https://pop.example/shop.html")
                .put("maxTimesInDay", 3).put("adList", new JSONArray().put(ad));
        server.setStageAnswer("sdkInit/enterServerV2", new JSONObject().put("sdkPopup", popup)
                .put("tca", new JSONObject().put("taList", new JSONArray().put(trigger))));
        Robolectric.buildActivity(Activity.class).setup();
        EventBus.post(new EventMessage("ENTER_SERVER", new RoleData("s1", "r2", "Mage", "3")));
        assertNotNull(server.awaitRequest("sdkInit/enterServerV2", 10000));
        LocalServer.awaitStageReady(server);

        // shop_open fires the popup trigger, which is expected to preload the page into
        // WebViewPool under TAG_POPUP_WBVIEW_ plus the action id P7.
        RiverDataMonitor.getInstance().trackGameEvent("custom_game", "shop_open", "");
        await(() -> WebViewPool.getInstance().getTaggedWebView("TAG_POPUP_WBVIEW_P7") != null);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // After the sleep and idle, show_window must not be tracked yet, because the popup waits
        // for its page.
        assertNull(track("show_window"));

        // The page says it is ready: the task becomes ready and the popup shows (tracked by the manager).
        GlobalPopupMgr.INSTANCE.onPopupWindowFinished(new TriggerPopupInfo("P7", "shop_open", "", null));
        await(() -> track("show_window") != null);
        // The show_window params name the trigger's action id as popupTcaActionId.
        assertEquals("P7", new JSONObject(track("show_window").params.get("params")).getString("popupTcaActionId"));
    }
}
