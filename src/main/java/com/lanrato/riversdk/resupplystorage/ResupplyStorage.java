/*
 * Opens and creates the SQLite file holding the SDK's orders and the store purchases still to be
 * finished, and maps between those rows and OrderInfo and StorePurchaseData. orderValues and
 * purchaseValues turn models into column values for writes. readOrder and readPurchase read them
 * back, with str turning missing or NULL text into "" and platform falling back to GOOGLEPLAY.
 * OrderDatabase uses these static helpers for single rows, while the instance methods list, count
 * and trim whole tables, logging any failure and answering an empty or partial list or 0.
 */
package com.lanrato.riversdk.resupplystorage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.ArrayList;
import java.util.List;

/**
 * The resupply database (SQLite): the SDK's orders and the store purchases not yet finished.
 * Every value goes into SQL as a parameter.
 */
public class ResupplyStorage extends SQLiteOpenHelper {

    private static final String TAG = "ResupplyStorage";
    private static final String DB_NAME = "river_resupply.db";
    /**
     * Raising this runs onUpgrade on the next open, which drops both tables and every stored order
     * and purchase.
     */
    private static final int DB_VERSION = 1;

    public static final String TABLE_ORDERS = "orders";
    public static final String TABLE_PURCHASES = "store_purchases";

    /**
     * The application context is kept instead of the caller's, so the helper does not hold an
     * activity alive.
     */
    public ResupplyStorage(Context context) {
        super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // trans_id is the orders' primary key. Timestamps are stored as TEXT, so every ordering
        // here casts them to INTEGER.
        db.execSQL("CREATE TABLE " + TABLE_ORDERS + " ("
                + "trans_id TEXT PRIMARY KEY, sdk_order_id TEXT, product_id TEXT, status INTEGER, consume_status TEXT,"
                + " purchase_mode TEXT, timestamp TEXT, platform TEXT, server_id TEXT, role_id TEXT, role_name TEXT,"
                + " role_level TEXT, uid TEXT, login_account TEXT, cp_order_id TEXT, cp_product_id TEXT, remark TEXT,"
                + " reward TEXT, channel_source TEXT, purchase_type INTEGER, local_money TEXT, currency TEXT)");
        // The autoincrement id records insert order, which queryStorePurchaseDataList sorts by.
        // origin_md5 is UNIQUE, which OrderDatabase's ignore-on-conflict inserts rely on to skip
        // duplicates.
        db.execSQL("CREATE TABLE " + TABLE_PURCHASES + " ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, order_id TEXT, purchase_token TEXT, product_id TEXT,"
                + " developer_payload TEXT, origin_purchase_data TEXT, origin_md5 TEXT UNIQUE, signature TEXT, platform TEXT,"
                + " consume_status TEXT, purchase_state INTEGER, timestamp TEXT, purchase_time TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ORDERS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PURCHASES);
        onCreate(db);
    }

    /**
     * The newest orders, at most limit.
     */
    public List<OrderInfo> queryOrderInfoList(int limit) {
        List<OrderInfo> list = new ArrayList<>();
        // Newest first by the timestamp cast to an integer. Text that is not a number casts to 0
        // and NULL sorts last, so such rows come after real times. The limit goes in as text: 0
        // gives an empty list, and SQLite reads a negative limit as no limit.
        try (Cursor c = getReadableDatabase().query(TABLE_ORDERS, null, null, null, null, null,
                "CAST(timestamp AS INTEGER) DESC", String.valueOf(limit))) {
            while (c.moveToNext()) {
                list.add(readOrder(c));
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "queryOrderInfoList failed: " + e);
        }
        return list;
    }

    public List<StorePurchaseData> queryStorePurchaseDataList() {
        List<StorePurchaseData> list = new ArrayList<>();
        // No limit: every purchase, oldest insert first.
        try (Cursor c = getReadableDatabase().query(TABLE_PURCHASES, null, null, null, null, null, "id ASC")) {
            while (c.moveToNext()) {
                list.add(readPurchase(c));
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "queryStorePurchaseDataList failed: " + e);
        }
        return list;
    }

    /**
     * How many orders have this status.
     */
    public long countOrders(int status) {
        try {
            return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_ORDERS, "status = ?",
                    new String[]{String.valueOf(status)});
        } catch (Exception e) {
            // An error answers 0, the same as having no such orders.
            LogHelper.e(TAG, "countOrders failed: " + e);
            return 0;
        }
    }

    /**
     * Deletes the oldest count orders with this status and consume status.
     */
    public int deleteOrders(int status, String consumeStatus, int count) {
        try {
            // The subquery picks the trans_ids of the oldest count matching orders, the outer
            // delete removes them, and the number deleted is returned. For example, with five
            // orders of status 2 and consume status "1" and a count of 2, the two with the
            // smallest timestamps go and three stay. A null consumeStatus cannot be bound, so such
            // a call fails, is logged and answers 0.
            return getWritableDatabase().delete(TABLE_ORDERS,
                    "trans_id IN (SELECT trans_id FROM " + TABLE_ORDERS
                            + " WHERE status = ? AND consume_status = ? ORDER BY CAST(timestamp AS INTEGER) ASC LIMIT ?)",
                    new String[]{String.valueOf(status), consumeStatus, String.valueOf(count)});
        } catch (Exception e) {
            LogHelper.e(TAG, "deleteOrders failed: " + e);
            return 0;
        }
    }

