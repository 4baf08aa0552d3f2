package com.lanrato.riversdk.webcache;

import com.lanrato.riversdk.core.webveiew.SDKWebView;

/**
 * Callbacks for page load start, page load finish and URL navigation in an SDKWebView.
 */
public interface WebViewListener {

    /**
     * 页面加载开始
     * @param view
     */
    public void onPageStarted(SDKWebView view);

    /**
     * 页面加载结束
     * @param view
     */
    public void onPageFinished(SDKWebView view);

    /**
     * url跳转
     * @param view
     * @param url
     */
    public void onUrlLoading(SDKWebView view, String url);

}
