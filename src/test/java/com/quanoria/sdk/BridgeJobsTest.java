/*
 * Plays each bridge job on SQHWUnityPlayerActivity the way Unity calls it, with the SDK pointed at
 * the local SDK server. setUp starts the server, gives the device a network and a signing
 * certificate, clears the recorded Unity messages and resets the tap guard before the activity is
 * created, so each test starts fresh. Answers are read back from UnityPlayer.sentMessages, where
 * each is recorded as game object, method and payload joined by '|'. await and dispatchResult poll
 * that list while idling the main looper. Tests that need a user call login first, which waits for
 * init success.
 */
package com.quanoria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.lanrato.riversdk.TimeUtils2;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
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

import java.util.HashMap;
import java.util.Map;

/**
 * The bridge's jobs as Unity plays them on the bridge activity, with the SDK on the SDK server
 * stand-in; each answer is read from the messages sent to Unity.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeJobsTest {

    private static final long CLICK_GAP_MS = 1100;
    private SdkServer server;
    private ActivityController<SQHWUnityPlayerActivity> controller;
    private SQHWUnityPlayerActivity activity;

    @Before
    public void setUp() throws Exception {
        // The server starts before the activity is set up, so the SDK's hosts already point at it
        // when init sends its first requests.
        server = LocalServer.start();
        Application app = RuntimeEnvironment.getApplication();
        LocalServer.giveNetwork(app);
        LocalServer.sign(app);
        // Locked like every read of the list here, since answers can arrive from other threads;
        // clearing keeps an earlier test's answers from matching this test's waits.
        synchronized (UnityPlayer.sentMessages) {
            UnityPlayer.sentMessages.clear();
        }
        // The guard against repeated taps is process-wide; each test is a new start.
        TimeUtils2.resetClickGuard();
        controller = Robolectric.buildActivity(SQHWUnityPlayerActivity.class);
        activity = controller.get();
        // Set before setup() runs onCreate, so every message the activity sends carries the MaxSDK
        // prefix that the waits match on.
        activity.setGameObjectName("MaxSDK");
        controller.setup();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        LocalServer.stop(server);
    }

    /** The payload of the first message to the method, waiting up to 15 s. */
    private static String await(String method) throws InterruptedException {
        // Returns the payload after the 'MaxSDK|method|' prefix of the first matching message,
        // idling the main looper each round so that answers posted to it get sent.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (UnityPlayer.sentMessages) {
                for (String sent : UnityPlayer.sentMessages) {
                    if (sent.startsWith("MaxSDK|" + method + "|")) {
                        return sent.substring(("MaxSDK|" + method + "|").length());
                    }
                }
            }
            Thread.sleep(20);
        }
        // The whole message list goes into the failure, to show what did arrive instead.
        throw new AssertionError("no " + method + " in " + UnityPlayer.sentMessages);
    }

    /**
     * Several async calls all answer through CallDispatchResult, so each payload is parsed and the
     * one whose apiName matches is returned; for example, a payload with apiName bindPlatform is
     * skipped while waiting for setLocalLanguage.
     */
    private static JSONObject dispatchResult(String apiName) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (UnityPlayer.sentMessages) {
                for (String sent : UnityPlayer.sentMessages) {
                    if (sent.startsWith("MaxSDK|CallDispatchResult|")) {
                        JSONObject result = new JSONObject(sent.substring("MaxSDK|CallDispatchResult|".length()));
                        if (apiName.equals(result.getString("apiName"))) {
                            return result;
                        }
                    }
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no result of " + apiName + " in " + UnityPlayer.sentMessages);
    }

    private String login() throws Exception {
        await("CallInitSuccess");
        activity.login("{}");
        return await("CallLoginSuccess");
    }

    @Test
    public void initAnswersSuccess() throws Exception {
        assertEquals("mus", new JSONObject(await("CallInitSuccess")).getString("gameCode"));
    }

    @Test
    public void loginAnswersTheUserAndHasLoginFollowsIt() throws Exception {
        await("CallInitSuccess");
        // sdkHasLogin answers synchronously with "0" or "1" as text: 0 before login, 1 after it,
        // and 0 again after logout.
        assertEquals("0", activity.dispatchSync("{\"apiName\":\"sdkHasLogin\"}"));
        JSONObject user = new JSONObject(login());
        // A login with empty parameters is expected to come back as a guest account.
        assertTrue(user.getString("LOGIN_ACCOUNT").startsWith("guest"));
        assertEquals("1", activity.dispatchSync("{\"apiName\":\"sdkHasLogin\"}"));

        activity.logout("{}");
        assertEquals("ANYNOMOUS_TYPE", new JSONObject(await("CallLogoutSuccess")).getString("USER_TYPE"));
        assertEquals("0", activity.dispatchSync("{\"apiName\":\"sdkHasLogin\"}"));
    }

    @Test
    public void switchAccountHearsTheSwitchLogin() throws Exception {
        login();
        activity.switchAccount("{}");
        // The user center's switch login answers through the SWITCH callback the bridge set.
        Map<String, String> switched = new HashMap<>();
        switched.put("LOGIN_ACCOUNT", "guest100002");
        // Result code 1 with a map holding the new account; the bridge is expected to pass
        // LOGIN_ACCOUNT on unchanged in CallChangeAccountSuccess.
        SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.SWITCH).onResult(1, switched);
        assertEquals("guest100002", new JSONObject(await("CallChangeAccountSuccess")).getString("LOGIN_ACCOUNT"));
    }

    @Test
    public void payEndsUnpaid() throws Exception {
        login();
        // extData is a JSON object sent as an escaped string inside the outer JSON, as Unity sends
        // it.
        activity.pay("{\"productId\":\"com.global.mus.gem60\",\"serverId\":\"1\",\"roleId\":\"r100\",\"roleName\":\"Hero\","
                + "\"roleLevel\":\"5\",\"cpOrderId\":\"cp-1\",\"extData\":\"{\\\"purchaseType\\\":\\\"1\\\","
                + "\\\"cpProductId\\\":\\\"gem60\\\",\\\"tagCurrency\\\":\\\"USD\\\",\\\"tagMoney\\\":\\\"0.99\\\"}\"}");
        // The job must end in CallPayFail carrying code 0.
        assertEquals(0, new JSONObject(await("CallPayFail")).getInt("code"));
    }

    @Test
    public void roleAndEventReportsReachTheServer() throws Exception {
        login();
        // The game enters a server a while after the login tap (not a repeated tap).
        Thread.sleep(CLICK_GAP_MS);
        // dataType 1000 and 1002 are sent in that order, then a level_up event whose data is again
        // an escaped JSON string.
        activity.reportRoleInfo("{\"dataType\":\"1000\",\"serverId\":\"1\",\"roleId\":\"r100\",\"roleName\":\"Hero\"}");
        activity.reportRoleInfo("{\"dataType\":\"1002\",\"serverId\":\"1\",\"roleId\":\"r100\",\"roleName\":\"Hero\","
                + "\"roleLevel\":\"5\",\"vipLevel\":\"1\",\"extData\":\"{\\\"roleDiamonds\\\":\\\"10\\\"}\"}");
        activity.reportEvent("{\"eventName\":\"level_up\",\"eventData\":\"{\\\"eventKey\\\":\\\"level\\\",\\\"eventValue\\\":\\\"5\\\"}\"}");
        // Idling runs the work posted to the main looper; the server checks then wait up to 10 s
        // each for the create_character, add_server and data/track requests.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Hero", server.awaitRequest("create_character", 10000).params.get("roleName"));
        assertEquals("5", server.awaitRequest("add_server", 10000).params.get("roleLevel"));
        assertNotNull(server.awaitRequest("data/track", 10000));
    }

    @Test
    public void sharesAnswerUnity() throws Exception {
        await("CallInitSuccess");
        // With the target app absent on the test device, the share answers CallShareFail, and its
        // payload says the app is not installed.
        activity.share("{\"sharePlatform\":\"200\",\"title\":\"Mus\",\"url\":\"https://example.com/mus\",\"extData\":\"{\\\"isSimplyShare\\\":\\\"1\\\"}\"}");
        assertTrue(await("CallShareFail").contains("not installed"));
    }

    @Test
    public void openActionsAnswerEachType() throws Exception {
        login();
        // Seven supported types, plus 999, which the activity does not handle.
        int[] types = {101, 103, 201, 202, 203, 204, 205, 999};
        for (int type : types) {
            activity.openActionExt("{\"type\":\"" + type + "\",\"data\":\"{\\\"url\\\":\\\"https://example.com/n\\\"}\"}");
        }
        // One idle before counting: the seven success answers are expected to be sent by then,
        // while the failure is still waited for below.
        shadowOf(Looper.getMainLooper()).idle();
        int success = 0;
        synchronized (UnityPlayer.sentMessages) {
            // setUp cleared the list, so every CallActionSuccess counted here comes from these
            // calls.
            for (String sent : UnityPlayer.sentMessages) {
                success += sent.startsWith("MaxSDK|CallActionSuccess|") ? 1 : 0;
            }
        }
        assertEquals(7, success);
        assertEquals(999, new JSONObject(await("CallActionFail")).getInt("type"));
    }

    @Test
    public void exitGameAnswersSuccess() throws Exception {
        // Needs no login and no wait for init.
        activity.exitGame("{}");
        assertNotNull(await("CallExitSuccess"));
    }

    @Test
    public void asyncCallsAnswerWithTheirResult() throws Exception {
        // Set before login so that the server's button-list answer already holds the Event entry
        // that setGetButtonListCallback returns.
        server.setStageAnswer("gameButton/buttonList", new JSONObject().put("list", new JSONArray()
                .put(new JSONObject().put("id", "31").put("name", "Event").put("url", "https://event.example/page"))));
        login();
        // All eight calls are made before any answer is read; dispatchResult finds each answer by
        // apiName, whatever order the answers arrive in.
        activity.dispatchASync("{\"apiName\":\"getFBInGameFriendInfo\",\"extData\":\"\"}");
        activity.dispatchASync("{\"apiName\":\"inviteFBFriend\",\"extData\":\"{\\\"title\\\":\\\"mus\\\",\\\"message\\\":\\\"hi\\\"}\"}");
        activity.dispatchASync("{\"apiName\":\"bindPlatform\",\"extData\":\"{\\\"userType\\\":\\\"3\\\"}\"}");
        activity.dispatchASync("{\"apiName\":\"setLocalLanguage\",\"extData\":\"{\\\"languageType\\\":\\\"1\\\"}\"}");
        activity.dispatchASync("{\"apiName\":\"getInAppSkuDetail\",\"extData\":\"{\\\"purchaseType\\\":\\\"1\\\",\\\"productIDs\\\":\\\"gem60\\\"}\"}");
        activity.dispatchASync("{\"apiName\":\"setAdChannelDataCallback\",\"extData\":\"\"}");
        activity.dispatchASync("{\"apiName\":\"setGetButtonListCallback\",\"extData\":\"\"}");
        activity.dispatchASync("{\"apiName\":\"setAccountBindCallback\",\"extData\":\"\"}");

        assertEquals(0, dispatchResult("getFBInGameFriendInfo").getInt("statusCode"));
        assertEquals(0, dispatchResult("inviteFBFriend").getInt("statusCode"));
        assertEquals(0, dispatchResult("bindPlatform").getInt("statusCode"));
        // Expected codes differ per call: 0 for the two FB calls and bindPlatform, 1 for the
        // language setting, and any code but 1 for the SKU query.
        assertEquals(1, dispatchResult("setLocalLanguage").getInt("statusCode"));
        assertTrue(dispatchResult("getInAppSkuDetail").getInt("statusCode") != 1);
        assertTrue(dispatchResult("setAdChannelDataCallback").getString("returnData").contains("organic"));
        assertTrue(dispatchResult("setGetButtonListCallback").getString("returnData").contains("Event"));
        // The bind callback answers when a bind completes.
        SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.ACCOUNT_BINDINFO)
                .onResult(1, new HashMap<String, String>());
        // Only the bind callback invoked just above makes setAccountBindCallback answer, with
        // status 1.
        assertEquals(1, dispatchResult("setAccountBindCallback").getInt("statusCode"));
    }
}
