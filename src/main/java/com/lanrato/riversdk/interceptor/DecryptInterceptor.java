/*
 * An OkHttp interceptor that decrypts response bodies after the call returns. It reads the String
 * tag of the outgoing request, which is the tag type EncryptInterceptor sets, and then proceeds.
 * Unless the decryptor is null or the body's content type is in the binary list, it reads the
 * whole body as text. It passes that text, with the URL parts, the method and the tag, to the
 * decryptor, and the decrypted text replaces the body.
 */
package com.lanrato.riversdk.interceptor;

import android.text.TextUtils;

import com.lanrato.riversdk.netcrypto.NetDecryptor;
import com.lanrato.riversdk.StringUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DecryptInterceptor implements Interceptor{

    private static final String TAG = "DecryptInterceptor";
    private final NetDecryptor decryptService;
    /**
     * Matched by exact string equality against the full content type, so a type that carries
     * parameters such as a charset does not match any entry.
     */
    private static final List<String> BINARY_CONTENT_TYPES = Arrays.asList(
            "application/octet-stream",
            "image/gif",
            "image/jpeg",
            "image/png",
            "image/svg+xml",
            "audio/x-wav",
            "audio/x-ms-wma",
            "audio/mp3",
            "video/x-ms-wmv",
            "video/mpeg4",
            "video/avi");

    public DecryptInterceptor(NetDecryptor netDecryptService) {
        decryptService = netDecryptService;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // OkHttp returns null here when no String tag was attached to the request.
        String rd = request.tag(String.class);
        Response response = chain.proceed(request);

        // Left empty when the body or its content type is absent; an empty string matches no entry
        // in the binary list.
        String contentType = "";
        if (response.body() != null && response.body().contentType() != null) {
            contentType = response.body().contentType() + "";
        }
        // decryptService为null或者contentType为二进制时不处理
        if (decryptService == null || BINARY_CONTENT_TYPES.contains(contentType)) {
            return response;
        }
        HttpUrl url = request.url();

        String method = request.method();
        String fullUrl = url.toString();
        String domain = url.host();
        String path = url.encodedPath();

        // This consumes the one-shot body stream, so the original body cannot be read again and
        // every later return must supply a new body.
        String str = response.body().string();
        if (TextUtils.isEmpty(str)) {
            // The body was read above, so an empty one is handed on afresh.
            return response.newBuilder().body(ResponseBody.create(response.body().contentType(), str)).build();
        }
        // 若rd为空，则以空字符串代替rd进行解密
        String decryptStr = "";

        if (StringUtils.isEmpty(rd)) {
            decryptStr = decryptService.decrypt(fullUrl, domain, path, method, "", str);
        } else {
            decryptStr = decryptService.decrypt(fullUrl, domain, path, method, rd, str);
        }

        // The decrypted result is always labelled text/plain, whatever content type the server
        // sent.
        MediaType mediaType = MediaType.get("text/plain");
        ResponseBody body = ResponseBody.create(mediaType, decryptStr);

        okhttp3.Response newRes = response.newBuilder().body(body).build();
        return newRes;
    }
}
