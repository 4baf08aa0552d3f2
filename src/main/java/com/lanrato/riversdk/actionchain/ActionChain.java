package com.lanrato.riversdk.actionchain;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.purchaseaction.PurchaseAction;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs purchase steps one after another: each step calls next() when it is done, or stops the
 * chain by not calling it. currentIndex is one past the running step.
 */
public class ActionChain {

    private static final String TAG = "ActionChain";

    public int currentIndex;
    public final List<PurchaseAction> actions = new ArrayList<>();
    private final Runnable onComplete;

    /**
     * @param onComplete run after the last step called next()
     */
    public ActionChain(Runnable onComplete) {
        this.onComplete = onComplete;
    }

    public ActionChain add(PurchaseAction action) {
        actions.add(action);
        return this;
    }

    public void start() {
        currentIndex = 0;
        next();
    }

    public void next() {
        if (currentIndex >= actions.size()) {
            LogHelper.i(TAG, "chain complete");
            onComplete.run();
            return;
        }
        PurchaseAction action = actions.get(currentIndex++);
        LogHelper.i(TAG, "run " + action.name + " (" + currentIndex + "/" + actions.size() + ")");
        action.execute(this);
    }

    /**
     * The name of the running step, or "unknown" before the first.
     */
    public String currentName() {
        return currentIndex <= 0 || currentIndex > actions.size() ? "unknown" : actions.get(currentIndex - 1).name;
    }
}
