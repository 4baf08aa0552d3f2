package com.lanrato.riversdk.processers;

import android.content.Context;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.purchase.view.PurchaseErrorTipDialog;
import com.lanrato.riversdk.update.MsgParser;

import java.util.List;
import java.util.Map;

/**
 * Google Play (and stores without their own wording): a cancel shows no dialog, an unsent
 * request is a network error, a store answer "item already owned" (7) tells the player the item
 * is being delivered.
 */
public class DefaultProcesser implements Processer {

    /** Play Billing's ITEM_ALREADY_OWNED. */
    private static final String ALREADY_OWNED = "7";

    protected final Context context;

    public DefaultProcesser(Context context) {
        this.context = context;
    }

    @Override
    public void applyError(PurchaseErrorTipDialog.Params params, int originalCode, Map<String, String> extras) {
        if (originalCode == -1) {
            params.type = PurchaseErrorTipDialog.Type.CANCEL;
            return;
        }
        List<String> codes = MsgParser.getCodeList(extras.get("msg"));
        String otherCode = codes == null ? extras.get("otherCode") : codes.get(1);
        if ("10001".equals(otherCode)) {
            params.type = PurchaseErrorTipDialog.Type.NETWORK;
        } else if (ALREADY_OWNED.equals(otherCode)) {
            params.type = PurchaseErrorTipDialog.Type.RESUPPLY;
            params.tips = ResourceUtils.getString(context, "r1_sdk_ingame_resupply_tips");
        }
    }
}
