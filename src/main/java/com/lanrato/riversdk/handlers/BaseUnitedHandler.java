package com.lanrato.riversdk.handlers;

import android.util.Pair;

import com.lanrato.riversdk.purchasechain.PurchaseEvent.PurchasePayload;
import com.lanrato.riversdk.update.MsgParser;

import java.util.Map;

/**
 * Google Play: the message starts with Play Billing's response code ("[1]..."). The player's
 * cancel during payment (USER_CANCELED, step code 20030) is status -1, any other store code
 * status 0; the message becomes "[step][store]text".
 */
public class BaseUnitedHandler extends AbstractUnitedHandler {

    /** Play Billing's USER_CANCELED. */
    private static final String USER_CANCELED = "1";
    /** The payment step's code (PurchaseCallbackBase). */
    private static final int PAYMENT_STEP = 20030;

    @Override
    public boolean handle(PurchasePayload callbackParams) {
        if (callbackParams == null || callbackParams.getParams() == null) {
            return false;
        }
        Map<String, String> params = callbackParams.getParams();
        String msg = params.get("msg");
        Pair<String, String> pair = MsgParser.getCodePair(msg);
        if (pair == null) {
            return false;
        }
        int stageCode = callbackParams.getStatusCode();
        reportStage(stageCode, msg, params);
        params.put("errorMsg", "[" + pair.first + "]" + pair.second);
        params.put("msg", "[" + stageCode + "][" + pair.first + "]" + pair.second);
        callbackParams.setStatusCode(stageCode == PAYMENT_STEP && USER_CANCELED.equals(pair.first) ? -1 : 0);
        callbackParams.setParams(params);
        return true;
    }
}
