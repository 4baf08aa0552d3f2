/*
 * Singleton entry point for callers making requests. Each method takes a message from
 * NetRequestMessage.obtain and fills in the URL, method and parameters. Where given, it also sets
 * the context, callback, progress flag, retry limit or file details. It then hands the message to
 * NetRequestManager: asynchronous calls go through enqueue and answer through the callback, while
 * the two sync calls go through executeSync and return a NetResponse. Messages built by callers
 * are enqueued unchanged.
 */
package com.lanrato.riversdk.request;

import android.content.Context;

import com.lanrato.riversdk.callback.ResponseCallback;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.model.RequestEntity;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

/**
 * 网络请求工具类
 */
public class NetRequestUtil {

    public static final String TAG = "DoRequestUtil";

    private static volatile NetRequestUtil instance;

    private NetRequestUtil() {
    }

    /**
     * Double-checked lazy singleton: the volatile field publishes the built instance to other
     * threads.
     */
    public static NetRequestUtil getInstance() {
        if (null == instance) {
            synchronized (NetRequestUtil.class) {
                if (null == instance) {
                    instance = new NetRequestUtil();
                }
            }
        }
        return instance;
    }

    /**
     * 同步post请求
     * @param url 请求的url
     * @param params 请求参数
     * @return 请求结果
     * @throws IOException 请求出现异常时会抛出IOException
     */
    @SuppressWarnings("WeakerAccess")
    public NetResponse doPostRequestSync(String url, Map<String, String> params) throws IOException {
        // Must run off the main thread; there executeSync returns an error NetResponse without
        // sending. No context or callback is set on the message.
        LogHelper.d(TAG, "doPostRequestSync url=" + url + " params=" + params);
        NetRequestMessage message = NetRequestMessage.obtain();
        message.setUrl(url);
        message.setRequestMethod(NetRequestMessage.RequestMethod.POST_SYNC);
        message.setRequestParams(params);
        // Off the main thread the message is recycled inside executeSync, which also clears or
        // recycles params.
        return NetRequestManager.getInstance().executeSync(message);
    }

    /**
     * 上层统一发起post请求的函数
     * @param context 所有非Application的Context
     * @param url 请求的url
     * @param params params 请求参数
     * @param responseCallback 结果响应的Callback
     */
    @SuppressWarnings("WeakerAccess")
    public void doPostRequest(Context context, String url, Map<String, String> params, ResponseCallback<JSONObject> responseCallback) {
        LogHelper.d(TAG, "doPostRequest context=" + context + " url=" + url + " params=" + params + " callback=" + responseCallback);
        // Progress is off. Both the context and the no-context overloads end in
        // doPostRequestWithProgress.
        doPostRequestWithProgress(context, url, params,false, responseCallback);
    }

    /**
     * Same as doPostRequest, for a RequestEntity.
     */
    public void post(Context context, String url, RequestEntity entity, ResponseCallback<JSONObject> responseCallback) {
        // RequestEntity is accepted where a Map is expected; on recycling the message calls its
        // recycle rather than clear.
        doPostRequest(context, url, entity, responseCallback);
    }

    /**
     * 上层统一发起post请求的函数
     * @param netRequestMessage 请求消息对象
     */
    public void doPostMessage(NetRequestMessage<JSONObject> netRequestMessage) {
        LogHelper.d(TAG, "doPostRequest netRequestMessage=" + netRequestMessage);
        // enqueue replaces the message's callback with a proxy, so the caller's callback must be
        // set before this call.
        NetRequestManager.getInstance().enqueue(netRequestMessage);
    }

    /**
     * 返回统一请求的OkHttpClient
     */
    public OkHttpClient getOkHttpClient() {
        // The same client NetRequestManager sends with, including its interceptors and cookie
        // handling.
        LogHelper.d(TAG, "getOkHttpClient");
        return NetRequestManager.getInstance().getOkHttpClient();
    }

