/*
 * Prepares a cellular network with internet in Robolectric's ConnectivityManager, turns console
 * logging on, runs host setup, opens a local listening socket for the TCP check and fixes the
 * traceroute target. It then starts a diagnosis from an activity and polls the log until the
 * diagnosis ends, checking the traceroute, connect and ping lines. Finally it waits for the
 * check_network event in the monitor log. tearDown closes the socket and resets the static port
 * and target.
 */
package com.lanrato.riversdk.diagnosis;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.diagnosis.net.traceroute.TraceRoute;
import com.lanrato.riversdk.init.HostInitTask;
import com.lanrato.riversdk.standin.LocalServer;
import com.lanrato.riversdk.tcping.TcpPingSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowLog;

import java.net.ServerSocket;

/**
 * A network diagnosis run (ping, TCP connect, traceroute), every target on this machine: the SDK
 * hosts resolve to 127.0.0.1 through the test hosts file. It writes its log and reports its
 * check_network event.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkDiagnosisJobTest {

    private ServerSocket listener;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RiverSDKApplicationProxy.init(app);
        // Mode 1 sends SDK logs to the console, where ShadowLog captures them for the test to
        // read.
        LogHelper.saveLogMode(app, 1);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        Shadows.shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        Shadows.shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        // The capabilities are attached to the active network, so the diagnosis sees a connected
        // cellular network.
        Shadows.shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        new HostInitTask(app).execute();
        // Port 0 binds any free local port; the TCP check is then pointed at it, so all three
        // connects can reach a listener on this machine.
        listener = new ServerSocket(0);
        TcpPingSession.setPort(listener.getLocalPort());
        TraceRoute.setTarget("127.0.0.1");
    }

    @After
    public void tearDown() throws Exception {
        listener.close();
        // Sets the static port back to 443 and clears the target so that later tests do not
        // inherit this test's values.
        TcpPingSession.setPort(443);
        TraceRoute.setTarget(null);
    }

    @Test
    public void diagnosisWritesItsLogAndReportsCheckNetwork() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DiagnosisHelperManager.INSTANCE.start(activity);

        // Polls every 100 ms for up to 60 seconds without idling the looper, and keeps the last
        // message containing "Diagnosis end".
        long end = System.currentTimeMillis() + 60000;
        String log = null;
        while (log == null && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(LogHelper.DEFAULT_TAG)) {
                if (item.msg.contains("Diagnosis end")) log = item.msg;
            }
        }
        assertTrue("no diagnosis log", log != null);
        // The full log is printed so the output can be read when one of the checks below fails.
        System.out.println(log);
        assertTrue(log.contains("traceroute to 127.0.0.1"));
        assertTrue(log.contains("traceroute finish"));
        assertTrue(log.contains("3/3 connected"));
        // Three connects and three ping packets are expected, matching the "3/3 connected" and "3
        // received" lines.
        assertTrue(log.contains("3 packets transmitted, 3 received"));

        // The event is reported after the log is written.
        LocalServer.await(() -> ShadowLog.getLogsForTag("RiverDataMonitor").stream().anyMatch(item ->
                item.msg.contains("\"eventName\":\"check_network\"") && item.msg.contains("success")));
    }
}
