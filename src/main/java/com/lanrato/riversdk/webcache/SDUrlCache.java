/*
 * Manages cached web pages and resource files on local storage. fetchResource uses the path and
 * name stored in the entry, skips work when an HTML file already exists or the file matches the
 * expected hash, and otherwise downloads through ResourceDownloader. findCache, remove and
 * clearCache work on one flat directory and match files by the last path segment of a URL. A
 * single lazily built instance is shared; its directory starts as the app cache directory until
 * setCacheDir replaces it.
 */
package com.lanrato.riversdk.webcache;

import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.webveiew.model.CacheEntry;
import com.lanrato.riversdk.callback.ResultCallback2;
import com.lanrato.riversdk.download.ResourceDownloader;
import com.lanrato.riversdk.SignUtils2;

import java.io.File;

public class SDUrlCache implements UrlCacheStore<File> {
    private static final String TAG = "SDUrlCache";

    /**
     * volatile pairs with the double check in getInstance, so another thread never sees a partly
     * built instance.
     */
    private static volatile SDUrlCache instance = null;
    private String cacheDir;

    private SDUrlCache(){
        // Relies on the application being available from RiverSDKApplicationProxy when the
        // instance is first created.
        cacheDir = RiverSDKApplicationProxy.getApplication().getApplicationContext().getCacheDir().getAbsolutePath();
    }

    public static SDUrlCache getInstance(){
        if(null == instance){
            synchronized (SDUrlCache.class){
                if(instance == null){
                    instance = new SDUrlCache();
                }
            }
        }

        return instance;
    }

    public SDUrlCache setCacheDir(String cacheDir) {
        // A null or empty argument leaves the current directory in place; the method returns this
        // so calls can be chained.
        if (!TextUtils.isEmpty(cacheDir)) {
            this.cacheDir = cacheDir;
        }
        return this;
    }

    public String getCacheDir2(){ return cacheDir;}

    @Override
    public void fetchResource(Context context, CacheEntry cacheEntry,
            final ResultCallback2<File> callback) {
        if (cacheEntry == null) {
            return;
        }

        //文件判断
        String filePathAndName = cacheEntry.getFilePath() + File.separator + cacheEntry.getFileName();
        File localFile = new File(filePathAndName);
        // An existing HTML file is kept as it is, without a hash check, and the callback is not
        // invoked on this path.
        if(cacheEntry.isHtml() && localFile.exists()){
            LogHelper.i(TAG, "html file exists， url=" + cacheEntry.getUrl());
            return;
        }

        // For other files, or for HTML not yet on disk, a matching hash reports success with code
        // 1 and skips the download; a null hash always falls through to the download.
        if(cacheEntry.getHash() != null && cacheEntry.getHash().equals(SignUtils2.computeFileHash(localFile))){
            //文件已存在，hash比较一致
            callback.onSuccess(1,localFile);
            LogHelper.i(TAG, "resource file exists， url=" + cacheEntry.getUrl());
            return;
        }

        //下载
        ResourceDownloader.download(context, cacheEntry, callback);
    }

    @Override
    public CacheEntry findCache(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        // The key is the text after the last slash, so a/b/app.js gives app.js. A URL ending in a
        // slash gives an empty key and null, and one without a slash uses the whole string.
        String lastKey = url.substring(url.lastIndexOf("/") + 1);
        if (TextUtils.isEmpty(lastKey)) {
            return null;
        }

        File cacheFile = new File(cacheDir);
        if (cacheFile.exists()) {
            File[] files = cacheFile.listFiles();
            for (File file : files) {
                // Exact match on the file name, which is how entries are stored in the flat
                // directory.
                if (file.getName().equals(lastKey)) {
                    // The hash of the returned entry is computed from the file on disk, not
                    // supplied by the caller.
                    CacheEntry cacheEntry = new CacheEntry(url, SignUtils2.computeFileHash(file));
                    cacheEntry.setFilePath(cacheDir);
                    cacheEntry.setFileName(lastKey);
                    return cacheEntry;
                }
            }
        }
        return null;
    }


    @Override
    public boolean remove(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        String lastKey = url.substring(url.lastIndexOf("/") + 1);
        if (TextUtils.isEmpty(lastKey)) {
            return false;
        }

        File curFile = new File(cacheDir);
        if (curFile.exists()) {
            File[] files = curFile.listFiles();
            for (File file : files) {
                if (file.getName().equals(lastKey)) {
                    // Returns true as soon as a matching name is found, whatever delete reports.
                    file.delete();
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void clearCache() {
        File curFile = new File(cacheDir);
        if (curFile.exists()) {
            File[] files = curFile.listFiles();
            for (File file : files) {
                // Only the entries inside the directory are deleted; the directory itself remains.
                file.delete();
            }
        }
    }
}
