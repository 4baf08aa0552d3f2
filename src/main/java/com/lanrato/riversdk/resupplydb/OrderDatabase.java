/*
 * Static helpers that run single-row reads and writes on the two resupply tables through a
 * ResupplyStorage handed in by the caller. Orders are keyed by trans_id, and purchases by order id
 * and purchase token together. Ids go through nz before binding, and reads turn rows into models
 * with ResupplyStorage.readOrder or readPurchase. Read errors are logged and answered as null, so
 * callers cannot tell a failure from a missing row. A write aimed at a missing row changes
 * nothing, except in updateOrderInfo, which then inserts.
 */
package com.lanrato.riversdk.resupplydb;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.resupplystorage.ResupplyStorage;

/**
 * Reads and writes of single orders and purchases in the resupply database. A null storage (not
 * initialised) reads nothing and writes nothing.
 */
public final class OrderDatabase {

    private static final String TAG = "OrderDatabase";
    private static final String ORDERS = ResupplyStorage.TABLE_ORDERS;
    private static final String PURCHASES = ResupplyStorage.TABLE_PURCHASES;
    private static final String BY_PURCHASE = "order_id = ? AND purchase_token = ?";

    private OrderDatabase() {
    }

    /**
     * A null storage yields a null database, which each writer checks before doing anything.
     */
    private static SQLiteDatabase write(ResupplyStorage s) {
        return s == null ? null : s.getWritableDatabase();
    }

    /**
     * Android cannot bind null as a selection argument, so a null id is bound as "" and matches
     * only rows whose column holds the empty string.
     */
    private static String nz(String s) {
        return s == null ? "" : s;
    }

    public static void insertOrderInfo(ResupplyStorage s, OrderInfo orderInfo) {
        SQLiteDatabase db = write(s);
        if (db == null || orderInfo == null) {
            return;
        }
        // trans_id is the primary key, so inserting an order that already exists keeps the stored
        // row and drops the new one without error.
        db.insertWithOnConflict(ORDERS, null, ResupplyStorage.orderValues(orderInfo), SQLiteDatabase.CONFLICT_IGNORE);
    }

    public static OrderInfo queryOrderInfo(ResupplyStorage s, String transId) {
        return queryOrder(s, "trans_id = ?", new String[]{nz(transId)});
    }

    /**
     * The order for this product made closest before the purchase time.
     */
    public static OrderInfo queryOrderInfoByProduct(ResupplyStorage s, String productId, String purchaseTime) {
        if (s == null) {
            return null;
        }
        // Both timestamp and purchase time are TEXT and are cast to integers for comparing; a
        // missing purchase time becomes Long.MAX_VALUE, so every order for the product qualifies.
        // For example, with orders at 100, 200 and 300 and purchase time "250", 300 is excluded
        // and DESC with LIMIT 1 returns 200.
        try (Cursor c = s.getReadableDatabase().query(ORDERS, null,
                "product_id = ? AND CAST(timestamp AS INTEGER) <= CAST(? AS INTEGER)",
                new String[]{nz(productId), nz(purchaseTime).isEmpty() ? String.valueOf(Long.MAX_VALUE) : purchaseTime},
                null, null, "CAST(timestamp AS INTEGER) DESC", "1")) {
            return c.moveToFirst() ? ResupplyStorage.readOrder(c) : null;
        } catch (Exception e) {
            LogHelper.e(TAG, "queryOrderInfoByProduct failed: " + e);
            return null;
        }
    }

    private static OrderInfo queryOrder(ResupplyStorage s, String where, String[] args) {
        if (s == null) {
            return null;
        }
        // LIMIT 1 takes the first match; by trans_id there is at most one.
        try (Cursor c = s.getReadableDatabase().query(ORDERS, null, where, args, null, null, null, "1")) {
            return c.moveToFirst() ? ResupplyStorage.readOrder(c) : null;
        } catch (Exception e) {
            LogHelper.e(TAG, "queryOrder failed: " + e);
            return null;
        }
    }

    public static void updateOrderInfo(ResupplyStorage s, OrderInfo orderInfo) {
        SQLiteDatabase db = write(s);
        if (db == null || orderInfo == null) {
            return;
        }
        ContentValues v = ResupplyStorage.orderValues(orderInfo);
        // update returns the number of rows changed. A 0 means no order with this trans_id exists
        // yet, so the same values are inserted, making this an insert-or-update.
        if (db.update(ORDERS, v, "trans_id = ?", new String[]{nz(orderInfo.getTransId())}) == 0) {
            db.insertWithOnConflict(ORDERS, null, v, SQLiteDatabase.CONFLICT_IGNORE);
        }
    }

