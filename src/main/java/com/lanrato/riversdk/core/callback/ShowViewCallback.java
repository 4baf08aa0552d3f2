package com.lanrato.riversdk.core.callback;

import java.util.Map;

/**
 * Told when an SDK view (user center, FAQ, a link) is shown and when it is closed. It is kept in
 * the WEBVIEW slot of {@link SDKCallbackInstance} next to the other callbacks.
 */
public abstract class ShowViewCallback extends SDKCallback {

    public abstract void onViewShow();

    public abstract void onViewDismiss();

    /**
     * A result delivered as an SDK result: 1 means the view is showing, anything else that it
     * has gone.
     */
    @Override
    public void onResult(int statusCode, Map<String, String> params) {
        if (statusCode == 1) {
            onViewShow();
        } else {
            onViewDismiss();
        }
    }
}
