package com.lanrato.riversdk.processers;

import android.content.Context;

/**
 * Dmm store: worded like the default (no store SDK of its own in this build).
 */
public class DmmProcesser extends DefaultProcesser {

    public DmmProcesser(Context context) {
        super(context);
    }
}
