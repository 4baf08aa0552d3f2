package com.lanrato.riversdk.ping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.net.model.NetConfig;
import com.lanrato.riversdk.standin.LocalServer;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The latency reporter pings the configured hosts (this machine), uploads the parsed results to
 * the configured address (a server on 127.0.0.1), and stops when asked.
 */
@RunWith(RobolectricTestRunner.class)
public class LatencyReporterJobTest {

    private HttpServer server;
    /**
     * Copy-on-write list because the handler adds on the server's threads while the test thread
     * polls it.
     */
    private final List<String> uploads = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The device is online: PingManager pings only when the active network has internet.
        LocalServer.giveNetwork(RuntimeEnvironment.getApplication());
        // Port 0 has the system choose a free port, read back through getAddress when building the
        // upload URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/latency", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Splits the form body on & and keeps only the URL-decoded value that follows data=.
            for (String field : body.split("&")) {
                if (field.startsWith("data=")) uploads.add(URLDecoder.decode(field.substring(5), "UTF-8"));
            }
            // A fixed JSON answer, sent with its exact byte length so the client reads a complete
            // body.
            byte[] answer = "{\"result\":1,\"msg\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        PingManager.INSTANCE.stopPing();
        server.stop(0);
    }

    @Test
    public void reporterPingsTheHostsUploadsAndStops() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RiverSDKApplicationProxy.init(app);
        NetConfig config = new NetConfig("trace-1", "s1", Arrays.asList("127.0.0.1", "localhost"),
                "http://127.0.0.1:" + server.getAddress().getPort() + "/latency", 0.2f, 3, 1L, 2L);
        PingManager.INSTANCE.configure(app, config);

        long end = System.currentTimeMillis() + 30000;
        while (uploads.isEmpty() && System.currentTimeMillis() < end) Thread.sleep(100);
        assertTrue("no upload", !uploads.isEmpty());
        JSONArray results = new JSONArray(uploads.get(0));
        assertTrue(results.length() >= 1);
        JSONObject first = results.getJSONObject(0);
        assertEquals("trace-1", first.getString("traceid"));
        JSONObject info = first.getJSONObject("pingInfo");
        assertEquals("127.0.0.1", info.getString("host_ip"));
        assertEquals(3, info.getInt("count"));
        assertEquals(3, info.getInt("responseNum"));
        assertEquals("0%", info.getString("loss"));
        assertNotNull(first.getString("time"));

        // The 500 ms lets an upload already in flight land; the count taken then must not grow
        // over the next 3.5 seconds.
        PingManager.INSTANCE.stopPing();
        Thread.sleep(500);
        int count = uploads.size();
        Thread.sleep(3500);
        assertEquals(count, uploads.size());
    }
}
