/*
 * Dispatches SDK network requests over one shared OkHttp client. enqueue wraps the caller's
 * callback in a ProxyCallback and puts the message in runningQueue while fewer than MAX_CONCURRENT
 * wait there, else in pendingQueue. dispatchPending then drains runningQueue on TaskExecutor and
 * starts each asynchronous request. When a request ends, the proxy either re-sends it, parks it in
 * retryQueue for flushRetryQueue, or forwards the result, recycles the message and dispatches
 * again. executeSync sends a request on the calling worker thread instead.
 */
package com.lanrato.riversdk.request;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.application.SdkApplicationInterceptor;
import com.lanrato.riversdk.async.AsyncHttpRequest;
import com.lanrato.riversdk.callback.ResponseCallback;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.monitor.net.NetEventListener;
import com.lanrato.riversdk.core.net.CoroutineNetRequestUtils;
import com.lanrato.riversdk.core.net.NetRequestMessageQueue;
import com.lanrato.riversdk.dns.SdkDns;
import com.lanrato.riversdk.http.OkResponse;
import com.lanrato.riversdk.httpclient.HttpClientWrapper;
import com.lanrato.riversdk.httplog.HttpLogInterceptor;
import com.lanrato.riversdk.interceptor.DecryptInterceptor;
import com.lanrato.riversdk.interceptor.EncryptInterceptor;
import com.lanrato.riversdk.interceptor.EncryptInterceptor2;
import com.lanrato.riversdk.netcrypto.BaseNetEncryptServiceV3;
import com.lanrato.riversdk.netcrypto.DefaultNetDecryptor;
import com.lanrato.riversdk.netcrypto.DefaultNetEncryptor;
import com.lanrato.riversdk.netcrypto.NativeNetEncryptServiceV3;
import com.lanrato.riversdk.network.SdkNetworkInterceptor;
import com.lanrato.riversdk.requestfactory.RequestFactory;
import com.lanrato.riversdk.sync.RequestHttpHandler;
import com.lanrato.riversdk.StringUtils;
import com.lanrato.riversdk.TaskExecutor;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.coroutines.Continuation;
import okhttp3.OkHttpClient;

import org.json.JSONObject;

/**
 * 请求分发器
 */
public class NetRequestManager {

    private static final String LOG_TAG = "NetRequestManager";

    /**
     * 允许同时执行的最大请求数
     */
    private static final int MAX_CONCURRENT = 5;

    /**
     * Counts messages placed in runningQueue that dispatchPending has not yet taken. enqueue and
     * enqueueInternal compare it with MAX_CONCURRENT to choose a queue, and dispatchPending lowers
     * it as it polls each message.
     */
    private final AtomicInteger activeCount = new AtomicInteger(0);

    /**
     * 正在执行的请求队列
     */
    private final NetRequestMessageQueue runningQueue = new NetRequestMessageQueue();

    /**
     * 排队队列
     */
    private final NetRequestMessageQueue pendingQueue = new NetRequestMessageQueue();

    /**
     * 重试队列
     */
    private final NetRequestMessageQueue retryQueue = new NetRequestMessageQueue();

    /**
     * Built once in the private constructor and shared by executeSync, executeAsync and
     * getOkHttpClient.
     */
    private final HttpClientWrapper okHttpClient;


    /**
     * The log interceptor depends on LogHelper.logToConsole() at construction time only, since the
     * client is built once per singleton.
     */
    private HttpClientWrapper buildOkHttpClient() {
        HttpClientWrapper.Builder builder = new HttpClientWrapper.Builder();
        builder.setCookie(true);
        builder.setDns(new SdkDns());
        builder.addOkHttpInterceptors(new EncryptInterceptor2(new NativeNetEncryptServiceV3()));
        builder.addOkHttpInterceptors(new EncryptInterceptor2(new BaseNetEncryptServiceV3()));
        builder.addOkHttpInterceptors(new EncryptInterceptor(new DefaultNetEncryptor()), new DecryptInterceptor(new DefaultNetDecryptor()));
        builder.addOkHttpNetInterceptor(new SdkNetworkInterceptor());
        builder.addOkHttpInterceptor(new SdkApplicationInterceptor());
        builder.addOkHttpInterceptor(new com.lanrato.riversdk.core.monitor.interceptor.SDKTrackNetWorkInterceptor());
        builder.eventListenerFactory(NetEventListener.FACTORY);
        // 仅在输出日志到控制台时打印http日志
        if (LogHelper.logToConsole()) {
            builder.addOkHttpNetInterceptor(new HttpLogInterceptor());
        }
        return builder.build();
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient.getOkHttpClient();
    }

    private static volatile NetRequestManager instance;

    private NetRequestManager(){
        okHttpClient = buildOkHttpClient();
    }

    /**
     * Double-checked lazy singleton: the volatile field makes the fully built instance visible to
     * threads that skip the lock.
     */
    public static NetRequestManager getInstance(){
        if (null == instance) {
            synchronized (NetRequestManager.class) {
                if (null == instance) {
                    instance = new NetRequestManager();
                }
            }
        }
        return instance;
    }

