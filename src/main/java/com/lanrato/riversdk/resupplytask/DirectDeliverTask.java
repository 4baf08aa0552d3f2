package com.lanrato.riversdk.resupplytask;

import com.lanrato.riversdk.resupplymodel.ResupplyInfo;

/**
 * A delivery the user asked for in the resupply dialog: tried once, its outcome goes straight
 * back to the user.
 */
public class DirectDeliverTask extends BaseResupplyHandler {

    public DirectDeliverTask(String name, ResupplyInfo resupplyInfo) {
        super(name, resupplyInfo);
    }

    @Override
    public boolean isRetryable() {
        return false;
    }
}
