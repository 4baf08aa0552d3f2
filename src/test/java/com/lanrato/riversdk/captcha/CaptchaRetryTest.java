/*
 * Checks the captcha retry flow against a local server started before each test and stopped after
 * it. A request is saved as pending with its own callback, and the captcha dialog must then appear
 * once the main looper runs. A successful captcha result must send the request again to the send
 * path, carrying the ticket and the random string. The request's callback must then receive the
 * server's answer.
 */
package com.lanrato.riversdk.captcha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.lanrato.riversdk.callback.ResponseCallback;
import com.lanrato.riversdk.domain.DomainUrls;
import com.lanrato.riversdk.global.login.view.GlobalWebCaptchaDialog;
import com.lanrato.riversdk.request.NetRequestMessage;
import com.lanrato.riversdk.standin.LocalServer;
import com.lanrato.riversdk.standin.SdkServer;
import com.lanrato.riversdk.userdata.CaptchaResult;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * A request the server answered with "captcha required": the captcha page opens, and the page's
 * success sends the same request again with its ticket, answering the request's own callback.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptchaRetryTest {

    private SdkServer server;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The server is bound for this application. tearDown stops it so that the next test can
        // start its own.
        server = LocalServer.start(app);
    }

    @After
    public void tearDown() {
        LocalServer.stop(server);
    }

    @Test
    public void captchaSuccessSendsTheRequestAgainWithItsTicket() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NetRequestMessage<Object> request = NetRequestMessage.obtain();
        request.setUrl(DomainUrls.INSTANCE.getEmailCodeUrl());
        request.setRequestMethod(NetRequestMessage.RequestMethod.POST);
        Map<String, String> params = new HashMap<>();
        params.put("email", "neo@example.com");
        request.setRequestParams(params);
        // A one-slot array is used because the anonymous callback can only capture effectively
        // final locals. It receives either the success result or the error string, and stays null
        // until one of them arrives.
        final Object[] answer = new Object[1];
        CaptchaManager.INSTANCE.savePendingRequest(activity, request, new ResponseCallback<Object>() {
            @Override
            public void callbackSuccess(Object result) {
                answer[0] = result;
            }

            @Override
            public void callbackError(String error) {
                answer[0] = error;
            }
        });
        // Idling the main looper runs the work that savePendingRequest posted, so the dialog is
        // registered with ShadowDialog before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof GlobalWebCaptchaDialog);

        // The code is taken from the SUCCESS constant so that the manager treats this result as a
        // passed captcha.
        CaptchaResult passed = new CaptchaResult(CaptchaResult.SUCCESS.getCode());
        passed.setTicket("t-1");
        passed.setRandStr("r-1");
        CaptchaManager.INSTANCE.onCaptchaResult(activity, passed);

        // awaitRequest waits up to 10000 ms for the request to arrive again on the send path; null
        // means it never came.
        SdkServer.Received again = server.awaitRequest("email_login/send_ebl", 10000);
        assertNotNull(again);
        assertEquals("t-1", again.params.get("tcCaptchaTicket"));
        assertEquals("r-1", again.params.get("tcCaptchaRandstr"));
        // The answer arrives asynchronously and may be delivered through the main looper. The loop
        // therefore idles the looper every 20 ms until the slot fills, and fails after 10 seconds.
        long end = System.currentTimeMillis() + 10000;
        while (answer[0] == null) {
            assertTrue("no answer", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // toString covers both kinds of value the slot can hold. The server's JSON must carry
        // result 1, so an error string here fails to parse or fails the comparison.
        assertEquals(1, new JSONObject(answer[0].toString()).getInt("result"));
    }
}
