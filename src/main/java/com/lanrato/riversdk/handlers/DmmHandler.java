/*
 * Reads a DMM purchase failure. When the message parses into a store code and text, the failure is
 * tracked, the message is rewritten as "[step][code]text", and the status becomes 0.
 */
package com.lanrato.riversdk.handlers;

import android.util.Pair;

import com.lanrato.riversdk.purchasechain.PurchaseEvent.PurchasePayload;
import com.lanrato.riversdk.update.MsgParser;

import java.util.Map;

/**
 * DMM: its error code leads the message; every such failure is status 0.
 */
public class DmmHandler extends AbstractUnitedHandler {

    @Override
    public boolean handle(PurchasePayload callbackParams) {
        Map<String, String> params = callbackParams.getParams();
        String msg = params == null ? null : params.get("msg");
        // A null or unparsable message returns false and leaves the payload untouched.
        Pair<String, String> pair = MsgParser.getCodePair(msg);
        if (pair == null) {
            return false;
        }
        // The step code is read before the status is overwritten, so it appears in both the event
        // and the new message.
        reportStage(callbackParams.getStatusCode(), msg, params);
        params.put("msg", "[" + callbackParams.getStatusCode() + "][" + pair.first + "]" + pair.second);
        callbackParams.setStatusCode(0);
        return true;
    }
}