    /**
     * 上层统一发起get请求的函数
     * @param context 所有非Application的Context
     * @param url 请求的url
     * @param params params 请求参数
     * @param responseCallback 结果响应的Callback
     */
    public void doGetRequest(Context context, String url, Map<String, String> params, ResponseCallback<JSONObject> responseCallback) {
        LogHelper.d(TAG, "doGetRequest context=" + context + " url=" + url + " params=" + params + " callback=" + responseCallback);
        // maxRetryTimes stays 0 after obtain, so a failure goes straight to the callback with no
        // re-send.
        NetRequestMessage message = NetRequestMessage.obtain();
        message.setContext(context);
        message.setUrl(url);
        message.setRequestMethod(NetRequestMessage.RequestMethod.GET);
        message.setRequestParams(params);
        message.setCallback(responseCallback);
        NetRequestManager.getInstance().enqueue(message);
    }

    /**
     * 上层统一发起get GET请求的函数
     * @param netRequestMessage 请求消息对象
     */
    public void doGetMessage(NetRequestMessage<JSONObject> netRequestMessage) {
        LogHelper.d(TAG, "doGetRequest netRequestMessage=" + netRequestMessage);
        // Neither sets nor checks the request method, so the message's own method decides what is
        // sent.
        NetRequestManager.getInstance().enqueue(netRequestMessage);
    }


    /**
     * 同步Get请求
     * @param url 请求的url
     * @param params 请求参数
     * @throws IOException 请求出现异常时会抛出IOException
     * @return NetResponse
     */
    @SuppressWarnings("WeakerAccess")
    public NetResponse doGetRequestSync(String url, Map<String, String> params) throws IOException {
        LogHelper.d(TAG, "doGetRequestSync url=" + url + " params=" + params);
        // Works like doPostRequestSync but with GET_SYNC.
        NetRequestMessage message = NetRequestMessage.obtain();
        message.setUrl(url);
        message.setRequestMethod(NetRequestMessage.RequestMethod.GET_SYNC);
        message.setRequestParams(params);
        return NetRequestManager.getInstance().executeSync(message);
    }

    /**
     * 上层统一发起post请求的函数
     * @param url 请求的url
     * @param params params 请求参数
     * @param responseCallback 结果响应的Callback
     */
    @SuppressWarnings("WeakerAccess")
    public void doPostRequest(String url, Map<String, String> params, ResponseCallback<JSONObject> responseCallback) {
        LogHelper.d(TAG, "doPostRequest url=" + url + " params=" + params + " callback=" + responseCallback);
        // Without a context, a timeout reaches the callback as the raw exception text instead of
        // the localized string.
        doPostRequestWithProgress(null, url, params,false, responseCallback);
    }

    /**
     * 上层统一发起post请求的函数
     * @param context 所有非Application的Context
     * @param url 请求的url
     * @param params params 请求参数
     * @param isShowProgress 是否显示等待ProgressDialog
     * @param responseCallback 结果响应的Callback
     */
    @SuppressWarnings("WeakerAccess")
    public void doPostRequestWithProgress(Context context, String url, Map<String, String> params, boolean isShowProgress,
                                          ResponseCallback<JSONObject> responseCallback) {
        LogHelper.d(TAG, "doPostRequest context=" + context + " url=" + url + " params=" + params +
                " isShowProgress=" + (isShowProgress ? 1 : 0) + " callback=" + responseCallback);
        NetRequestMessage message = NetRequestMessage.obtain();
        message.setContext(context);
        message.setUrl(url);
        message.setRequestMethod(NetRequestMessage.RequestMethod.POST);
        message.setRequestParams(params);
        // The flag holds only while the context is a live Activity, as
        // NetRequestMessage.shouldShowProgress enforces.
        message.setShowProgress(isShowProgress);
        message.setCallback(responseCallback);
        NetRequestManager.getInstance().enqueue(message);
    }

