package com.lanrato.riversdk.processers;

import com.lanrato.riversdk.core.purchase.view.PurchaseErrorTipDialog;

import java.util.Map;

/**
 * A store's wording of a purchase error: it may rewrite "msg" in the extras and choose the
 * dialog's type and tip.
 */
public interface Processer {

    void applyError(PurchaseErrorTipDialog.Params params, int originalCode, Map<String, String> extras);
}
