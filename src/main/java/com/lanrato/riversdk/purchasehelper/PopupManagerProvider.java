package com.lanrato.riversdk.purchasehelper;

import android.app.Activity;

import com.lanrato.riversdk.basepurchase.BasePurchaseBusiness;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.purchasehandler.PurchaseHandler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Where screens, popups and the resupply find the purchase business. Each business registers
 * itself when made (BasePurchaseBusiness); the last one made is the current business, and a kept
 * purchase is delivered by the business of its order's purchase mode.
 */
public final class PopupManagerProvider {

    private static final String TAG = "PopupManagerProvider";
    private static final PopupManagerProvider INSTANCE = new PopupManagerProvider();
    private static final Map<String, BasePurchaseBusiness> BY_MODE = new ConcurrentHashMap<>();
    private static volatile BasePurchaseBusiness current;

    private PopupManagerProvider() {
    }

    public static PopupManagerProvider getInstance() {
        return INSTANCE;
    }

    public static void register(BasePurchaseBusiness business) {
        BY_MODE.put(business.getPurchaseMode(), business);
        current = business;
    }

    public static BasePurchaseBusiness getPurchaseBusiness() {
        BasePurchaseBusiness business = current;
        if (business == null) {
            throw new IllegalStateException("no purchase business yet: the SDK is not initialised");
        }
        return business;
    }

    public static BasePurchaseBusiness getBusiness() {
        return getPurchaseBusiness();
    }

    /**
     * The deliverer for an order of this purchase mode ("1" or "2"); the current business when no
     * business of that mode was made.
     */
    public static PurchaseHandler getPurchaseHandler(String purchaseMode) {
        BasePurchaseBusiness business = purchaseMode == null ? null : BY_MODE.get(purchaseMode);
        return business != null ? business : current;
    }

    /**
     * A player of the Russian area entered a server: the third-payment status is fetched now, so
     * the player's next purchase offers the ways to pay open there.
     */
    public void handleRuPurchase(Activity activity, PurchaseInfo purchaseInfo) {
        BasePurchaseBusiness business = current;
        if (business == null || activity == null || purchaseInfo == null) {
            LogHelper.w(TAG, "handleRuPurchase skipped: business=" + business + " activity=" + activity);
            return;
        }
        business.queryThirdPaymentStatus(activity, purchaseInfo);
    }
}
