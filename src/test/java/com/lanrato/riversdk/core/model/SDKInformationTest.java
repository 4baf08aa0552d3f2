/*
 * Two tests of SDK configuration. The first initialises SDKInformation from a config class path
 * and checks values read from string resources and manifest meta-data. The second serves cloud
 * settings from a local JDK HttpServer, using one signed answer and one copy altered after
 * signing. CloudSettingsMgr must store nothing from the altered copy and must store the signed
 * one. The stored settings are then read back directly, and also as merged with local values.
 */
package com.lanrato.riversdk.core.model;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.lanrato.riversdk.SignUtils2;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.cloudsettings.RiverSDKSettings;
import com.lanrato.riversdk.settings.CloudSettingsMgr;
import com.lanrato.riversdk.sign.SignUtils;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class SDKInformationTest {

    @Test
    public void readsTheGameConfigAndTheManifestMetaData() {
        Context context = RuntimeEnvironment.getApplication();
        RiverSDKApplicationProxy.init(RuntimeEnvironment.getApplication());
        SDKInformation info = SDKInformation.getInstance();
        // The config class is passed by its full class name.
        info.init(context, "com.lanrato.riversdk.core.config.SDKConfig");

        // The config: one string resource per SDKConfigKey constant.
        assertEquals("mus", info.getConfigDataMap().getStringData("GAMECODE"));
        assertEquals("1027", info.getConfigDataMap().getStringData("PRODUCTID"));
        assertEquals("global", info.getPtCode());
        // An empty resource is left out, so the caller's default applies.
        assertEquals("x", info.getConfigDataMap().getStringData("FACEBOOK_APP_ID", "x"));
        // The manifest meta-data.
        assertEquals(PlatformInfo.Platform.GOOGLEPLAY, info.getPublishPlatform());
        assertEquals("googleplay", info.getDataBundle().getStringData("RiverSDK.Store"));
        assertEquals("1.27.21", info.getPlatformVersionName());
        assertEquals("12721", info.getPlatformVersionCode());
    }

    @Test
    public void settingsFromASignedCloudAnswerAreReadBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String secretKey = SDKInformation.getInstance().getConfigDataMap().getStringData("SECRETKEY");
        JSONObject data = new JSONObject()
                .put("showSDKLogo", "0").put("brandSLD", "example").put("brandTLD", "test")
                .put("thirdLoginList", "GOOGLE_TYPE,FACEBOOK_TYPE").put("fbLoginType", "2");
        // buildSignString takes a map, so the JSON fields are copied into one. _sign is added only
        // after the copy, so it is never part of its own signed string.
        Map<String, Object> fields = new HashMap<>();
        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String key = keys.next();
            fields.put(key, data.get(key));
        }
        // The signature is md5 over the string buildSignString makes from the fields, with "&"
        // followed by the secret key as its second argument and false as its third.
        data.put("_sign", SignUtils2.md5(SignUtils.buildSignString(fields, "&" + secretKey, false)));
        // The altered copy keeps the original _sign but changes showSDKLogo from "0" to "1", so
        // its signature no longer matches its fields.
        JSONObject tampered = new JSONObject(data.toString()).put("showSDKLogo", "1");

        // data is embedded as a JSON string inside the answer, not as a nested object.
        String signedAnswer = new JSONObject().put("result", 1).put("msg", "ok").put("data", data.toString()).toString();
        String tamperedAnswer = new JSONObject().put("result", 1).put("data", tampered.toString()).toString();
        // Port 0 lets the system choose a free port; base below is built from the port actually
        // bound.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        AtomicInteger tamperedServed = new AtomicInteger();
        // The counter is increased only after the response is written, so a count above zero means
        // the manager has received the altered answer.
        server.createContext("/tampered", exchange -> {
            answer(exchange, tamperedAnswer);
            tamperedServed.incrementAndGet();
        });
        server.createContext("/startup", exchange -> answer(exchange, signedAnswer));
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            // A forged answer is dropped.
            CloudSettingsMgr.INSTANCE.init(context, base + "/tampered");
            waitFor(() -> tamperedServed.get() > 0, 10000);
            // A condition that is never true makes waitFor idle the main looper for the full 300
            // ms. This gives the manager time to handle the altered answer before the check that
            // nothing was stored.
            waitFor(() -> false, 300);
            assertEquals("", CloudSettingsMgr.INSTANCE.getSetting(context, "RIVERSDK_SHOW_SDK_LOGO", ""));

            CloudSettingsMgr.INSTANCE.init(context, base + "/startup");
            // The brand value appearing shows the signed answer was accepted and stored.
            waitFor(() -> !CloudSettingsMgr.INSTANCE.getSetting(context, "RIVERSDK_BRAND_SLD", "").isEmpty(), 10000);
        } finally {
            server.stop(0);
        }
        RiverSDKSettings settings = CloudSettingsMgr.INSTANCE.getSettings(context);
        assertEquals("0", settings.getShowSDKLogo());
        assertEquals("example", settings.getBrandSLD());
        assertEquals("test", settings.getBrandTLD());
        assertEquals(java.util.List.of("GOOGLE_TYPE", "FACEBOOK_TYPE"), settings.getThirdLoginList());
        // The fbLoginType string "2" is read back as the integer login mode 2.
        assertEquals(2, CloudSettingsMgr.INSTANCE.getFacebookSettings(context).getLoginMode());
        // Switches the answer left empty fall back to the manifest and config. (SDKInformation keeps
        // the first merge it made, here at the first request, so the answer shows on the next start.)
        RiverSDKSettings merged = SDKInformation.getInstance().getRiverSDKSettings(context);
        assertEquals("1", merged.getOpenSDKUpdate());
        assertEquals("0", merged.getUserMode());
    }

    private static void answer(com.sun.net.httpserver.HttpExchange exchange, String body) throws java.io.IOException {
        // The request body is drained before the response is sent.
        exchange.getRequestBody().readAllBytes();
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        // Passing the exact byte count makes HttpExchange send a fixed Content-Length instead of a
        // chunked body.
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Polls done every 50 ms for up to millis, idling the main looper each round so that work
     * posted there runs. A timeout returns quietly and leaves the caller's assertion to fail. A
     * final idle runs anything posted in the last round.
     */
    private static void waitFor(java.util.function.BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }
}
