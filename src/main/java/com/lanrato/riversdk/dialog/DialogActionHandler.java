/*
 * Callback contract that CustomDialogManager uses to open a URL, either in an in-app web view with
 * a Bundle of options or in an external browser.
 */
package com.lanrato.riversdk.dialog;

import android.app.Activity;
import android.os.Bundle;

public interface DialogActionHandler {

    /**
     * 使用WebView 打开一个网页
     */
    void openWebview(final Activity activity, final String url, final boolean needLogin, final boolean appendParams,
            final Bundle bundle);

    /**
     * 使用 浏览器 打开一个网页
     */
    void openBrowser(final Activity activity, final String url, final boolean needLogin,
            final boolean appendParams);

}
