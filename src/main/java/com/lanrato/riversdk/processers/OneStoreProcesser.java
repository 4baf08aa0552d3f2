package com.lanrato.riversdk.processers;

import android.content.Context;

/**
 * OneStore store: worded like the default (no store SDK of its own in this build).
 */
public class OneStoreProcesser extends DefaultProcesser {

    public OneStoreProcesser(Context context) {
        super(context);
    }
}