    /**
     * Same queue choice as enqueue but without wrapping the callback. Retries and flushRetryQueue
     * use it for messages that already carry their ProxyCallback, since going through enqueue
     * would wrap the proxy in another proxy.
     */
    private void enqueueInternal(NetRequestMessage netRequestMessage) {
        if (netRequestMessage == null) {
            return;
        }
        if (activeCount.get() < MAX_CONCURRENT) {
            activeCount.incrementAndGet();
            runningQueue.add(netRequestMessage);
        } else {
            pendingQueue.add(netRequestMessage);
        }
        dispatchPending();
    }

    /**
     * Replaces the message's callback with a ProxyCallback holding the original, so every result
     * passes through retry handling, recycling and dispatch before reaching the caller. A null
     * message is ignored.
     */
    public void enqueue(NetRequestMessage netRequestMessage) {
        if (netRequestMessage == null) {
           return;
        }
        //创建代理Callback
        ResponseCallback originalCallback = netRequestMessage.getCallback();
        ProxyCallback proxyCallback = new ProxyCallback(netRequestMessage, originalCallback);
        // 进行回调包装
        netRequestMessage.setCallback(proxyCallback);

        if (activeCount.get() < MAX_CONCURRENT) {
            activeCount.incrementAndGet();
            runningQueue.add(netRequestMessage);
        } else {
            pendingQueue.add(netRequestMessage);
        }
        this.dispatchPending();
    }

    /**
     * On the main thread nothing is sent and the response carries only the error text. Otherwise
     * the message is recycled after the call, so the caller must not reuse it. If RequestFactory
     * gives no handler, the response carries "UNKNOWN ERROR".
     */
    public NetResponse executeSync(NetRequestMessage requestMessage){
        NetResponse response = null;
        if (TaskExecutor.isMainThread()) {
            // 在主线程
            response = new NetResponse("syncRequest must run in work thread!");
        } else {
            // 在子线程
            RequestHttpHandler handler = RequestFactory.createSyncRequest(okHttpClient, requestMessage);
            if (handler != null) {
                response = handler.execute(requestMessage);
                // 回收请求消息对象
                requestMessage.recycle2();
            } else {
                requestMessage.recycle2();
                response = new NetResponse("UNKNOWN ERROR");
            }
        }
        return response;
    }

    /**
     * For enqueued messages the callback is the ProxyCallback, so the "UNKNOWN ERROR" path below
     * still goes through the retry rules.
     */
    private void executeAsync(NetRequestMessage requestMessage) {
        AsyncHttpRequest httpRequest = RequestFactory.createAsyncRequest(okHttpClient, requestMessage);
        if (httpRequest != null) {
            httpRequest.execute(requestMessage);
        } else {
            LogHelper.e(LOG_TAG, "can't create async request!!! unknown error!!");
            if (requestMessage.getCallback() != null) {
                ResponseCallback callback = requestMessage.getCallback();
                callback.callbackError("UNKNOWN ERROR");
            }
        }
    }

    /**
     * Sits between a request and the caller's callback. Every outcome schedules dispatchPending,
     * either directly or through enqueueInternal.
     */
    private class ProxyCallback implements ErrorCallback {
        private static final String TAG = "ProxyNetCallback";
        NetRequestMessage request;

        ResponseCallback realCallback;

        public ProxyCallback(NetRequestMessage request, ResponseCallback realCallback) {
            this.request = request;
            this.realCallback = realCallback;
        }

        /**
         * Uses the exception's own message, which may be null. For a SocketTimeoutException with a
         * still reachable context it uses the "r1_sdk_request_timeout" string instead, and keeps
         * the original if that lookup throws.
         */
        private String resolveErrorMessage(Context context, Throwable cause) {
            String errorMessage = cause.getMessage();
            try {
                if (context != null && cause instanceof SocketTimeoutException) {
                    errorMessage = ResourceUtils.getString(context, "r1_sdk_request_timeout");
                }
            } catch (Exception ignore) {
                //try to get string
            }
            return errorMessage;
        }

        /**
         * Example with maxRetryTimes 2: the first failure raises retryCount from 0 to 1 and
         * re-sends, and the second raises it to 2 and re-sends. On the third failure no retries
         * are left, and since 2 > 1 the message is parked in retryQueue, the caller gets the error
         * and recycling is skipped. With maxRetryTimes 1 the second failure is forwarded and the
         * message recycled.
         */
        @Override
        public void callbackError(String error) {
            LogHelper.d(TAG, "callbackError retryTimes=" + request.getRetryCount() + " error:" + error);
            if (request != null && request.hasRetriesLeft()) {
                request.incrementRetryCount();
                enqueueInternal(request);
                return;
            }
            if (request != null && request.isRetryable()) {
                addToRetryQueue(request);
            }
            if (realCallback != null) {
                realCallback.callbackError(error);
            }
            // 回收请求消息对象
            if (request != null && !retryQueue.contains(request)) {
                request.recycle2();
            }
            dispatchPending();
        }

