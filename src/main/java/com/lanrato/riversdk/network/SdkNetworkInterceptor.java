package com.lanrato.riversdk.network;

import com.lanrato.riversdk.hostdr.HostDRManager;
import com.lanrato.riversdk.request.HostRequestResult;
import com.lanrato.riversdk.support.HostParser;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Tells host failover how each request to an SDK host went: a 2xx answer counts as success, any
 * other status or a failure to connect or read counts as a failure of that host's SLD.
 */
public class SdkNetworkInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        String host = HostDRManager.requestHostOf(chain.request().url().toString());
        try {
            Response response = chain.proceed(chain.request());
            record(host, response.isSuccessful());
            return response;
        } catch (IOException e) {
            record(host, false);
            throw e;
        }
    }

    private void record(String host, boolean success) {
        if (host == null) {
            return;
        }
        HostDRManager.getInstance().recordRequestResult(new HostRequestResult(HostParser.parseSld(host), host, success));
    }
}
