package com.lanrato.riversdk.fingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Build;

import com.lanrato.riversdk.domain.DomainUrls;
import com.lanrato.riversdk.standin.LocalServer;
import com.lanrato.riversdk.standin.SdkServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The fingerprint and environment-risk reports that init sends (dm/fp, dm/rs) reach the stand-in
 * server with the signals collected on this device.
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
    public void fingerprintAndEnvRiskReportsReachTheServer() throws Exception {
        FingerprintMgr.INSTANCE.requestFingerprint(app, DomainUrls.INSTANCE.getDmFpUrl(), DomainUrls.INSTANCE.getDmRsUrl(),
                FingerprintMgr.MODE_ALWAYS, token -> kotlin.Unit.INSTANCE);
        SdkServer.Received fp = server.awaitRequest("dm/fp", 30000);
        assertNotNull(fp);
        assertEquals(Build.MODEL, fp.params.get("model"));
        assertTrue(fp.params.get("clientFp").matches("[0-9a-f]{64}"));
        assertTrue(fp.params.containsKey("androidId"));
        assertTrue(fp.params.containsKey("sign"));

        FingerprintMgr.INSTANCE.sendExtendedReport(app, DomainUrls.INSTANCE.getDmRsUrl(), null);
        SdkServer.Received rs = server.awaitRequest("dm/rs", 30000);
        assertNotNull(rs);
        assertTrue(rs.params.get("checkSuExists").matches("[01]"));
        assertTrue(rs.params.get("checkStoragePath").matches("[01]"));
        boolean multiApp = "1".equals(rs.params.get("checkStoragePath")) || "1".equals(rs.params.get("checkPrivateFilePath"));
        assertEquals(multiApp ? "1" : "0", rs.params.get("envr3"));
        assertEquals("Play Integrity not in this build", rs.params.get("integrityToken"));
        assertTrue(rs.params.containsKey("sign"));
    }
}
