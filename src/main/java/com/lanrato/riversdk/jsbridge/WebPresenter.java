package com.lanrato.riversdk.jsbridge;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * Decides, for a link a page follows, whether the web view loads it (http, https, file, about,
 * data, javascript) or another app opens it (mailto:, tel:, market:, intent: and other schemes).
 */
public class WebPresenter {

    private static final String TAG = "WebPresenter";

    public WebPresenter() {
    }

    /** True when the link was handed to another app (or dropped), so the web view must not load it. */
    public boolean handleUrl(Context context, String url) {
        if (url == null || url.isEmpty()) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase();
        switch (scheme) {
            case "http":
            case "https":
            case "file":
            case "about":
            case "data":
            case "javascript":
            case "":
                return false;
            default:
                break;
        }
        try {
            Intent intent;
            if ("intent".equals(scheme)) {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
            } else {
                intent = new Intent(Intent.ACTION_VIEW, uri);
            }
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogHelper.w(TAG, "no app opens " + url);
        } catch (Exception e) {
            LogHelper.w(TAG, "cannot open " + url + ": " + e);
        }
        return true;
    }
}
