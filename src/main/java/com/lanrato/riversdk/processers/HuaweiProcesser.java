package com.lanrato.riversdk.processers;

import android.content.Context;

/**
 * Huawei store: worded like the default (no store SDK of its own in this build).
 */
public class HuaweiProcesser extends DefaultProcesser {

    public HuaweiProcesser(Context context) {
        super(context);
    }
}
