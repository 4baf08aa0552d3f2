package com.lanrato.riversdk.core.webveiew;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.MutableContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.jsbridge.WebPresenter;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The SDK's WebView: JavaScript and DOM storage on, a progress bar fed by the page's progress,
 * a client reporting page loads, and the state WebViewPool needs to hand one instance to several
 * pages in turn (a tag, a reused flag, reset()).
 */
public class SDKWebView extends WebView {

    private static final String TAG = "SDKWebView";
    /** The tag content views put on their toolbar, so a page can ask to hide it. */
    public static final String NAVIGATION_CONTAINER_TAG = "NavigationContainer";
    /** Time a page gets to answer whether it closed a dialog of its own on back. */
    private static final long HIDE_DIALOG_ANSWER_MS = 300;

    /** Told when the page scrolls. */
    public interface WebviewScrollCallback {
        void onWebViewScroll(int left, int top, int oldLeft, int oldTop);
    }

    protected SDKWebViewClient webViewClient;
    protected WebPresenter mPresenter;
    protected ProgressBar mProgressBar;
    protected Dialog mProgressDialog;

    private String sdkTag;
    private boolean reused;
    private WebviewScrollCallback scrollCallback;
    private final Set<String> injectedNames = new LinkedHashSet<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public SDKWebView(MutableContextWrapper context) {
        this(context, null, null);
    }

    public SDKWebView(MutableContextWrapper context, ProgressBar progressBar, Dialog progressDialog) {
        super(context);
        init(context, progressBar, progressDialog);
    }

    /** Sets the view up for a page; WebViewPool calls it again each time it hands the view out. */
    @SuppressLint("SetJavaScriptEnabled")
    public void init(Context context, ProgressBar progressBar, Dialog progressDialog) {
        if (progressBar != null) {
            mProgressBar = progressBar;
        }
        mProgressDialog = progressDialog;
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setAllowFileAccess(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                updateProgress(newProgress);
            }
        });
        webViewClient = new SDKWebViewClient(context, progressDialog);
        webViewClient.setSDKWebView(this);
        setWebViewClient(webViewClient);
        if (mPresenter == null) {
            mPresenter = new WebPresenter();
        }
    }

    private void updateProgress(int progress) {
        ProgressBar bar = mProgressBar;
        if (bar == null) {
            return;
        }
        bar.setProgress(progress);
        bar.setVisibility(progress >= 100 ? View.GONE : View.VISIBLE);
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.mProgressBar = progressBar;
        if (progressBar != null) {
            progressBar.setMax(100);
            updateProgress(getProgress());
        }
    }

    public WebPresenter getPresenter() {
        return mPresenter;
    }

    public String getSdkTag() {
        return sdkTag;
    }

    public void setSdkTag(String sdkTag) {
        this.sdkTag = sdkTag;
    }

    public boolean isReused() {
        return reused;
    }

    public void setReused(boolean reused) {
        this.reused = reused;
    }

    public void setWebviewScroolCallback(WebviewScrollCallback callback) {
        this.scrollCallback = callback;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollCallback != null) {
            scrollCallback.onWebViewScroll(l, t, oldl, oldt);
        }
    }

    @SuppressLint("JavascriptInterface")
    @Override
    public void addJavascriptInterface(Object object, String name) {
        super.addJavascriptInterface(object, name);
        injectedNames.add(name);
    }

    @Override
    public void removeJavascriptInterface(String name) {
        super.removeJavascriptInterface(name);
        injectedNames.remove(name);
    }

    /**
     * Asks the page whether it closed a dialog of its own (its global sdkHideDialog() returns
     * true). The answer is false when no page is loaded or the page does not answer in time.
     */
    public void canHideDialog(final Function1<Boolean, Unit> callback) {
        if (callback == null) {
            return;
        }
        String url = getUrl();
        if (url == null || url.isEmpty() || "about:blank".equals(url)) {
            callback.invoke(false);
            return;
        }
        final AtomicBoolean answered = new AtomicBoolean(false);
        mainHandler.postDelayed(() -> {
            if (answered.compareAndSet(false, true)) {
                callback.invoke(false);
            }
        }, HIDE_DIALOG_ANSWER_MS);
        evaluateJavascript("(function(){try{return !!(window.sdkHideDialog && window.sdkHideDialog());}catch(e){return false;}})()",
                value -> {
                    if (answered.compareAndSet(false, true)) {
                        callback.invoke("true".equals(value));
                    }
                });
    }

    /** Hides the toolbar (tagged {@link #NAVIGATION_CONTAINER_TAG}) of the screen showing this page. */
    public void hideNavigationContainer() {
        mainHandler.post(() -> {
            ViewParent parent = getParent();
            while (parent instanceof ViewGroup) {
                View container = ((ViewGroup) parent).findViewWithTag(NAVIGATION_CONTAINER_TAG);
                if (container != null) {
                    container.setVisibility(View.GONE);
                    return;
                }
                parent = parent.getParent();
            }
            LogHelper.w(TAG, "no navigation container around this web view");
        });
    }

    /** Clears what the last page left (page, history, bridge objects, parent, tag) before reuse. */
    public void reset() {
        stopLoading();
        for (String name : injectedNames.toArray(new String[0])) {
            removeJavascriptInterface(name);
        }
        loadUrl("about:blank");
        clearHistory();
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }
        mProgressBar = null;
        scrollCallback = null;
        sdkTag = null;
    }
}
