/*
 * Describes one request: its URL, method, parameters, callback, context, retry limits and file
 * details. A static pool holds up to five instances for reuse. obtain takes a free pooled
 * instance, or builds one with a fresh requestId, and marks it in use. recycle2 resets every
 * field, assigns a new requestId and returns the object to the pool. Equality rests only on
 * requestId, which NetRequestManager's retry queue relies on.
 */
package com.lanrato.riversdk.request;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.callback.ResponseCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.StringUtils;
import com.lanrato.riversdk.TimeUtils2;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.SoftReference;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 请求消息类
 */
public class NetRequestMessage<T> {

    /**
     * 本条消息的回调
     */
    public ResponseCallback callback;

    /**
     * 构造本条消息的Context使用SoftReference(软引用)
     */
    private SoftReference<Context> contextRef;

    /**
     * 请求标识，用于equals和hashCode
     */
    private UUID requestId;

    /**
     * Url地址
     */
    private String url;

    /**
     * 本条消息http请求类型
     */
    private int requestMethod = RequestMethod.POST;

    /**
     * 请求队列优先级
     */
    private int priority = Priority.LOW;

    /**
     * 请求参数
     */
    private Map<String, String> requestParams;

    /**
     * 重试次数
     */
    private AtomicInteger retryCount = new AtomicInteger(0);
    /**
     * 最大重试次数
     */
    private int maxRetryTimes = 0;

    /**
     * 是否显示加载进度
     */
    private boolean showProgress = false;

    /**
     * 上传或者下载的文件名称，上传时代表文件键值
     */
    private String fileName;

    /**
     * 上传或者下载的文件路径
     */
    private String filePath;


    /**
     * True from obtain until recycle2. recycle2 does nothing while it is false, so a second
     * recycle has no effect, and pollFromPool passes over pooled entries still marked in use.
     */
    private volatile boolean inUse;

    /**
     * Once five objects are held, recycle2 drops further ones instead of pooling them.
     */
    private static final int MAX_POOL_SIZE = 5;
    private static final Deque<NetRequestMessage> pool = new ArrayDeque<>(8);
    /**
     * Guards every access to pool. obtain holds it around pollFromPool, which takes it again; Java
     * monitors are reentrant.
     */
    private static final Object POOL_LOCK = new Object();

    /**
     * 配合缓存池使用，减少请求消息的创建
     */
    public NetRequestMessage() {

    }


    public ResponseCallback<T> getCallback() {
        return callback;
    }

    /**
     * Polls until it finds an entry not in use; entries still in use are removed and dropped.
     * Returns null when the pool runs out.
     */
    private static NetRequestMessage pollFromPool() {
        NetRequestMessage req;
        synchronized (POOL_LOCK) {
            while (!pool.isEmpty()) {
                req = pool.poll();
                if (req != null && !req.isInUse()) return req;
            }
        }
        return null;
    }

    /**
     * Returns a message marked in use, taken from the pool or newly created with its own
     * requestId (recycle2 gives a pooled one a fresh id), so no two messages are equal.
     */
    public static <T> NetRequestMessage<T> obtain() {
        synchronized (POOL_LOCK) {
            NetRequestMessage req = pollFromPool();
            if (req == null) {
                req = new NetRequestMessage();
                req.requestId = UUID.randomUUID();
            }
            req.markInUse();
            return req;
        }
    }

