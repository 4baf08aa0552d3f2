/*
 * An OkHttp interceptor that encrypts form-encoded request parameters before sending. A request
 * whose body is not a form, or is an empty form, passes through unchanged. Otherwise the adapter
 * first derives a value from the URL and method. When that value is null, only the form parameters
 * are encrypted; when it is present, the whole request is encrypted into a map of new params and
 * headers, and the headers are added. When at least one header exists, a derived String is stored
 * as the request tag, the tag type DecryptInterceptor reads. The request is then rebuilt with the
 * encrypted form.
 */
package com.lanrato.riversdk.interceptor;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import com.lanrato.riversdk.netcrypto.NetEncryptServiceAdapter;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class EncryptInterceptor implements Interceptor {
    private static final String TAG = "EncryptInterceptor";

    private final NetEncryptServiceAdapter encryptService;

    public EncryptInterceptor(NetEncryptServiceAdapter baseEncryptService) {
        this.encryptService = baseEncryptService;
    }

    /**
     * Returns null when the encrypted map has no header entry; intercept checks for that before
     * using it.
     */
    private Map<String, String> getEncryptedHeaders(Map<String, Map<String, String>> encryptedRequest) {
        return encryptedRequest.get("key_headers");
    }

    /**
     * Falls back to an empty map, so a missing params entry yields an empty form instead of a null
     * pointer in buildFormBody.
     */
    private Map<String, String> getEncryptedParams(Map<String, Map<String, String>> encryptedRequest) {
        Map<String, String> stringStringMap = encryptedRequest.get("key_params");
        if (stringStringMap != null) {
            return stringStringMap;
        }
        return new HashMap<>();
    }

    /**
     * Any body that is not a FormBody, including null, gives an empty map, which makes intercept
     * send the request untouched. A field name that repeats keeps only its last value.
     */
    protected Map<String, String> extractFormParams(RequestBody body) {
        if (!(body instanceof FormBody)) {
            return new HashMap<String, String>(0);
        }

        FormBody oldBody = (FormBody) body;
        Map<String, String> params = new HashMap<String, String>(oldBody.size());

        for (int i = 0, l = oldBody.size(); i < l; i++) {
            params.put(oldBody.name(i), oldBody.value(i));
        }

        return params;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url();

        String method = request.method();
        String fullUrl = url.toString();
        String domain = url.host();
        String path = url.encodedPath();

        Map<String, String> params = extractFormParams(request.body());
        if (params.isEmpty()) {
            return chain.proceed(request);
        }

        Map<String, String> encryptParams = null;
        Request.Builder newRequestBuilder = request.newBuilder();
        // A null result selects the params-only path; any non-null value, even an empty one,
        // selects the full-request path and is passed on as rd.
        String rdString = encryptService.encryptUrl(fullUrl, method);
        if (null == rdString) {
            encryptParams = encryptService.encryptParams(fullUrl, domain, path,
                    method, params);
        } else {
            Map<String, Map<String, String>> encryptRequest = encryptService
                    .encryptRequest(fullUrl, domain, path, method, rdString,
                            params);
            encryptParams = getEncryptedParams(encryptRequest);
            Map<String, String> headers = getEncryptedHeaders(encryptRequest);
            if (headers != null) {
                addExtraHeaders(newRequestBuilder, headers);
            }
            // The tag is set only when at least one header came back, so an empty headers map adds
            // no headers and sets no tag.
            if (headers != null && !headers.isEmpty()) {
                String tagValue = encryptService.encryptParams(fullUrl, method, rdString);
                newRequestBuilder.tag(String.class, tagValue);
            }
        }
        // post() makes the rebuilt request a POST that carries the encrypted form; the adapter
        // calls above were given the original method string.
        request = newRequestBuilder.post(buildFormBody(encryptParams)).build();

        return chain.proceed(request);
    }

    /**
     * Null values become empty strings because a form field needs a value; field order follows the
     * map's key set.
     */
    protected FormBody buildFormBody(Map<String, String> encryptParams) {
        FormBody.Builder builder = new FormBody.Builder();
        String value;
        for (String key : encryptParams.keySet()) {
            value = encryptParams.get(key);
            if (value == null) {
                value = "";
            }
            builder.add(key, value);
        }
        return builder.build();
    }

    /**
     * addHeader appends rather than replaces, so a header name already on the request ends up with
     * both values.
     */
    protected void addExtraHeaders(Request.Builder builder, Map<String, String> extraHeaders) {
        if (extraHeaders != null && !extraHeaders.isEmpty()) {
            for (Map.Entry<String, String> entry : extraHeaders.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
    }
}
