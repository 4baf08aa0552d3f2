/*
 * Base class for a singly linked chain of purchase handlers. dispatch routes an event by its code,
 * and subclasses override resolveResult to either handle it here or forward it. Forwarding hands
 * the event to the next handler, and the last handler delivers the result itself, so an event that
 * every handler forwards still reaches the callback.
 */
package com.lanrato.riversdk.purchasechain;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;

public abstract class PurchaseHandler {

    protected static final int RESULT_FORWARD = 0;
    protected static final int RESULT_HANDLE = 1;

    private final PurchaseHandler next;
    protected Context context;

    public PurchaseHandler(Context context, PurchaseHandler next) {
        this.context = context;
        this.next = next;
    }

    /**
     * Strips four attribution keys from the result parameters, changing the payload's own map,
     * before calling the callback. Events without a payload or callback are dropped without
     * notice.
     */
    private void deliverResult(PurchaseEvent event) {
        if (event != null && event.getPayload() != null && event.getPayload().getCallback() != null) {
            PurchaseEvent.PurchasePayload payload = event.getPayload();
            if (payload.getParams() != null) {
                payload.getParams().remove("channelSource");
                payload.getParams().remove("activityId");
                payload.getParams().remove("tcaActionId");
                payload.getParams().remove("deepLinkId");
            }
            payload.getCallback().onResult(payload.getStatusCode(), payload.getParams());
        }
    }

    /**
     * The event must not be null, because its code field is read before any check.
     */
    public final void dispatch(PurchaseEvent event) {
        if (event.code == PurchaseEvent.CODE_CALLBACK) {
            deliverResult(event);
        } else if (event.code == PurchaseEvent.CODE_FORWARD) {
            forward(event);
        } else {
            dispatchResult(event, resolveResult(event));
        }
    }

    protected void dispatchResult(PurchaseEvent event, int result) {
        if (result == RESULT_FORWARD) {
            forward(event);
        } else if (result == RESULT_HANDLE) {
            deliverResult(event);
        } else {
            LogHelper.e("Invalid result: " + result);
        }
    }

    protected void forward(PurchaseEvent event) {
        passToNext(event);
    }

    protected void passToNext(PurchaseEvent event) {
        if (next != null) {
            next.dispatch(event);
        } else {
            deliverResult(event);
        }
    }
    /**
     * Defaults to forwarding, so a subclass that does not override this passes every event along.
     */
    protected int resolveResult(PurchaseEvent event) {
        return RESULT_FORWARD;
    }
}
