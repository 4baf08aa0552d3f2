package com.lanrato.riversdk.purchaseaction;

import com.lanrato.riversdk.actionchain.ActionChain;
import com.lanrato.riversdk.common.log.LogHelper;

/**
 * One step of a purchase (store init, product query, order, payment, delivery, consume). It
 * works on the purchase's shared state and, when done, lets the chain go on. release() is called
 * when the step's outcome is known; a released step no longer holds the purchase's screen.
 */
public abstract class PurchaseAction {

    public final String name;
    protected final PurchaseFlow flow;
    private volatile boolean released;

    protected PurchaseAction(String name, PurchaseFlow flow) {
        this.name = name;
        this.flow = flow;
    }

    public abstract void execute(ActionChain chain);

    public void release() {
        if (!released) {
            released = true;
            LogHelper.d("PurchaseAction", name + " released");
        }
    }
}
