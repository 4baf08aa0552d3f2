package com.lanrato.riversdk.dao;

import android.content.Context;

import com.lanrato.riversdk.SharedPrefsHelper;
import com.lanrato.riversdk.data.PrefKeys;

import org.json.JSONObject;

/**
 * What the purchase flow keeps between purchases (SDK preferences): whether the server has
 * third-party payment open for this player, and the last order's product, id and remark until
 * its delivery clears them.
 */
public class OrderDataStore {

    private static final String FILE = SharedPrefsHelper.DEFAULT_FILE;

    /**
     * Whether the player may choose a way to pay other than the store: true once the server's
     * third-payment status said so. (GlobalPurchaseBusiness offers the choice page when true.)
     */
    public boolean isPlayStoreAvailable(Context context) {
        return context != null && SharedPrefsHelper.getBoolean(context, FILE, PrefKeys.THRIDPAYMENT_STATUS, false);
    }

    public void setThirdPaymentStatus(Context context, boolean open) {
        if (context != null) {
            SharedPrefsHelper.putBoolean(context, FILE, PrefKeys.THRIDPAYMENT_STATUS, open);
        }
    }

    /**
     * The order being paid, kept until the server confirms its delivery.
     */
    public void saveCurrentOrder(Context context, String productId, String orderId, String remark, int purchaseType) {
        if (context == null) {
            return;
        }
        SharedPrefsHelper.putString(context, FILE, PrefKeys.PRODUCTID, productId);
        SharedPrefsHelper.putString(context, FILE, PrefKeys.ORDERID, orderId);
        SharedPrefsHelper.putString(context, FILE, PrefKeys.REMARK, remark);
        SharedPrefsHelper.putString(context, FILE, PrefKeys.PURCHASE_TYPE, String.valueOf(purchaseType));
    }

    public String getCurrentOrderId(Context context) {
        return context == null ? "" : SharedPrefsHelper.getString(context, FILE, PrefKeys.ORDERID, "");
    }

    /**
     * Clears the kept order when it is the one just delivered (or when the answer names none).
     */
    public void clearCurrentOrder(Context context, JSONObject deliveredData) {
        if (context == null) {
            return;
        }
        String delivered = deliveredData == null ? "" : deliveredData.optString("orderId");
        String kept = getCurrentOrderId(context);
        if (!delivered.isEmpty() && !kept.isEmpty() && !delivered.equals(kept)) {
            return;
        }
        SharedPrefsHelper.putString(context, FILE, PrefKeys.PRODUCTID, "");
        SharedPrefsHelper.putString(context, FILE, PrefKeys.ORDERID, "");
        SharedPrefsHelper.putString(context, FILE, PrefKeys.REMARK, "");
        SharedPrefsHelper.putString(context, FILE, PrefKeys.PURCHASE_TYPE, "");
    }
}
