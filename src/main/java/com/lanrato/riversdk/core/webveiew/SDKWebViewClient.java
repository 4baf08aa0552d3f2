/*
 * Sits between an SDKWebView and the screen showing it: SDKWebView.init builds one with its
 * progress dialog and calls setSDKWebView, and a content view then sets the load listener. The
 * pageFailed flag is shared by the callbacks and carries state across one load: onPageStarted
 * clears it, a main-frame error sets it, and onPageFinished reports success only while it is still
 * clear. Link handling goes to the web view's WebPresenter. Resource requests go through a static
 * interceptor list that every client in the process shares.
 */
package com.lanrato.riversdk.core.webveiew;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.jsbridge.WebPresenter;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's WebViewClient: reports page start, finish and failure to an
 * {@link OnPageLoadResultListener}, shows and hides the progress dialog it was given, hands
 * non-web links (mail, phone, store, intents) to the web view's presenter, and lets the
 * registered {@link RequestInterceptor}s answer resource requests.
 */
public class SDKWebViewClient extends WebViewClient {

    private static final String TAG = "SDKWebViewClient";

    /** Answers a web request locally (for example from a file cache); null lets it go out. */
    public interface RequestInterceptor {
        WebResourceResponse intercept(Context context, WebResourceRequest request);
    }

    /** What a content view learns about the page it shows. */
    public interface OnPageLoadResultListener {
        void onPageLoadStart(String url);

        void onPageLoadSuc(String url);

        void onPageLoadFail(String url, String description, int errorCode);
    }

    /**
     * Static and copy-on-write, so an interceptor added once is seen by every client, and
     * shouldInterceptRequest, which WebView calls off the main thread, can iterate while another
     * thread adds or removes entries without a ConcurrentModificationException.
     */
    private static final CopyOnWriteArrayList<RequestInterceptor> INTERCEPTORS = new CopyOnWriteArrayList<>();

    protected final Context mContext;
    protected final Dialog mProgressDialog;
    protected SDKWebView mSDKWebView;
    private OnPageLoadResultListener onPageLoadResultListener;
    /** Set when the current page reported an error, so its finish is not taken for a success. */
    private boolean pageFailed;

    public SDKWebViewClient(Context context) {
        this(context, null);
    }

    public SDKWebViewClient(Context context, Dialog progressDialog) {
        this.mContext = context;
        this.mProgressDialog = progressDialog;
    }

    public static void addInterceptor(RequestInterceptor interceptor) {
        // The contains check keeps an interceptor from being asked twice per request when it is
        // added twice; sameness is the interceptor's own equals.
        if (interceptor != null && !INTERCEPTORS.contains(interceptor)) {
            INTERCEPTORS.add(interceptor);
        }
    }

    public static void removeInterceptor(RequestInterceptor interceptor) {
        INTERCEPTORS.remove(interceptor);
    }

    public void setSDKWebView(SDKWebView webView) {
        this.mSDKWebView = webView;
    }

    public void setOnPageLoadResultListener(OnPageLoadResultListener listener) {
        this.onPageLoadResultListener = listener;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        LogHelper.d(TAG, "onPageStarted url=" + url);
        // Cleared at each start so that a failure of the previous page does not suppress the
        // success report of this one.
        pageFailed = false;
        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
            // Showing a dialog can throw when the window it belongs to is no longer valid; the
            // failure is only logged and the load goes on without a dialog.
            try {
                mProgressDialog.show();
            } catch (Exception e) {
                LogHelper.w(TAG, "progress dialog not shown: " + e);
            }
        }
        if (onPageLoadResultListener != null) {
            onPageLoadResultListener.onPageLoadStart(url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        LogHelper.d(TAG, "onPageFinished url=" + url + " failed=" + pageFailed);
        // Dismissed on every finish, failed or not, so the dialog never outlives the page.
        dismissProgress();
        // Example: a main-frame DNS error followed by onPageFinished gives the listener one
        // onPageLoadFail and no onPageLoadSuc.
        if (onPageLoadResultListener != null && !pageFailed) {
            onPageLoadResultListener.onPageLoadSuc(url);
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // A null request counts as main frame, and a null error becomes ERROR_UNKNOWN with an
        // empty description, so the failure is still reported.
        String url = request != null && request.getUrl() != null ? request.getUrl().toString() : null;
        int code = error != null ? error.getErrorCode() : WebViewClient.ERROR_UNKNOWN;
        String description = error != null && error.getDescription() != null ? error.getDescription().toString() : "";
        onLoadFailed(url, description, code, request == null || request.isForMainFrame());
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        String url = request != null && request.getUrl() != null ? request.getUrl().toString() : null;
        // HTTP errors take the same path with the status code as the error code. A main-frame 404
        // "Not Found" gives onPageLoadFail(url, "Not Found", 404), while network errors carry
        // WebViewClient's negative ERROR_ constants.
        int code = errorResponse != null ? errorResponse.getStatusCode() : 0;
        String description = errorResponse != null && errorResponse.getReasonPhrase() != null ? errorResponse.getReasonPhrase() : "";
        onLoadFailed(url, description, code, request == null || request.isForMainFrame());
    }

    private void onLoadFailed(String url, String description, int code, boolean mainFrame) {
        LogHelper.w(TAG, "load failed url=" + url + " code=" + code + " " + description);
        // A failed sub-resource such as an image or script is only logged: it neither marks the
        // page failed nor closes the dialog.
        if (mainFrame) {
            pageFailed = true;
            dismissProgress();
        }
        if (mainFrame && onPageLoadResultListener != null) {
            onPageLoadResultListener.onPageLoadFail(url, description, code);
        }
    }

    private void dismissProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            try {
                mProgressDialog.dismiss();
            } catch (Exception e) {
                LogHelper.w(TAG, "progress dialog not dismissed: " + e);
            }
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request != null && request.getUrl() != null ? request.getUrl().toString() : null;
        return overrideUrl(view, url);
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return overrideUrl(view, url);
    }

    private boolean overrideUrl(WebView view, String url) {
        // A plain WebView with no SDK presenter gets a new WebPresenter on each call, so nothing
        // is kept between links. A true result stops the WebView from loading the URL itself.
        WebPresenter presenter = view instanceof SDKWebView ? ((SDKWebView) view).getPresenter() : null;
        if (presenter == null) {
            presenter = new WebPresenter();
        }
        return presenter.handleUrl(view.getContext(), url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Interceptors are asked in the order they were added, and the first non-null response
        // wins. One that throws is logged and skipped, and the next is asked. When none answers,
        // the super call returns null and the WebView fetches the resource itself.
        for (RequestInterceptor interceptor : INTERCEPTORS) {
            try {
                WebResourceResponse response = interceptor.intercept(mContext, request);
                if (response != null) {
                    return response;
                }
            } catch (Exception e) {
                LogHelper.w(TAG, "interceptor " + interceptor + " failed: " + e);
            }
        }
        return super.shouldInterceptRequest(view, request);
    }
}
