/*
 * Encrypts outgoing form requests and swaps the encrypted reply for its decrypted text. The form
 * parameters are read first, then the encryption service decides whether to encrypt, supplies an
 * encrypted URL, and returns the encrypted parameters plus any extra headers. Whenever a step
 * declines (no parameters, not an encrypted request, an empty encrypted URL, or a result not
 * marked encrypted), the original request is sent unchanged.
 */
package com.lanrato.riversdk.interceptor

import android.text.TextUtils
import com.lanrato.riversdk.netcrypto.NetEncryptServiceAdapter
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

class EncryptInterceptor2(encryptService: NetEncryptServiceAdapter) : EncryptInterceptor(encryptService) {

    private val encryptService2 = encryptService

    private val tag = "EncryptInterceptorV3"

    override fun intercept(chain: Interceptor.Chain): Response {
        val originRequest = chain.request()
        val urlObj = originRequest.url
        val method = originRequest.method

        val urlStr = urlObj.toString()
        val host = urlObj.host
        val path = urlObj.encodedPath

        val formMapData = extractFormParams(originRequest.body)
        // An empty parameter map means there is nothing to encrypt, so the request is not touched.
        if (formMapData.isEmpty()) {
            return chain.proceed(originRequest)
        }

        if (!encryptService2.isEncryptedRequest(urlStr, method)) {
            return chain.proceed(originRequest)
        }

        // The same encrypted URL is passed to both encryptRequest2 and decryptBody, so both
        // directions are keyed by one value.
        val encryptUrl = encryptService2.encryptUrl(urlStr, method)
        if (encryptUrl.isNullOrEmpty()) {
            return chain.proceed(originRequest)
        }
        val res = encryptService2.encryptRequest2(urlStr, host, path, method, encryptUrl, formMapData)
        if (!res!!.isEncrypted()) {
            return chain.proceed(originRequest)
        }

        val builder = originRequest.newBuilder().apply {
            res.extraHeaders()?.let { addExtraHeaders(this, it) }
        }
        // The rebuilt request is sent as a POST with the encrypted parameters as its form body,
        // whatever the original method was.
        val newRequest = builder.post(buildFormBody(res.encryptedParams())).build()
        val realResponse = chain.proceed(newRequest)
        val body = realResponse.body?.string() ?: ""
        // string() consumes the body, so even an empty reply has to be wrapped in a fresh body
        // that keeps the original content type.
        if (TextUtils.isEmpty(body)) {
            return realResponse.newBuilder().body(body.toResponseBody(realResponse.body?.contentType())).build()
        }
        // Replace the encrypted response body with its decrypted plain text
        val resultData = encryptService2.decryptBody(urlStr, host, path, method, encryptUrl, body)
        // The decrypted text is labelled text/plain, whatever content type the server sent.
        val mediaType = "text/plain".toMediaType()
        val newResponseBody = resultData!!.toResponseBody(mediaType)
        return realResponse.newBuilder()
            .body(newResponseBody)
            .build()
    }
}
