package com.lanrato.riversdk.popupmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.lanrato.riversdk.cache.CacheManager;
import com.lanrato.riversdk.callback.PopupCallback;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.popup.TriggerPopupInfo;
import com.lanrato.riversdk.core.view.ClickEffectedImageView;
import com.lanrato.riversdk.core.webveiew.SDKWebView;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.core.webveiew.WebViewPool;
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod;
import com.lanrato.riversdk.datastore.OfflineDatumReporter;
import com.lanrato.riversdk.global.popup.GlobalPopupWebContentView;
import com.lanrato.riversdk.monitor.GlobalMonitorProvider;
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
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** A trigger popup from its configuration to its close. */
@RunWith(RobolectricTestRunner.class)
public class TriggerPopupJobTest {

    private SdkServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = LocalServer.start(app);
        CacheManager.getInstance().init(app, new OfflineDatumReporter());
        RiverDataMonitor.getInstance().init(app, new GlobalMonitorProvider());
    }

    @After
    public void tearDown() {
        LocalServer.stop(server);
    }

    /**
     * Counts data/track requests with this eventName, so the end of the test can check each event
     * was sent exactly once.
     */
    private int tracked(String eventName) {
        int n = 0;
        for (SdkServer.Received r : server.getReceived("data/track")) {
            if (eventName.equals(r.params.get("eventName"))) {
                n++;
            }
        }
        return n;
    }

    /**
     * Returns the view itself if it matches; otherwise it searches each child in order and returns
     * the first match, or null.
     */
    private static ClickEffectedImageView findCloseButton(View view) {
        if (view instanceof ClickEffectedImageView) {
            return (ClickEffectedImageView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ClickEffectedImageView found = findCloseButton(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void configuredPopupPreloadsShowsAndReportsItsCloseOnce() throws Exception {
        // Ad for action A1 on level_up, valid from 0 until one hour from now.
        JSONObject ad = new JSONObject().put("popupId", "11").put("tcaActionId", "A1").put("eventName", "level_up")
                .put("adStartTime", 0).put("adEndTime", System.currentTimeMillis() + 3600_000L).put("timeout", 0);
        JSONObject config = new JSONObject().put("tcaMode", 1).put("popupLink", "https://pop.example/sale.html")
                .put("maxTimesInDay", 3).put("adList", new JSONArray().put(ad));
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        GlobalPopupMgr mgr = GlobalPopupMgr.INSTANCE;
        // As the trigger action does: show the popup once its page is ready.
        mgr.init(game, config, info -> mgr.showPopup(info.getEventName(), info.getEventValue(), info.getTcaActionId(), null));
        List<String> results = new ArrayList<>();
        // This callback only records outcomes; the test expects exactly one finished A1 and no
        // failure.
        mgr.showPopupWindow(game, "A1", "level_up", null, new PopupCallback<TriggerPopupInfo>() {
            @Override
            public void onFinished(TriggerPopupInfo info) {
                results.add("finished " + info.getTcaActionId());
            }

            @Override
            public void onFailed(TriggerPopupInfo info, int code, String msg) {
                results.add("failed " + code);
            }
        });

        // Preloaded in the pool under the tag the popup screen asks for.
        SDKWebView preloaded = WebViewPool.getInstance().getTaggedWebView("TAG_POPUP_WBVIEW_A1");
        assertNotNull(preloaded);
        // The preload URL is the configured popupLink with sdkShowCloseBtn=1 appended.
        assertEquals("https://pop.example/sale.html?sdkShowCloseBtn=1", shadowOf(preloaded).getLastLoadedUrl());

        // The page asks its bridge for the popup's ads, then says it is ready: the popup screen opens over the game.
        SDKJSMethod bridge = (SDKJSMethod) shadowOf(preloaded).getJavascriptInterface("sdkCtrl");
        // initPopupInfo answers through JavaScript named by the callback field; idling the main
        // looper runs that work so the evaluated script, holding popupId, can be checked.
        bridge.invoke("initPopupInfo", "{\"callback\":\"onPopupInfo\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(preloaded).getLastEvaluatedJavascript().contains("popupId"));
        // Reports the page ready, neither refused nor failed, which should start the popup screen
        // from the game activity.
        bridge.invoke("onPopupWindowFinished", "{\"isRefusedClosed\":0,\"isFailed\":0}");
        shadowOf(Looper.getMainLooper()).idle();
        Intent popupIntent = shadowOf(game).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), popupIntent.getComponent().getClassName());
        // Robolectric does not launch started activities itself, so the popup is built from the
        // captured intent.
        ActivityController<WebViewActivity> popup = Robolectric.buildActivity(WebViewActivity.class, popupIntent).setup();
        assertTrue(popup.get().getContentView() instanceof GlobalPopupWebContentView);
        // The popup screen must reuse the preloaded web view rather than create a new one.
        assertSame(preloaded, popup.get().getContentView().getSdkWebView());

        findCloseButton(popup.get().getContentView()).performClick();
        // After the close click, the activity is taken through pause, stop and destroy; the
        // callback must still have fired only once.
        popup.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("finished A1"), results);
        // Waits for a first tracked upload, then polls for up to 10 seconds, idling the main
        // looper each time, until both show_window and close_window are in.
        assertNotNull(server.awaitRequest("data/track", 5000));
        long end = System.currentTimeMillis() + 10000;
        while (tracked("show_window") == 0 || tracked("close_window") == 0) {
            assertTrue("show and close not tracked", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The extra 500 ms gives any duplicate event time to arrive before each count is checked
        // to be 1.
        Thread.sleep(500);
        assertEquals(1, tracked("preload_window"));
        assertEquals(1, tracked("show_window"));
        assertEquals(1, tracked("close_window"));
    }
}
