package com.jalderio.mus.unityactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import com.global.mus.R;
import com.jalderio.mus.interfaceDir.SdkInterfaceImp;
import com.jalderio.mus.newplugin.UnityInterface;
import com.lanrato.riversdk.TimeUtils2;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;
import com.lanrato.riversdk.core.model.DataMap;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.webveiew.SDKWebView;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.core.webveiew.WebViewPool;
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod;
import com.lanrato.riversdk.global.login.view.GlobalLoginContentView;
import com.lanrato.riversdk.global.login.view.GlobalRegisterView;
import com.lanrato.riversdk.global.popup.deeplink_popup.GlobalDPPopupWebContentView;
import com.lanrato.riversdk.standin.LocalServer;
import com.lanrato.riversdk.standin.SdkServer;
import com.unity3d.player.UnityPlayer;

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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The game's jobs as Unity calls them (UnityInterface), on the game's start activity with the SDK
 * on the SDK server stand-in; each answer is read from the messages sent to Unity's Game object.
 */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {

    private static final long CLICK_GAP_MS = 1100;
    private SdkServer server;
    private ActivityController<UnityActivity> controller;
    private UnityActivity activity;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        Application app = RuntimeEnvironment.getApplication();
        LocalServer.giveNetwork(app);
        LocalServer.sign(app);
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        synchronized (UnityPlayer.sentMessages) {
            UnityPlayer.sentMessages.clear();
        }
        TimeUtils2.resetClickGuard();
        // Each test is a new start of the game (the plugin's state is process-wide).
        SdkInterfaceImp.instance = new SdkInterfaceImp();
        SdkInterfaceImp.SDK_INIT_STATUS = 0;
        controller = Robolectric.buildActivity(UnityActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        LocalServer.stop(server);
    }

    /** The payload of the first "Game" message to the method, waiting up to 15 s. */
    private static String await(String method) throws InterruptedException {
        return await(method, "");
    }

    private static String await(String method, String containing) throws InterruptedException {
        String prefix = "Game|" + method + "|";
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (UnityPlayer.sentMessages) {
                for (String sent : UnityPlayer.sentMessages) {
                    if (sent.startsWith(prefix) && sent.contains(containing)) {
                        return sent.substring(prefix.length());
                    }
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no " + method + " in " + UnityPlayer.sentMessages);
    }

    private static int count(String method) {
        int n = 0;
        synchronized (UnityPlayer.sentMessages) {
            for (String sent : UnityPlayer.sentMessages) {
                n += sent.startsWith("Game|" + method + "|") ? 1 : 0;
            }
        }
        return n;
    }

    /** The game started again (after the first start's init answer), with launch as its intent. */
    private void restart(Intent launch) throws Exception {
        await("OnReceiveSdkInitStatus");
        controller.pause().stop().destroy();
        SdkInterfaceImp.instance = new SdkInterfaceImp();
        SdkInterfaceImp.SDK_INIT_STATUS = 0;
        synchronized (UnityPlayer.sentMessages) {
            UnityPlayer.sentMessages.clear();
        }
        controller = Robolectric.buildActivity(UnityActivity.class, launch).setup();
        activity = controller.get();
    }

    private String login() throws Exception {
        await("OnReceiveSdkInitStatus");
        UnityInterface.SDKLogin();
        return await("OnReceiveLoginData");
    }

    @Test
    public void theAppStarts() throws Exception {
        assertTrue(new File(activity.getFilesDir(), "Assembly-CSharp.dll").exists());
        assertEquals("1", await("OnReceiveSdkInitStatus"));
        assertEquals(1, UnityInterface.Get37SDKInitStatus());
        // The notification prompt, once; the push id (none without a push service).
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(prompt);
        assertEquals("", await("OnReceiveGeTuiCid"));
        // Unity's own init call inits no second time; it hears the status again.
        int initRequests = server.getReceived("sdkInit").size();
        UnityInterface.init37SDK();
        LocalServer.await(() -> count("OnReceiveSdkInitStatus") >= 2);
        Thread.sleep(500);
        assertEquals(2, count("OnReceiveSdkInitStatus"));
        assertEquals(initRequests, server.getReceived("sdkInit").size());

        controller.pause().stop().destroy();
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(UnityActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aFailedInitIsToldAsFailure() throws Exception {
        await("OnReceiveSdkInitStatus");
        DataMap config = SDKInformation.getInstance().getConfigDataMap();
        String gameCode = config.getStringData("GAMECODE");
        config.putData("GAMECODE", "");
        try {
            SdkInterfaceImp.instance = new SdkInterfaceImp();
            UnityInterface.init37SDK();
            assertEquals("-1", await("OnReceiveSdkInitStatus", "-1"));
            assertEquals(-1, UnityInterface.Get37SDKInitStatus());
            assertFalse(SdkInterfaceImp.instance.isInitOk());
        } finally {
            config.putData("GAMECODE", gameCode);
        }
    }

    @Test
    public void loginChangeAccountAndLogout() throws Exception {
        JSONObject user = new JSONObject(login());
        assertTrue(user.getString("LOGIN_ACCOUNT").startsWith("guest"));

        UnityInterface.SDKChangeAccount();
        shadowOf(Looper.getMainLooper()).idle();
        Map<String, String> switched = new HashMap<>();
        switched.put("LOGIN_ACCOUNT", "guest100002");
        SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.SWITCH).onResult(1, switched);
        assertEquals("guest100002", new JSONObject(await("OnReceiveSwitchAccount")).getString("LOGIN_ACCOUNT"));

        UnityInterface.SDKLogout();
        assertEquals("ANYNOMOUS_TYPE", new JSONObject(await("OnReceiveChangeAccount")).getString("USER_TYPE"));
    }

    @Test
    public void payAndSkusEndWithoutAStore() throws Exception {
        login();
        UnityInterface.SDKPay("o1__com.global.mus.gem60__USD__1__S1__x__r100__Hero__5__0.99__100__1");
        JSONObject pay = new JSONObject(await("GetLog", "\"Pay\""));
        assertEquals(0, pay.getInt("code"));
        UnityInterface.GetSkusDetail("com.global.mus.gem60__com.global.mus.gem300");
        assertTrue(new JSONObject(await("OnReceiveSkusDetail")).getInt("code") != 1);
    }

    @Test
    public void roleAndEventReportsReachTheServer() throws Exception {
        login();
        Thread.sleep(CLICK_GAP_MS);
        UnityInterface.SDKCreateRole("1__S1__r100__Hero__1__0__guild__0__1700000000");
        UnityInterface.SDKSubmitRoleInfo("1__S1__r100__Hero__5__10__guild__1__1700000000__1700000100");
        UnityInterface.eventDot("level__level_up__5");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Hero", server.awaitRequest("create_character", 10000).params.get("roleName"));
        assertEquals("5", server.awaitRequest("add_server", 10000).params.get("roleLevel"));
        assertNotNull(server.awaitRequest("data/track", 10000));
        Thread.sleep(CLICK_GAP_MS);
        UnityInterface.SDKUpgradeRoleInfo("1__S1__r100__Hero__6__10__guild__1__1700000000__1700000200");
        shadowOf(Looper.getMainLooper()).idle();
        long end = System.currentTimeMillis() + 10000;
        while (server.getReceived("add_server").size() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals("6", server.getReceived("add_server").get(1).params.get("roleLevel"));
        // A submit in the nine-field layout reports the role on its server, not a new role.
        Thread.sleep(CLICK_GAP_MS);
        UnityInterface.SDKSubmitRole("1__S1__r100__Hero__7__10__guild__1__1700000000");
        LocalServer.await(() -> server.getReceived("add_server").size() == 3);
        assertEquals("7", server.getReceived("add_server").get(2).params.get("roleLevel"));
        assertEquals(1, server.getReceived("create_character").size());
    }

    @Test
    public void aLaunchDeeplinkIsReportedWhenTheRoleEntersAServerAndItsPopupShows() throws Exception {
        // The game opened from a link: the SDK's start task collects it from the launch intent.
        restart(new Intent(Intent.ACTION_VIEW, Uri.parse("mus://open?deep_link_data=gift42&deep_link_sign=s1")));
        // The entered server's answer: a deeplink popup and its trigger.
        JSONObject ad = new JSONObject().put("popupId", "81").put("tcaActionId", "D1").put("eventName", "level_up")
                .put("adStartTime", 0).put("adEndTime", System.currentTimeMillis() + 3600_000L).put("timeout", 0);
        JSONObject popup = new JSONObject().put("tcaMode", 1).put("popupLink", "https://pop.example/gift.html")
                .put("maxTimesInDay", 3).put("adList", new JSONArray().put(ad));
        JSONObject trigger = new JSONObject().put("eventName", "level_up").put("tcaAction", "deepLinkPopup")
                .put("tcaActionId", "D1").put("greenChannel", true);
        server.setStageAnswer("sdkInit/enterServerV2", new JSONObject().put("deepLinkPopup", popup)
                .put("tca", new JSONObject().put("taList", new JSONArray().put(trigger))));
        login();
        Thread.sleep(CLICK_GAP_MS);
        UnityInterface.SDKSubmitRoleInfo("1__S1__r100__Hero__5__10__guild__1__1700000000__1700000100");
        LocalServer.await(() -> server.getReceived("data/track").stream()
                .anyMatch(r -> "enter_server".equals(r.params.get("eventName"))));
        for (SdkServer.Received r : server.getReceived("data/track")) {
            if ("enter_server".equals(r.params.get("eventName"))) {
                JSONObject params = new JSONObject(r.params.get("params"));
                assertEquals("gift42", params.getString("deepLinkData"));
                assertEquals("1", params.getString("serverId"));
            }
        }
        // The stage request carries the link, once.
        LocalServer.awaitStageReady(server);
        assertEquals(List.of("gift42 s1"), server.getReceived("sdkInit/enterServerV2").stream()
                .filter(r -> r.params.containsKey("deepLinkData"))
                .map(r -> r.params.get("deepLinkData") + " " + r.params.get("deepLinkSign")).collect(Collectors.toList()));

        // The trigger's event: the popup page preloads with the deeplink popup's bridge.
        UnityInterface.eventDot("level__level_up__6");
        LocalServer.await(() -> WebViewPool.getInstance().getTaggedWebView("TAG_POPUP_WBVIEW_D1") != null);
        SDKWebView page = WebViewPool.getInstance().getTaggedWebView("TAG_POPUP_WBVIEW_D1");
        SDKJSMethod bridge = (SDKJSMethod) shadowOf(page).getJavascriptInterface("sdkCtrl");
        assertEquals("GlobalDeepLinkPopupJSMethod", bridge.getClass().getSimpleName());
        // The page says it is ready: the popup screen opens with the deeplink popup's view.
        bridge.invoke("onPopupWindowFinished", "{\"isRefusedClosed\":0,\"isFailed\":0}");
        LocalServer.await(() -> {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return started != null && WebViewActivity.class.getName().equals(started.getComponent().getClassName())
                    && GlobalDPPopupWebContentView.class.getName().equals(started.getStringExtra("CONTENT_VIEW_PATH"));
        });
    }

    @Test
    public void theInitAnswersDialogRuleOpensTheConfiguredPageWhenTheRoleEntersAServer() throws Exception {
        server.setStageAnswer("sdkInit", new JSONObject().put("CUSTOM_DIALOG", 2));
        server.setStageAnswer("sdkDialog/getInfo", new JSONObject("{\"showDelay\":0,\"webviewParams\":{"
                + "\"url\":\"https://notice.example/today\",\"needLogin\":\"0\",\"appendParams\":\"0\"}}"));
        restart(null);
        login();
        Thread.sleep(CLICK_GAP_MS);
        UnityInterface.SDKSubmitRoleInfo("2__S2__r202__Mage__3__10__mages__1__1730000000__1730000400");
        assertEquals("r202", server.awaitRequest("sdkDialog/getInfo", 10000).params.get("roleId"));
        LocalServer.await(() -> {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return started != null && WebViewActivity.class.getName().equals(started.getComponent().getClassName())
                    && "https://notice.example/today".equals(started.getStringExtra("URL"));
        });
    }

    @Test
    public void theLoginViewRefusesAnUnknownAccountAndRegistersANewOne() throws Exception {
        await("OnReceiveSdkInitStatus");
        List<String> results = new ArrayList<>();
        RiverSDKApi.getInstance().sqSDKPresentLoginView(activity, new SDKCallback() {
            @Override
            public void onResult(int statusCode, Map<String, String> params) {
                results.add(statusCode + " " + params.get("LOGIN_ACCOUNT") + " " + params.get("USER_TYPE"));
            }
        });
        Intent shown = shadowOf(activity).getNextStartedActivityForResult().intent;
        ActivityController<SDKLoginActivity> login = Robolectric.buildActivity(SDKLoginActivity.class, shown).setup();
        SDKLoginActivity screen = login.get();
        ((EditText) screen.findViewById(R.id.et_account)).setText("nobody");
        ((EditText) screen.findViewById(R.id.et_password)).setText("secret1");
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        screen.findViewById(R.id.btn_login).performClick();
        // The server's refusal is shown; the game hears nothing.
        LocalServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != prompt);
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(String.valueOf(shadowOf(refusal).getMessage()).contains("wrong account or password"));
        refusal.dismiss();
        assertTrue(results.isEmpty());

        screen.findViewById(R.id.btn_register).performClick();
        GlobalLoginContentView content = (GlobalLoginContentView) screen.getContentView();
        assertTrue(content.getChildAt(0) instanceof GlobalRegisterView);
        ((EditText) screen.findViewById(R.id.et_register_account)).setText("newplayer");
        ((EditText) screen.findViewById(R.id.et_register_password)).setText("secret2");
        screen.findViewById(R.id.btn_register_submit).performClick();
        LocalServer.await(() -> !results.isEmpty());
        assertEquals("1 newplayer NORMAL_TYPE", results.get(0));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theUserCenterPageLogsOutTracksAndOpensTheBrowser() throws Exception {
        login();
        // The game listens for account changes made in the SDK's pages.
        UnityInterface.SDKChangeAccount();
        Thread.sleep(CLICK_GAP_MS);
        UnityInterface.SDKPresentUserCenterView();
        LocalServer.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        SDKJSMethod sdkCtrl = (SDKJSMethod) shadowOf(page.getContentView().getSdkWebView()).getJavascriptInterface("sdkCtrl");

        sdkCtrl.invoke("trackEvent", "{\"eventName\":\"custom_web\",\"eventKey\":\"center_open\",\"eventValue\":{\"tab\":\"home\"}}");
        LocalServer.await(() -> server.getReceived("data/track").stream()
                .anyMatch(r -> "center_open".equals(r.params.get("eventName"))));

        sdkCtrl.invoke("openBrowser", "{\"url\":\"https://game.example/forum\"}");
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://game.example/forum", browser.getDataString());

        sdkCtrl.invoke("logout", "{}");
        assertEquals("ANYNOMOUS_TYPE", new JSONObject(await("OnReceiveChangeAccount")).getString("USER_TYPE"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void aNetworkChangeReachesUnityOnlyOnWifi() throws Exception {
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        String[] expected = {"true", "false"};
        NetworkInfo[] networks = {
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED),
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED),
        };
        for (int i = 0; i < networks.length; i++) {
            shadowOf(cm).setActiveNetworkInfo(networks[i]);
            activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i + 1, count("OnReceiveNetChange"));
            await("OnReceiveNetChange", expected[i]);
        }
        // Another active network sends nothing.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, count("OnReceiveNetChange"));
    }

    @Test
    public void viewsShareFriendsAndButtons() throws Exception {
        server.setStageAnswer("gameButton/buttonList", new JSONObject().put("list", new JSONArray()
                .put(new JSONObject().put("id", "31").put("name", "Event").put("url", "https://event.example/page"))));
        login();
        Thread.sleep(CLICK_GAP_MS);
        UnityInterface.SDKPresentUserCenterView();
        UnityInterface.SDKPresentFAQView();
        UnityInterface.sqSDKOpenLink("https://example.com/notice");
        UnityInterface.showSQWebDialog("https://example.com/dialog");
        int pages = 0;
        long end = System.currentTimeMillis() + 10000;
        while (pages < 4 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started == null) {
                Thread.sleep(20);
            } else if (started.getComponent().getClassName().endsWith("WebViewActivity")) {
                pages++;
            }
        }
        assertEquals(4, pages);

        UnityInterface.SDKShareToSocialApp("0__200__Mus__https://example.com/mus__a1__ __1__r100__Hero");
        assertTrue(await("OnReceiveShareToWXCallBack").contains("not installed"));
        UnityInterface.SDKFBInGameFriendInfo("");
        assertEquals(0, new JSONObject(await("GetLog", "FBInGameFriendInfo")).getInt("code"));
        UnityInterface.GetButtonList();
        assertTrue(await("OnReceiveButtonList").contains("Event"));
    }

    @Test
    public void syncCallsAndExit() throws Exception {
        await("OnReceiveSdkInitStatus");
        UnityInterface.SDKSetSDKLanguage("1");
        assertEquals("", UnityInterface.GetAppsFlyerUID());
        assertEquals("1027__global", UnityInterface.getGid());
        UnityInterface.ExitGame();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recordPermissionRequestAnswersUnity() throws Exception {
        UnityInterface.RequestRecordPermission();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertNotNull(ask);
        ask.findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.onRequestPermissionsResult(3, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{0});
        assertEquals("1", await("OnReceiveAudioPermission"));
    }

    /** Settings.System as on a device without the write-settings permission: writing throws. */
    @Implements(Settings.System.class)
    public static class ShadowSystemWithoutWrite extends ShadowSettings.ShadowSystem {
        static boolean refuse = true;

        @Implementation
        protected static boolean putStringForUser(ContentResolver cr, String name, String value, int userHandle) {
            if (refuse) {
                throw new SecurityException("was not granted android.permission.WRITE_SETTINGS");
            }
            return ShadowSettings.ShadowSystem.putStringForUser(cr, name, value, userHandle);
        }
    }

    @Test
    @Config(shadows = ShadowSystemWithoutWrite.class)
    public void brightnessWriteSettingsFlow() throws Exception {
        // Refused: the value is kept and the system's write-settings page is opened.
        UnityInterface.saveBrightness(90);
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, asked.getAction());
        // Back from it with the permission: the kept value is written.
        ShadowSystemWithoutWrite.refuse = false;
        activity.onActivityResult(0, Activity.RESULT_OK, null);
        assertEquals("1", await("OnReceiveBrightnessPermission"));
        assertEquals(90, UnityInterface.getScreenBrightness());
        activity.onRequestPermissionsResult(0, new String[]{"android.permission.WRITE_SETTINGS"}, new int[]{-1});
        assertEquals("0", await("OnReceiveBrightnessPermission", "0"));
    }
}
