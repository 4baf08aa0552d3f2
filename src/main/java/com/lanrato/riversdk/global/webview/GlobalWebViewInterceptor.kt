/*
 * Serves the resources of web pages from files the web cache has already saved. A request is
 * answered only when it is a GET (or has no method), the cache has an entry for the URL, and that
 * entry's file still exists. The MIME type comes from the URL's extension. A null return lets the
 * web view load the request itself.
 */
package com.lanrato.riversdk.global.webview

import android.content.Context
import android.webkit.MimeTypeMap
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.webveiew.SDKWebViewClient
import com.lanrato.riversdk.webcache.SDUrlCache
import java.io.File
import java.io.FileInputStream

/**
 * Answers the GET requests of SDK pages from the local web cache (SDUrlCache) when the resource
 * was saved there; other requests go to the network.
 */
class GlobalWebViewInterceptor : SDKWebViewClient.RequestInterceptor {

    override fun intercept(context: Context?, request: WebResourceRequest?): WebResourceResponse? {
        val url = request?.url?.toString() ?: return null
        // A null method is treated like a GET, while any other verb such as POST returns null.
        if (request.method != null && !request.method.equals("GET", ignoreCase = true)) {
            return null
        }
        val entry = SDUrlCache.getInstance().findCache(url) ?: return null
        val file = File(entry.filePath, entry.fileName)
        // If an entry's file has been deleted, the request falls back to the network instead of
        // failing.
        if (!file.isFile) {
            return null
        }
        val extension = MimeTypeMap.getFileExtensionFromUrl(url)
        // For a URL ending in app.js the extension is "js"; an unknown or missing extension gives
        // the generic binary type.
        val mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: "application/octet-stream"
        LogHelper.d(TAG, "serve $url from ${file.absolutePath}")
        return WebResourceResponse(mime, "UTF-8", FileInputStream(file))
    }

    companion object {
        private const val TAG = "GlobalWebViewInterceptor"
    }
}
