package com.lanrato.riversdk.core.webveiew.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.lanrato.riversdk.common.log.LogHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Helpers for the SDK's web pages: building a link from a parameter map, opening a link in the
 * phone's browser, and telling which loaded urls are not pages of their own. Subclassed by the
 * launcher that opens the SDK's pages (web2.WebLauncher).
 */
public class WebViewUtil {

    public static final String TAG = "WebViewUtil";

    /** The kinds of SDK page a link can be built for. */
    public enum WebType {
        FAQ, ACCOUNT, RECHARGE, SELECT_RECHARGE, NOTIFICATION_FUNCTION, FLOATVIEW_MENU, WRITE_USER_INFO
    }

    public WebViewUtil() {
    }

    /**
     * The map's "url" followed by its other entries as an encoded query. Entries with a null value
     * are left out; a url that already has a query gets them after "&amp;".
     */
    public static String parseMap2URLString(Map<String, String> map) {
        if (map == null) {
            return "";
        }
        String base = map.get("url");
        StringBuilder sb = new StringBuilder(base == null ? "" : base);
        boolean first = true;
        for (Map.Entry<String, String> entry : map.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (key == null || "url".equals(key) || value == null) {
                continue;
            }
            if (first) {
                String s = sb.toString();
                if (s.endsWith("?") || s.endsWith("&")) {
                    // already open for parameters
                } else if (s.contains("?")) {
                    sb.append('&');
                } else {
                    sb.append('?');
                }
                first = false;
            } else {
                sb.append('&');
            }
            sb.append(encode(key)).append('=').append(encode(value));
        }
        return sb.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    /** Opens url in the phone's browser (or the app that handles its scheme). */
    public static void openBrowser(Activity activity, String url) {
        if (activity == null || url == null || url.isEmpty()) {
            LogHelper.w(TAG, "openBrowser without activity or url: " + url);
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogHelper.e(TAG, "no browser opens " + url, e);
        }
    }

    /** The same as {@link #openBrowser(Activity, String)}. */
    public static void openInBrowser(Activity activity, String url) {
        openBrowser(activity, url);
    }

    /** The same as {@link #openBrowser(Activity, String)}, for callers holding nullable values. */
    public static void openUrl(Activity activity, String url) {
        openBrowser(activity, url);
    }

    /** True for urls that are no page of their own: empty, about:, data:, javascript:. */
    public static boolean shouldIgnoreUrl(String url) {
        if (url == null || url.trim().isEmpty()) {
            return true;
        }
        String u = url.trim().toLowerCase();
        return u.startsWith("about:") || u.startsWith("data:") || u.startsWith("javascript:");
    }
}
