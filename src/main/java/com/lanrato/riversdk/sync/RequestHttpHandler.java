package com.lanrato.riversdk.sync;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.httpclient.HttpClientWrapper;
import com.lanrato.riversdk.request.NetRequestMessage;
import com.lanrato.riversdk.request.NetResponse;
import com.lanrato.riversdk.requestfactory.RequestFactory;

import okhttp3.Response;

/**
 * Runs a message on the calling thread and returns what came back; a failure to send gives an
 * unsuccessful NetResponse carrying the exception text.
 */
public class RequestHttpHandler {

    private static final String TAG = "RequestHttpHandler";

    private final HttpClientWrapper client;

    public RequestHttpHandler(HttpClientWrapper client) {
        this.client = client;
    }

    public NetResponse execute(NetRequestMessage message) {
        try (Response response = client.getOkHttpClient().newCall(RequestFactory.buildRequest(message)).execute()) {
            return new NetResponse(response);
        } catch (Exception e) {
            LogHelper.e(TAG, "execute " + message.getUrl() + " failed: " + e);
            return new NetResponse(String.valueOf(e));
        }
    }
}
