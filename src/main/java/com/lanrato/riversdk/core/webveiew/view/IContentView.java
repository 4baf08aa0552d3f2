package com.lanrato.riversdk.core.webveiew.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.view.IView;
import com.lanrato.riversdk.core.webveiew.SDKWebView;
import com.lanrato.riversdk.core.webveiew.WebViewPool;
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod;
import com.lanrato.riversdk.core.webveiew.model.WebviewOptions;

/**
 * What WebViewActivity shows: a view holding a (pooled) SDKWebView, built with the activity and
 * the activity's extras. The extras name the bridge class (JS_METHOD_CLASS_PATH) and the name the
 * page sees it under (INJECT_OBJECT_NAME), and carry the display options (WEBVIEW_OPTIONS).
 */
public abstract class IContentView extends IView implements SDKWebView.WebviewScrollCallback {

    private static final String TAG = "IContentView";
    public static final String DEFAULT_INJECT_NAME = "sdkCtrl";

    protected final DataBundle dataBundle;
    protected final WebviewOptions options;
    protected SDKWebView sdkWebView;
    protected SDKJSMethod sdkJSMethod;
    /** The page's last vertical scroll position. */
    protected int webScrollY;

    public IContentView(Activity activity, DataBundle dataBundle) {
        super(activity);
        this.dataBundle = dataBundle;
        WebviewOptions o = null;
        if (dataBundle != null) {
            Bundle data = dataBundle.getData();
            o = data == null ? null : data.getParcelable("WEBVIEW_OPTIONS");
        }
        this.options = o != null ? o : new WebviewOptions();
    }

    public DataBundle getDataBundle() {
        return dataBundle;
    }

    public SDKWebView getSdkWebView() {
        return sdkWebView;
    }

    /** Sets sdkWebView (a new or pooled one). */
    public abstract void createSDKWebView();

    /** Adds a view over the page. */
    public abstract void addChild(View view);

    /** The back key. */
    public abstract void onBackPressed();

    /**
     * Builds the bridge named by JS_METHOD_CLASS_PATH and injects it into the page. A page that
     * was preloaded (URL_PRELOADED) keeps the bridge it was loaded with.
     */
    public void initJSData() {
        String className = dataBundle == null ? null : dataBundle.getStringData("JS_METHOD_CLASS_PATH", null);
        String injectName = dataBundle == null ? null : dataBundle.getStringData("INJECT_OBJECT_NAME", null);
        if (injectName == null || injectName.isEmpty()) {
            injectName = DEFAULT_INJECT_NAME;
        }
        boolean preloaded = dataBundle != null && dataBundle.getBoolData("URL_PRELOADED", false);
        SDKJSMethod method = null;
        if (className != null && !className.isEmpty()) {
            try {
                method = (SDKJSMethod) Class.forName(className).getConstructor().newInstance();
            } catch (Exception e) {
                LogHelper.e(TAG, "cannot build bridge " + className, e);
            }
        }
        if (method == null) {
            method = new SDKJSMethod();
        }
        method.setWebView(sdkWebView);
        method.setExtraData(dataBundle);
        sdkJSMethod = method;
        if (sdkWebView != null && !preloaded && className != null) {
            sdkWebView.addJavascriptInterface(method, injectName);
        }
    }

    /** Loads url into the page unless it is empty. */
    public void loadUrl(String url) {
        if (sdkWebView != null && url != null && !url.isEmpty()) {
            sdkWebView.loadUrl(url);
        }
    }

    @Override
    public void onWebViewScroll(int left, int top, int oldLeft, int oldTop) {
        webScrollY = top;
    }

    @Override
    public void onResume(Activity activity) {
        if (sdkWebView != null) {
            sdkWebView.onResume();
        }
    }

    @Override
    public void onPause(Activity activity) {
        if (sdkWebView != null) {
            sdkWebView.onPause();
        }
    }

    /** Takes the page off this view and hands the web view back to the pool. */
    @Override
    public void onDestroy(Activity activity) {
        SDKWebView webView = sdkWebView;
        if (webView == null) {
            return;
        }
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        WebViewPool.Companion.getInstance().release(webView);
    }
}