    /**
     * The platform is stored by its enum name. The product details go into local_money and
     * currency as price micros and currency code. A null platform or null details store NULL.
     */
    public static ContentValues orderValues(OrderInfo o) {
        ContentValues v = new ContentValues();
        v.put("trans_id", o.getTransId());
        v.put("sdk_order_id", o.getSdkOrderId());
        v.put("product_id", o.getProductId());
        v.put("status", o.getStatus());
        v.put("consume_status", o.getConsumeStatus());
        v.put("purchase_mode", o.getPurchaseMode());
        v.put("timestamp", o.getTimestamp());
        v.put("platform", o.getPlatform() == null ? null : o.getPlatform().name());
        v.put("server_id", o.getServerId());
        v.put("role_id", o.getRoleId());
        v.put("role_name", o.getRoleName());
        v.put("role_level", o.getRoleLevel());
        v.put("uid", o.getUid());
        v.put("login_account", o.getLoginAccount());
        v.put("cp_order_id", o.getCpOrderId());
        v.put("cp_product_id", o.getCpProductId());
        v.put("remark", o.getRemark());
        v.put("reward", o.getReward());
        v.put("channel_source", o.getChannelSource());
        v.put("purchase_type", o.getPurchaseType());
        PurchaseProductDetails d = o.getProductDetails();
        v.put("local_money", d == null ? null : d.getPriceMicros());
        v.put("currency", d == null ? null : d.getCurrencyCode());
        return v;
    }

    /**
     * Each field becomes one column; id is left out so SQLite assigns it.
     */
    public static ContentValues purchaseValues(StorePurchaseData p) {
        ContentValues v = new ContentValues();
        v.put("order_id", p.getOrderId());
        v.put("purchase_token", p.getPurchaseToken());
        v.put("product_id", p.getProductId());
        v.put("developer_payload", p.getDeveloperPayload());
        v.put("origin_purchase_data", p.getOriginPurchaseData());
        v.put("origin_md5", p.getOriginMD5());
        v.put("signature", p.getSignature());
        v.put("platform", p.getPlatform() == null ? null : p.getPlatform().name());
        v.put("consume_status", p.getConsumeStatus());
        v.put("purchase_state", p.getPurchaseState());
        v.put("timestamp", p.getTimestamp());
        v.put("purchase_time", p.getPurchaseTime());
        return v;
    }

    /**
     * A column the cursor lacks (index -1) and a NULL value both read as "", so models built here
     * never get null strings from this helper.
     */
    private static String str(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return i < 0 || c.isNull(i) ? "" : c.getString(i);
    }

    /**
     * valueOf throws for an unknown name and for the "" that str gives for NULL, so a row stored
     * without a platform reads back as GOOGLEPLAY.
     */
    private static PlatformInfo.Platform platform(String name) {
        try {
            return PlatformInfo.Platform.valueOf(name);
        } catch (Exception e) {
            return PlatformInfo.Platform.GOOGLEPLAY;
        }
    }

    public static OrderInfo readOrder(Cursor c) {
        OrderInfo o = new OrderInfo();
        o.setTransId(str(c, "trans_id"));
        o.setSdkOrderId(str(c, "sdk_order_id"));
        o.setProductId(str(c, "product_id"));
        // status and purchase_type must exist as columns, or getColumnIndexOrThrow throws into the
        // caller's catch.
        o.setStatus(c.getInt(c.getColumnIndexOrThrow("status")));
        o.setConsumeStatus(str(c, "consume_status"));
        o.setPurchaseMode(str(c, "purchase_mode"));
        o.setTimestamp(str(c, "timestamp"));
        o.setPlatform(platform(str(c, "platform")));
        o.setServerId(str(c, "server_id"));
        o.setRoleId(str(c, "role_id"));
        o.setRoleName(str(c, "role_name"));
        o.setRoleLevel(str(c, "role_level"));
        o.setUid(str(c, "uid"));
        o.setLoginAccount(str(c, "login_account"));
        o.setCpOrderId(str(c, "cp_order_id"));
        o.setCpProductId(str(c, "cp_product_id"));
        o.setRemark(str(c, "remark"));
        o.setReward(str(c, "reward"));
        o.setChannelSource(str(c, "channel_source"));
        o.setPurchaseType(c.getInt(c.getColumnIndexOrThrow("purchase_type")));
        // The details are rebuilt on every read, taking the platform and product id from the
        // order. An order written with null details therefore reads back with details whose price
        // and currency are "".
        PurchaseProductDetails d = new PurchaseProductDetails(o.getPlatform());
        d.setProductId(o.getProductId());
        d.setPriceMicros(str(c, "local_money"));
        d.setCurrencyCode(str(c, "currency"));
        o.setProductDetails(d);
        return o;
    }

    public static StorePurchaseData readPurchase(Cursor c) {
        StorePurchaseData p = new StorePurchaseData();
        p.setOrderId(str(c, "order_id"));
        p.setPurchaseToken(str(c, "purchase_token"));
        p.setProductId(str(c, "product_id"));
        p.setDeveloperPayload(str(c, "developer_payload"));
        p.setOriginPurchaseData(str(c, "origin_purchase_data"));
        p.setSignature(str(c, "signature"));
        p.setPlatform(platform(str(c, "platform")));
        p.setConsumeStatus(str(c, "consume_status"));
        p.setPurchaseState(c.getInt(c.getColumnIndexOrThrow("purchase_state")));
        p.setTimestamp(str(c, "timestamp"));
        p.setPurchaseTime(str(c, "purchase_time"));
        return p;
    }
}
