/*
 * Reads a ONE store purchase failure. A parsed store code and text are tracked, the message
 * becomes "[step][code]text", and the status is set from the store code alone, whichever step
 * failed.
 */
package com.lanrato.riversdk.handlers;

import android.util.Pair;

import com.lanrato.riversdk.purchasechain.PurchaseEvent.PurchasePayload;
import com.lanrato.riversdk.update.MsgParser;

import java.util.Map;

/**
 * ONE store: its response code leads the message; code 1 (user canceled) is status -1, any
 * other code status 0.
 */
public class OneStoreHandler extends AbstractUnitedHandler {

    private static final String USER_CANCELED = "1";

    @Override
    public boolean handle(PurchasePayload callbackParams) {
        Map<String, String> params = callbackParams.getParams();
        String msg = params == null ? null : params.get("msg");
        Pair<String, String> pair = MsgParser.getCodePair(msg);
        if (pair == null) {
            return false;
        }
        reportStage(callbackParams.getStatusCode(), msg, params);
        params.put("msg", "[" + callbackParams.getStatusCode() + "][" + pair.first + "]" + pair.second);
        // Store code "1" gives -1 at any step, for example step 20030; code "3" gives 0.
        callbackParams.setStatusCode(USER_CANCELED.equals(pair.first) ? -1 : 0);
        return true;
    }
}
