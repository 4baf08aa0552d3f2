package com.lanrato.riversdk.report;

import android.content.Context;

import com.lanrato.riversdk.callback.ResultCallback2;

/** Uploads the encrypted offline payload that CacheManager gathered. */
public interface DatastoreReporter {

    void reportOfflineDatum(Context context, String encryptDatum, ResultCallback2<String> callback);
}