    /**
     * Only the server, role and account columns change; an order not in the table is not created.
     */
    public static void updateOrderRoleInfo(ResupplyStorage s, OrderInfo orderInfo) {
        SQLiteDatabase db = write(s);
        if (db == null || orderInfo == null) {
            return;
        }
        ContentValues v = new ContentValues();
        v.put("server_id", orderInfo.getServerId());
        v.put("role_id", orderInfo.getRoleId());
        v.put("role_name", orderInfo.getRoleName());
        v.put("role_level", orderInfo.getRoleLevel());
        v.put("uid", orderInfo.getUid());
        v.put("login_account", orderInfo.getLoginAccount());
        db.update(ORDERS, v, "trans_id = ?", new String[]{nz(orderInfo.getTransId())});
    }

    /**
     * This and the next two writers change only the named columns of an existing order, matched by
     * trans_id.
     */
    public static void updateOrderStatus(ResupplyStorage s, String transId, int status) {
        SQLiteDatabase db = write(s);
        if (db == null) {
            return;
        }
        ContentValues v = new ContentValues();
        v.put("status", status);
        db.update(ORDERS, v, "trans_id = ?", new String[]{nz(transId)});
    }

    public static void updateSdkOrderId(ResupplyStorage s, String transId, String sdkOrderId) {
        SQLiteDatabase db = write(s);
        if (db == null) {
            return;
        }
        ContentValues v = new ContentValues();
        v.put("sdk_order_id", sdkOrderId);
        db.update(ORDERS, v, "trans_id = ?", new String[]{nz(transId)});
    }

    public static void updateProductDetails(ResupplyStorage s, String transId, String productId, String localMoney, String currency) {
        SQLiteDatabase db = write(s);
        if (db == null) {
            return;
        }
        ContentValues v = new ContentValues();
        v.put("product_id", productId);
        v.put("local_money", localMoney);
        v.put("currency", currency);
        db.update(ORDERS, v, "trans_id = ?", new String[]{nz(transId)});
    }

    public static void deleteOrderInfo(ResupplyStorage s, String transId) {
        SQLiteDatabase db = write(s);
        if (db == null) {
            return;
        }
        db.delete(ORDERS, "trans_id = ?", new String[]{nz(transId)});
    }

    public static void insertStorePurchaseData(ResupplyStorage s, StorePurchaseData data) {
        SQLiteDatabase db = write(s);
        if (db == null || data == null) {
            return;
        }
        // origin_md5 is UNIQUE, so a purchase with an md5 already stored is ignored. SQLite lets
        // several rows hold NULL there, so purchases without an md5 are all kept, each under a new
        // id.
        db.insertWithOnConflict(PURCHASES, null, ResupplyStorage.purchaseValues(data), SQLiteDatabase.CONFLICT_IGNORE);
    }

    public static StorePurchaseData queryStorePurchaseDataByOrderId(ResupplyStorage s, String orderId) {
        return queryPurchase(s, "order_id = ?", nz(orderId));
    }

    public static StorePurchaseData queryStorePurchaseDataByToken(ResupplyStorage s, String purchaseToken) {
        return queryPurchase(s, "purchase_token = ?", nz(purchaseToken));
    }

    private static StorePurchaseData queryPurchase(ResupplyStorage s, String where, String arg) {
        if (s == null) {
            return null;
        }
        // Several purchases can share an order id or a token; LIMIT 1 without ORDER BY takes
        // whichever row SQLite reads first.
        try (Cursor c = s.getReadableDatabase().query(PURCHASES, null, where, new String[]{arg}, null, null, null, "1")) {
            return c.moveToFirst() ? ResupplyStorage.readPurchase(c) : null;
        } catch (Exception e) {
            LogHelper.e(TAG, "queryPurchase failed: " + e);
            return null;
        }
    }

    public static void updateConsumeStatus(ResupplyStorage s, String orderId, String purchaseToken, String consumeStatus) {
        SQLiteDatabase db = write(s);
        if (db == null) {
            return;
        }
        ContentValues v = new ContentValues();
        v.put("consume_status", consumeStatus);
        // Every purchase row matching both order id and token is changed; if none matches, nothing
        // is.
        db.update(PURCHASES, v, BY_PURCHASE, new String[]{nz(orderId), nz(purchaseToken)});
    }

    public static void updateDeveloperPayload(ResupplyStorage s, String orderId, String purchaseToken, String payload) {
        SQLiteDatabase db = write(s);
        if (db == null) {
            return;
        }
        ContentValues v = new ContentValues();
        v.put("developer_payload", payload);
        db.update(PURCHASES, v, BY_PURCHASE, new String[]{nz(orderId), nz(purchaseToken)});
    }

    public static void deleteStorePurchaseData(ResupplyStorage s, String orderId, String purchaseToken) {
        SQLiteDatabase db = write(s);
        if (db == null) {
            return;
        }
        db.delete(PURCHASES, BY_PURCHASE, new String[]{nz(orderId), nz(purchaseToken)});
    }
}
