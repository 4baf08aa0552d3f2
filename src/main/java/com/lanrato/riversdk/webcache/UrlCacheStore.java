package com.lanrato.riversdk.webcache;

import android.content.Context;

import com.lanrato.riversdk.core.webveiew.model.CacheEntry;
import com.lanrato.riversdk.callback.ResultCallback2;

/**
 * 缓存网页、资源文件
 * @param <T>
 */
public interface UrlCacheStore<T> {
    /**
     * 下载资源到本地
     * @param context
     * @param cacheEntry
     * @param callback
     */
    public void fetchResource(Context context, CacheEntry cacheEntry, final ResultCallback2<T> callback);


    /**
     * 查找本地缓存
     * @param url
     */
    public CacheEntry findCache(String url);

    /**
     * 删除缓存
     * @param url
     */
    public boolean remove(String url);

    /**
     * 清理
     */
    public void clearCache();
}