    /**
     * 上层统一发起post请求的函数，并带失败重试设置
     * @param context 所有非Application的Context
     * @param url 请求的url
     * @param params params 请求参数
     * @param maxRetryTimes 最大重试次数
     * @param responseCallback 结果响应的Callback
     */
    @SuppressWarnings("WeakerAccess")
    public void doPostRequestWithRetry(Context context, String url, Map<String, String> params, int maxRetryTimes, ResponseCallback<JSONObject> responseCallback) {
        LogHelper.d(TAG, "doPostRequest context=" + context + " url=" + url + " params=" + params + " retryTimes=" + maxRetryTimes + " callback=" + responseCallback);
        NetRequestMessage message = NetRequestMessage.obtain();
        message.setContext(context);
        message.setUrl(url);
        message.setRequestMethod(NetRequestMessage.RequestMethod.POST);
        message.setRequestParams(params);
        // Example: maxRetryTimes 2 gives two silent re-sends. After the third failure the caller
        // gets the error and the message waits in the retry queue for flushRetryQueue. A value of
        // 1 gives one re-send and no parking.
        message.setMaxRetryTimes(maxRetryTimes);
        message.setCallback(responseCallback);
        NetRequestManager.getInstance().enqueue(message);
    }

    /**
     * 上传文件请求
     * @param context 所有非Application的Context
     * @param url 请求的url
     * @param fileParamsKey 文件请求参数Key
     * @param filePath 需要上传的本地文件路径
     * @param params 请求参数
     * @param isShowProgress 是否显示等待ProgressDialog
     * @param responseCallback 文件上传情况回调
     */
    @SuppressWarnings("WeakerAccess")
    public void uploadFile(Context context, String url, String fileParamsKey, String filePath, Map<String, String> params, boolean isShowProgress, ResponseCallback<JSONObject> responseCallback) {
        LogHelper.d(TAG, "uploadFile context=" + context + " url=" + url + " fileParamsKey=" + fileParamsKey + " filePath=" + filePath +
                " params=" + params + " isShowProgress=" + (isShowProgress ? 1 : 0) + " callback=" + responseCallback);
        NetRequestMessage message = NetRequestMessage.obtain();
        message.setContext(context);
        message.setUrl(url);
        message.setRequestMethod(NetRequestMessage.RequestMethod.UPLOAD);
        message.setRequestParams(params);
        message.setShowProgress(isShowProgress);
        // fileParamsKey is stored in fileName, since the message has no separate field for the
        // key.
        message.setFileName(fileParamsKey);
        message.setFilePath(filePath);
        message.setCallback(responseCallback);
        NetRequestManager.getInstance().enqueue(message);
    }

    /**
     * 文件下载
     * @param context 所有非Application的Context
     * @param url 请求的url
     * @param fileName 下载文件的文件名
     * @param filePath 需要下载的本地文件路径
     * @param isShowProgress 是否显示等待ProgressDialog
     * @param responseCallback 文件下载请求响应的Callback
     */
    @SuppressWarnings("WeakerAccess")
    public void downloadFile(Context context, String url, String fileName, String filePath, boolean isShowProgress, ResponseCallback<File> responseCallback) {
        LogHelper.d(TAG, "downloadFile context=" + context + " url=" + url + " fileName=" + fileName + " filePath=" + filePath + " isShowProgress=" + (isShowProgress ? 1 : 0) + " callback=" + responseCallback);
        NetRequestMessage message = NetRequestMessage.obtain();
        message.setContext(context);
        message.setUrl(url);
        // No parameters are set, so requestParams stays null. The callback receives a File rather
        // than a JSONObject.
        message.setRequestMethod(NetRequestMessage.RequestMethod.DOWNLOAD);
        message.setShowProgress(isShowProgress);
        message.setFileName(fileName);
        message.setFilePath(filePath);
        message.setCallback(responseCallback);
        NetRequestManager.getInstance().enqueue(message);
    }

}
