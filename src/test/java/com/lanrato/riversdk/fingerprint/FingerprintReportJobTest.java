/*
 * Drives fingerprint reporting end to end against a local SdkServer that is started before each
 * test and stopped after it. The test sets the sdkFpConfig setting, waits for CloudSettingsMgr to
 * fetch it and copies it into SDKInformation's settings. It then runs FingerprintInitTask and
 * reads two requests the server records, dm/fp and then dm/rs. The dm/rs request must carry the
 * token FingerprintMgr kept from the server.
 */
package com.lanrato.riversdk.fingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Build;

import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.domain.DomainUrls;
import com.lanrato.riversdk.global.GlobalSDKApi;
import com.lanrato.riversdk.init.FingerprintInitTask;
import com.lanrato.riversdk.settings.CloudSettingsMgr;
import com.lanrato.riversdk.standin.LocalServer;
import com.lanrato.riversdk.standin.SdkServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * With the server's sdkFpConfig on, init reports the fingerprint (dm/fp), keeps the server's token
 * and sends it with the environment-risk report (dm/rs), with the signals collected on this device.
 */
@RunWith(RobolectricTestRunner.class)
public class FingerprintReportJobTest {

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
    public void initReportsTheFingerprintAndSendsTheServersTokenOn() throws Exception {
        // The mode is sent as a string, the form the setting is read back in by getSdkFpConfig().
        server.putSetting("sdkFpConfig", String.valueOf(FingerprintMgr.MODE_ALWAYS));
        CloudSettingsMgr.INSTANCE.init(app, DomainUrls.INSTANCE.getSdkStartupUrl());
        // The settings fetch finishes asynchronously, so the test polls until a non-empty value is
        // stored.
        LocalServer.await(() -> !CloudSettingsMgr.INSTANCE.getSettings(app).getSdkFpConfig().isEmpty());
        // SDKInformation keeps the settings it merged at start: the fetched one is read from the next start.
        SDKInformation.getInstance().getRiverSDKSettings(app).setSdkFpConfig(CloudSettingsMgr.INSTANCE.getSettings(app).getSdkFpConfig());

        new FingerprintInitTask(app, new GlobalSDKApi()).execute();
        // Waits up to 30000 ms for the request; assertNotNull below fails the test if nothing
        // arrived.
        SdkServer.Received fp = server.awaitRequest("dm/fp", 30000);
        assertNotNull(fp);
        assertEquals(Build.MODEL, fp.params.get("model"));
        // clientFp must be exactly 64 lowercase hex characters.
        assertTrue(fp.params.get("clientFp").matches("[0-9a-f]{64}"));
        assertTrue(fp.params.containsKey("androidId"));
        // The token is stored only after the dm/fp answer is handled, so the test waits for it
        // before comparing it with dm/rs.
        LocalServer.await(() -> !FingerprintMgr.INSTANCE.getServerToken().isEmpty());

        SdkServer.Received rs = server.awaitRequest("dm/rs", 30000);
        assertNotNull(rs);
        assertEquals(FingerprintMgr.INSTANCE.getServerToken(), rs.params.get("serverToken"));
        assertTrue(rs.params.get("checkSuExists").matches("[01]"));
        // envr3 must be "1" exactly when either storage-path check is "1". For example, "0" and
        // "1" give "1", and "0" and "0" give "0".
        boolean multiApp = "1".equals(rs.params.get("checkStoragePath")) || "1".equals(rs.params.get("checkPrivateFilePath"));
        assertEquals(multiApp ? "1" : "0", rs.params.get("envr3"));
        assertEquals("Play Integrity not in this build", rs.params.get("integrityToken"));
    }
}
