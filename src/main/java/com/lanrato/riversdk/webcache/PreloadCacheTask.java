/*
 * Runnable that asks the shared SDUrlCache to fetch one cache entry; because it is a Runnable, it
 * can run on any thread or executor. All three callback methods are empty, so the outcome is not
 * observed here and the task ends once fetchResource returns.
 */
package com.lanrato.riversdk.webcache;

import android.content.Context;

import com.lanrato.riversdk.core.webveiew.model.CacheEntry;
import com.lanrato.riversdk.callback.ResultCallback2;

import java.io.File;

/**
 * 预加载
 */
public class PreloadCacheTask implements Runnable{
    private static final String TAG = "a";

    private Context context;
    private CacheEntry cacheEntry;

    public PreloadCacheTask(Context context, CacheEntry cacheEntry){
        this.context = context;
        this.cacheEntry = cacheEntry;
    }

    @Override
    public void run() {
        SDUrlCache.getInstance().fetchResource(context, cacheEntry, new ResultCallback2<File>() {
            @Override
            public void onError(int code, String paramSDKError) {}

            @Override
            public void onSuccess(int code, File resource) {}

            @Override
            public void onFailure(int paramSDKError, String exception) {}
        });
    }

}
