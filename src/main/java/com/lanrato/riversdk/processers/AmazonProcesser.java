package com.lanrato.riversdk.processers;

import android.content.Context;

/**
 * Amazon store: worded like the default (no store SDK of its own in this build).
 */
public class AmazonProcesser extends DefaultProcesser {

    public AmazonProcesser(Context context) {
        super(context);
    }
}