        @Override
        public void callbackErrorResponse(OkResponse response) {
            LogHelper.d(TAG, "callbackErrorResponse retryTimes=" + request.getRetryCount() + " response:" + response.toString());
            if (request != null && request.hasRetriesLeft()) {
                request.incrementRetryCount();
                enqueueInternal(request);
                return;
            }
            if (request != null && request.isRetryable()) {
                addToRetryQueue(request);
            }
            if (realCallback != null) {
                // Callers implementing ErrorCallback receive the whole OkResponse; a plain
                // ResponseCallback gets response.describe() as text.
                if (realCallback instanceof ErrorCallback) {
                    ((ErrorCallback) realCallback).callbackErrorResponse(response);
                } else {
                    realCallback.callbackError(response.describe());
                }
            }
            // 回收请求消息对象
            if (request != null && !retryQueue.contains(request)) {
                request.recycle2();
            }
            dispatchPending();
        }

        /**
         * Turns the exception into a message and reuses callbackError, so exceptions count against
         * the same retry budget.
         */
        @Override
        public void callbackException(Throwable cause) {
            if (!(cause instanceof SocketTimeoutException)) {
                boolean isConnectFailure = cause instanceof ConnectException;
            }
            callbackError(resolveErrorMessage(request.getContext(), cause));
        }

        /**
         * Success is never retried: the caller is called first and the message recycled
         * afterwards.
         */
        @Override
        public void callbackSuccess(Object responseObject) {
            LogHelper.d(TAG, "callbackSuccess result:" + StringUtils.toLogString(responseObject));
            if (realCallback != null) {
                // A ClassCastException thrown by the caller's callback is reported to the caller's
                // callbackError.
                try {
                    realCallback.callbackSuccess(responseObject);
                } catch (ClassCastException e) {
                    e.printStackTrace();
                    // The request already succeeded, so the message is recycled below and not sent
                    // again.
                    realCallback.callbackError(e.toString());
                }
            }
            // 回收请求消息对象
            if (request != null) {
                request.recycle2();
            }
            dispatchPending();
        }

    }

    /**
     * Re-sends every parked message with its ProxyCallback kept. retryCount is not reset, so a
     * message that fails again has no in-place retries left; being retryable, it is parked again
     * and the caller gets another error.
     */
    public void flushRetryQueue(){
        while (!retryQueue.isEmpty()) {
            NetRequestMessage message = (NetRequestMessage) retryQueue.poll();
            enqueueInternal(message);
        }
    }

    /**
     * Pending messages are promoted only when runningQueue is empty, up to MAX_CONCURRENT at a
     * time. Example: seven messages enqueued before any dispatch runs leave five in runningQueue
     * and two pending. The first run starts the five, and the next run, finding runningQueue
     * empty, promotes and starts the other two.
     */
    private void dispatchPending(){
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (runningQueue.isEmpty()) {
                    if (pendingQueue.isEmpty()) {
                        LogHelper.i(LOG_TAG, "dispatch the queue is empty!!");
                        return;
                    } else {
                        try {
                            while (activeCount.get() < MAX_CONCURRENT && !pendingQueue.isEmpty()) {
                                activeCount.incrementAndGet();
                                runningQueue.add((NetRequestMessage) pendingQueue.poll());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                while (!runningQueue.isEmpty()) {
                    NetRequestMessage requestMessage = (NetRequestMessage) runningQueue.poll();
                    activeCount.decrementAndGet();
                    LogHelper.i(LOG_TAG, "dispatch message:" + requestMessage.getUrl());
                    executeAsync(requestMessage);
                }
            }
        });
    }

    /**
     * Posts the bundle's values as a form and suspends until the JSON answer comes (a Kotlin
     * suspend function: Kotlin passes the continuation). A failure is thrown as
     * CoroutineNetRequestUtils.CoroutineNetException. Other requests are retried once; a
     * registration is sent only once, since a repeated one could create the account twice.
     */
    public Object doBundlePostRequestSuspend(String url, Bundle bundle, boolean isRegister,
                                             Continuation<? super JSONObject> continuation) {
        return CoroutineNetRequestUtils.Companion.postRequestServer(url, RequestEntity.obtain(bundle),
                isRegister ? 0 : 1, continuation);
    }

    /**
     * The callback is wrapped only when the delay ends, so changes made to the message before then
     * still apply.
     */
    public void enqueueDelayed(final NetRequestMessage message, long delayMillis) {
        TaskExecutor.getInstance().executeDelayed(new Runnable() {
            @Override
            public void run() {
                enqueue(message);
            }
        }, delayMillis);
    }

    /**
     * ProxyCallback implements this. A caller's callback that also implements it receives the raw
     * OkResponse instead of a text description.
     */
    public interface ErrorCallback<T> extends ResponseCallback<T> {
        /**
         * 复杂的响应回调钩子
         * @param response 复杂的响应信息
         */
        public void callbackErrorResponse(OkResponse response);

        /**
         * 请求中出现异常，或者解析响应结果中出现异常
         * @param cause 出现的异常
         */
        public void callbackException(Throwable cause);
    }

    /**
     * Duplicates are found with equals, which compares requestId.
     */
    private void addToRetryQueue(NetRequestMessage request) {
        if (request != null && !retryQueue.contains(request)) {
            retryQueue.add(request);
        }
    }
}