    /**
     * Returns null when no context was set or the soft reference has been cleared.
     */
    public Context getContext() {
        return contextRef == null ? null : contextRef.get();
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getMaxRetryTimes() {
        return maxRetryTimes;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        NetRequestMessage that = (NetRequestMessage) o;
        // Only requestId counts, so a recycled object, which gets a new id, no longer equals
        // references to its earlier request.
        return Objects.equals(requestId, that.requestId);
    }

    public int getPriority() {
        return priority;
    }

    public int getRequestMethod() {
        return requestMethod;
    }

    public Map<String, String> getRequestParams() {
        return requestParams;
    }

    @Override
    public int hashCode() {
        return Objects.hash(requestId);
    }

    /**
     * 返回请求的重试次数
     * @return 当前已经重试的次数
     */
    public int getRetryCount() {
        return retryCount.get();
    }

    public String getUrl() {
        return url;
    }

    public void incrementRetryCount() {
        retryCount.incrementAndGet();
    }

    /**
     * True only for maxRetryTimes above 1: 1 gives false, 2 gives true. It decides whether an
     * exhausted message is parked for flushRetryQueue.
     */
    public boolean isRetryable() {
        return maxRetryTimes > 1;
    }

    public boolean isInUse() {
        return inUse;
    }

    /**
     * Has side effects: with a context that is a live Activity the priority becomes TOP. Otherwise
     * showProgress is switched off for good, so later calls also return false.
     */
    public boolean shouldShowProgress(){
        if (showProgress) {
            if (getContext() instanceof Activity && TimeUtils2.isActivityAlive(getContext())) {
                priority = Priority.TOP;
            } else {
                showProgress = false;
            }
        }
        return showProgress;
    }


    public boolean isValid() {
        // True only for a non-empty url and a requestMethod from 1 to 6 (GET_SYNC to DOWNLOAD);
        // method 0 or 7 gives false.
        return (!StringUtils.isNotEmpty(url) || requestMethod < RequestMethod.GET_SYNC || requestMethod > RequestMethod.DOWNLOAD) ? false :true;
    }

    public void markInUse() {
        inUse = true;
    }

    /**
     * Example with maxRetryTimes 2: retryCount 0 and 1 give true, 2 gives false. With
     * maxRetryTimes 0 the result is false whatever the count.
     */
    public boolean hasRetriesLeft() {
        return maxRetryTimes > 0 && retryCount.get() < maxRetryTimes;
    }

    /**
     * Resets the message and returns it to the pool, but only when it is in use. The parameter map
     * is recycled or cleared, so a map passed to setRequestParams must not be reused once the
     * request finishes.
     */
    public void recycle2() {
        if (inUse){
            priority = Priority.LOW;
            callback = null;
            if (contextRef != null) {
                contextRef.clear();
            }
            contextRef = null;
            // A new id stops stale references and queue lookups from matching the reused object.
            requestId = UUID.randomUUID();
            maxRetryTimes = 0;
            retryCount.set(0);
            showProgress = false;
            url = null;
            requestMethod = RequestMethod.POST;
            fileName = null;
            filePath = null;

            if (requestParams instanceof RequestEntity) {
                ((RequestEntity)requestParams).recycle();
            } else if (requestParams != null) {
                requestParams.clear();
            }
            requestParams = null;

            // 放入缓存池
            synchronized (POOL_LOCK) {
                if (pool.size() < MAX_POOL_SIZE) {
                    pool.add(this);
                }
            }
            inUse = false;
        }
    }

    @Override
    public String toString() {
        return "NetRequestMessage{" +
                "contextWF=" + contextRef +
                ", callback=" + callback +
                ", requestId=" + requestId +
                ", url=" + url +
                ", requestMethod=" + requestMethod +
                ", priority=" + priority +
                ", retryTimes=" + retryCount.get() +
                ", maxRetryTimes=" + maxRetryTimes +
                ", showProgress=" + showProgress +
                ", fileName=" + fileName +
                ", filePath=" + filePath +
                ", flags=" + inUse +
                '}';
    }

    /**
     * Only constants: shouldShowProgress raises priority to TOP and recycle2 resets it to LOW.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Priority{
        int LOW = 1;
        int NORMAL = 2;
        int HIGH = 3;
        int TOP = 4;
    }

    /**
     * isValid accepts only the range GET_SYNC to DOWNLOAD.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface RequestMethod{
        /**
         * 同步GET请求
         */
        int GET_SYNC = 1;

        /**
         * 异步GET请求
         */
        int GET = 2;

        /**
         * 同步POST请求
         */
        int POST_SYNC = 3;

        /**
         * 异步POST请求
         */
        int POST = 4;

        /**
         * 文件上传请求
         */
        int UPLOAD = 5;

        /**
         * 文件下载请求
         */
        int DOWNLOAD = 6;

    }

    /**
     * The garbage collector may clear the soft reference under memory pressure, after which
     * getContext returns null.
     */
    public void setContext(Context context) {
        this.contextRef = new SoftReference<>(context);
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setRequestMethod(int requestMethod) {
        this.requestMethod = requestMethod;
    }

    public void setRequestParams(Map<String, String> requestParams) {
        this.requestParams = requestParams;
    }

    public void setRequestEntity(RequestEntity requestEntity) {
        setRequestParams(requestEntity);
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * 上层业务需要设置请求结果的ResponseCallback<br>
     *
     * @param callback 上层业务的回调
     */
    public void setCallback(ResponseCallback<T> callback) {
        this.callback = callback;
    }

    public void setMaxRetryTimes(int maxRetryTimes) {
        this.maxRetryTimes = maxRetryTimes;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    /**
     * Builds a message outside the pool with its own requestId. inUse stays false, so recycle2
     * leaves it untouched and it never enters the pool.
     */
    public NetRequestMessage(Context context, String url, int requestMethod, Map<String, String> requestParams, NetRequestManager.ErrorCallback<T> callback) {
        this.contextRef = new SoftReference<>(context);
        this.url = url;
        this.requestMethod = requestMethod;
        this.requestParams = requestParams;
        this.callback = callback;
        this.requestId = UUID.randomUUID();
    }
}
