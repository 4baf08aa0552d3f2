package com.lanrato.riversdk.hostdr;

import static com.lanrato.riversdk.standin.LocalServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lanrato.riversdk.cache.CacheManager;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.data.RoleData;
import com.lanrato.riversdk.datastore.OfflineDatumReporter;
import com.lanrato.riversdk.domain.DomainUrls;
import com.lanrato.riversdk.login.BaseLoginStorage;
import com.lanrato.riversdk.netencrypt.NetEncryptConfig;
import com.lanrato.riversdk.request.NetRequestUtil;
import com.lanrato.riversdk.server.EnterServerManager;
import com.lanrato.riversdk.settings.CloudSettingsMgr;
import com.lanrato.riversdk.standin.LocalServer;
import com.lanrato.riversdk.standin.SdkServer;
import com.lanrato.riversdk.support.HostStorage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/**
 * The SDK's server jobs against the stand-in server on 127.0.0.1 (reached through the
 * riversdk.server setting): cloud settings, host upgrade, enter-server and create-character
 * reports, host failover.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkServerJobsTest {

    /**
     * Host the SDK is expected to use once the start-up probe is done;
     * failingHostIsSwitchedForTheNext asserts getSld equals it before marking it down.
     */
    private static final String PRIMARY = "api-primary.example";
    /**
     * Second host; it is taken down together with PRIMARY when a request must fail on every host,
     * as in the retry-queue test.
     */
    private static final String BACKUP = "api-backup.example";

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
    public void cloudSettingsAreFetchedAndStored() throws Exception {
        // These are the settings the startup endpoint answers with; the assertions below read the
        // same three values back from CloudSettingsMgr.
        server.putSetting("brandSLD", "brandportal");
        server.putSetting("brandTLD", "example");
        server.putSetting("userMode", "2");

        CloudSettingsMgr.INSTANCE.init(app, DomainUrls.INSTANCE.getSdkStartupUrl());

        // The fetch completes later, so the test waits until the first setting is stored before
        // reading the other two directly.
        await(() -> "brandportal".equals(CloudSettingsMgr.INSTANCE.getSettings(app).getBrandSLD()));
        assertEquals("example", CloudSettingsMgr.INSTANCE.getSettings(app).getBrandTLD());
        assertEquals("2", CloudSettingsMgr.INSTANCE.getSettings(app).getUserMode());
        // The startup request must arrive on a host starting with metadata., which pins the
        // subdomain the startup URL resolves to.
        assertTrue(server.getReceived("sdk/startup").get(0).host.startsWith("metadata."));
    }

    @Test
    public void hostUpgradeAnswerAddsAHost() throws Exception {
        // PRIMARY plus a third domain the SDK does not hold yet; the upgrade answer should make
        // the third one appear in HostStorage's API hosts.
        server.publishDomain(PRIMARY);
        server.publishDomain("api-third.example");

        HostDRManager.getInstance().requestUpgradeWithCurrentHost();

        await(() -> new HostStorage().loadApiHosts().containsKey("api-third.example"));
        // The upgrade request goes out on the geventsapi. subdomain.
        assertTrue(server.getReceived("sdkInit/reserveDomain").get(0).host.startsWith("geventsapi."));
    }

    @Test
    public void roleReportsReachTheServerOrAreKept() throws Exception {
        // With the cache manager initialised, reports that fail can be kept under the enterServer
        // key, which the second half of the test reads.
        CacheManager.getInstance().init(app, new OfflineDatumReporter());
        JSONObject login = new JSONObject().put("UID", "100001").put("LOGIN_ACCOUNT", "guest100001");
        // Saves an anonymous login with UID 100001; the assertion below shows the enter-server
        // report takes its uid from this saved user.
        new BaseLoginStorage().onSaveUserData(app, UserType.ANYNOMOUS_TYPE, login);

        // Both reports are fired without waiting; awaitRequest then picks each out by path within
        // 10 seconds, so their order of arrival does not matter.
        EnterServerManager.Companion.reportServerCodeAndRoleInfo(app, new RoleData("s1", "r1", "Hero", "10", "2", "300", "4"));
        EnterServerManager.Companion.reportCreateCharacter(new RoleData("s1", "r2", "Mage"));
        SdkServer.Received enter = server.awaitRequest("add_server", 10000);
        assertNotNull(enter);
        assertEquals("100001", enter.params.get("uid"));
        // roleLevel is the fourth RoleData argument, 10.
        assertEquals("10", enter.params.get("roleLevel"));
        assertEquals("Mage", server.awaitRequest("create_character", 10000).params.get("roleName"));

        // While the server cannot be reached the report is kept, and sent once it is back (the first
        // report is kept too when the stop cut off its answer).
        server.stop();
        // Sent while the server is stopped; the await polls the cached enterServer requests until
        // one contains Rogue.
        EnterServerManager.Companion.reportServerCodeAndRoleInfo(app, new RoleData("s2", "r3", "Rogue", "7"));
        await(() -> CacheManager.getInstance().getCachedRequests("enterServer").toString().contains("Rogue"));

        // A new server is started and the cache manager initialised again, after which the kept
        // report must show up at offline/enterServer and the cache must empty.
        server = LocalServer.start();
        CacheManager.getInstance().init(app, new OfflineDatumReporter());
        await(() -> server.getReceived("offline/enterServer").stream().anyMatch(r -> "Rogue".equals(r.params.get("roleName"))));
        await(() -> CacheManager.getInstance().getCachedRequests("enterServer").length() == 0);
    }

    @Test
    public void popupOrderGoesOutEncryptedAndItsAnswerIsRead() throws Exception {
        NetEncryptConfig.addEncryptUrl(DomainUrls.INSTANCE.getGooglePlaySubmitPopupUrl());
        HashMap<String, String> order = new HashMap<>();
        order.put("productId", "gem_100");
        // One-slot array so the anonymous callback can publish the answer; an error stores an
        // empty object, which ends the wait but then fails the orderId check because data is
        // missing.
        final JSONObject[] answer = {null};
        // The submit-popup URL was added to the encrypt list first; the server must still read
        // productId and also receive a paramSign parameter.
        NetRequestUtil.getInstance().doPostRequest(DomainUrls.INSTANCE.getGooglePlaySubmitPopupUrl(), order,
                new com.lanrato.riversdk.callback.ResponseCallback<JSONObject>() {
                    @Override
                    public void callbackSuccess(JSONObject result) {
                        answer[0] = result;
                    }

                    @Override
                    public void callbackError(String error) {
                        answer[0] = new JSONObject();
                    }
                });
        await(() -> answer[0] != null);

        SdkServer.Received sent = server.getReceived("google_play/submit_popup").get(0);
        assertEquals("gem_100", sent.params.get("productId"));
        assertNotNull(sent.params.get("paramSign"));
        assertTrue(answer[0].getJSONObject("data").getString("orderId").startsWith("GPA."));
    }

    @Test
    public void requestsThatRanOutOfRetriesAreParkedAndSentAgain() throws Exception {
        // With both hosts down, each request uses up its 2 retries and reports an error, so the
        // wait is for exactly 2 errors, one per request.
        server.setHostDown(PRIMARY, true);
        server.setHostDown(BACKUP, true);
        final java.util.concurrent.atomic.AtomicInteger errors = new java.util.concurrent.atomic.AtomicInteger();
        final java.util.concurrent.atomic.AtomicInteger successes = new java.util.concurrent.atomic.AtomicInteger();
        com.lanrato.riversdk.callback.ResponseCallback<JSONObject> callback = new com.lanrato.riversdk.callback.ResponseCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                successes.incrementAndGet();
            }

            @Override
            public void callbackError(String error) {
                errors.incrementAndGet();
            }
        };
        String url = DomainUrls.INSTANCE.getAddServerUrl();
        // Each call gets its own mutable HashMap holding a single roleId entry, a or b.
        NetRequestUtil.getInstance().doPostRequestWithRetry(app, url, new HashMap<>(java.util.Collections.singletonMap("roleId", "a")), 2, callback);
        NetRequestUtil.getInstance().doPostRequestWithRetry(app, url, new HashMap<>(java.util.Collections.singletonMap("roleId", "b")), 2, callback);
        await(() -> errors.get() == 2);

        server.setHostDown(PRIMARY, false);
        server.setHostDown(BACKUP, false);
        // With the hosts back, flushing the retry queue resends the parked requests; both must
        // succeed and the server must log exactly two add_server requests.
        com.lanrato.riversdk.request.NetRequestManager.getInstance().flushRetryQueue();
        await(() -> successes.get() == 2);
        assertEquals(2, server.getReceived("add_server").size());
    }

    @Test
    public void webResourceLinksMoveToTheBrandHost() {
        // Rewriting keeps the gabres. prefix and path but swaps the domain for the brand host,
        // while a gstore. link on PRIMARY is left unchanged.
        String brand = HostDRManager.getInstance().getBrandHost();
        assertEquals("https://gabres." + brand + "/img/a.png",
                HostDRManager.getInstance().replaceWebLink2BrandHost("https://gabres." + PRIMARY + "/img/a.png"));
        // API links stay on their host.
        assertEquals("https://gstore." + PRIMARY + "/google_play/submit",
                HostDRManager.getInstance().replaceWebLink2BrandHost("https://gstore." + PRIMARY + "/google_play/submit"));
    }

    @Test
    public void failingHostIsSwitchedForTheNext() throws Exception {
        // Once the start-up probe found the main host, it goes down.
        await(() -> !server.getReceived("").isEmpty());
        // At this point the start-up probe has reached the server, so the current host must still
        // be PRIMARY.
        assertEquals(PRIMARY, HostDRManager.getInstance().getSld());
        server.setHostDown(PRIMARY, true);

        // Sends create-character requests one at a time, waiting for each callback, until getSld
        // leaves PRIMARY; the cap of 6 keeps the loop finite, and if no switch happens the
        // assertNotEquals below fails.
        for (int i = 0; i < 6 && PRIMARY.equals(HostDRManager.getInstance().getSld()); i++) {
            // Reset for every request so each await waits for this request's own callback, success
            // or error alike.
            final int[] done = {0};
            NetRequestUtil.getInstance().doPostRequest(DomainUrls.INSTANCE.getCreateCharacterUrl(), new HashMap<String, String>(),
                    new com.lanrato.riversdk.callback.ResponseCallback<JSONObject>() {
                        @Override
                        public void callbackSuccess(JSONObject result) {
                            done[0] = 1;
                        }

                        @Override
                        public void callbackError(String error) {
                            done[0] = 1;
                        }
                    });
            await(() -> done[0] == 1);
        }

        String next = HostDRManager.getInstance().getSld();
        assertNotEquals(PRIMARY, next);
        // Sent with a null callback; only the server log is checked, which must show the request
        // on gpassport. under the new host.
        NetRequestUtil.getInstance().doPostRequest(DomainUrls.INSTANCE.getCreateCharacterUrl(), new HashMap<String, String>(), null);
        SdkServer.Received moved = server.awaitRequest("create_character", 10000);
        assertEquals("gpassport." + next, moved.host);
    }
}
