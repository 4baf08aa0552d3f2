package com.lanrato.riversdk.requestfactory;

import com.lanrato.riversdk.async.AsyncHttpRequest;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.httpclient.HttpClientWrapper;
import com.lanrato.riversdk.request.NetRequestMessage;
import com.lanrato.riversdk.request.NetRequestMessage.RequestMethod;
import com.lanrato.riversdk.sync.RequestHttpHandler;

import java.io.File;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Picks the executor for a message by its request method and builds the OkHttp request:
 * GET (sync or not) sends the params in the query, POST as a form, UPLOAD as a multipart form with
 * the file under the field named by getFileName, DOWNLOAD as a plain GET.
 */
public class RequestFactory {

    private static final String TAG = "RequestFactory";

    private RequestFactory() {
    }

    /**
     * @return null unless the message is valid and its method is GET_SYNC or POST_SYNC
     */
    public static RequestHttpHandler createSyncRequest(HttpClientWrapper client, NetRequestMessage message) {
        if (client == null || message == null || !message.isValid()) {
            LogHelper.e(TAG, "createSyncRequest, invalid message:" + message);
            return null;
        }
        int method = message.getRequestMethod();
        if (method != RequestMethod.GET_SYNC && method != RequestMethod.POST_SYNC) {
            return null;
        }
        return new RequestHttpHandler(client);
    }

    /**
     * @return null unless the message is valid and its method is GET, POST, UPLOAD or DOWNLOAD
     */
    public static AsyncHttpRequest createAsyncRequest(HttpClientWrapper client, NetRequestMessage message) {
        if (client == null || message == null || !message.isValid()) {
            LogHelper.e(TAG, "createAsyncRequest, invalid message:" + message);
            return null;
        }
        int method = message.getRequestMethod();
        if (method == RequestMethod.GET_SYNC || method == RequestMethod.POST_SYNC) {
            return null;
        }
        return new AsyncHttpRequest(client);
    }

    /**
     * The OkHttp request for a message; throws IllegalArgumentException for a URL OkHttp cannot
     * read.
     */
    public static Request buildRequest(NetRequestMessage message) {
        Map<String, String> params = message.getRequestParams();
        switch (message.getRequestMethod()) {
            case RequestMethod.GET_SYNC:
            case RequestMethod.GET:
            case RequestMethod.DOWNLOAD: {
                HttpUrl.Builder url = HttpUrl.get(message.getUrl()).newBuilder();
                if (params != null) {
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        url.addQueryParameter(entry.getKey(), entry.getValue());
                    }
                }
                return new Request.Builder().url(url.build()).get().build();
            }
            case RequestMethod.UPLOAD: {
                MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
                if (params != null) {
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        body.addFormDataPart(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
                    }
                }
                File file = new File(message.getFilePath());
                body.addFormDataPart(message.getFileName(), file.getName(),
                        RequestBody.create(file, MediaType.get("application/octet-stream")));
                return new Request.Builder().url(message.getUrl()).post(body.build()).build();
            }
            default: {
                FormBody.Builder body = new FormBody.Builder();
                if (params != null) {
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        body.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
                    }
                }
                return new Request.Builder().url(message.getUrl()).post(body.build()).build();
            }
        }
    }
}
