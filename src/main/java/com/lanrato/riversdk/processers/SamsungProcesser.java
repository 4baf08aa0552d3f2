package com.lanrato.riversdk.processers;

import android.content.Context;

/**
 * Samsung store: worded like the default (no store SDK of its own in this build).
 */
public class SamsungProcesser extends DefaultProcesser {

    public SamsungProcesser(Context context) {
        super(context);
    }
}
