/*
 * Builds the server requests a store purchase needs. Each subclass passes only its two relative
 * paths, and this base turns them into URLs on the purchase host and fills the parameter maps. The
 * submit map describes the order before payment, and the deliver map carries the store's purchase
 * record after payment. Both read the game id, game code and secret key from the SDK config, stamp
 * the current time and add a sign. Then putSubmitExtras or putDeliverExtras runs last and may add
 * or overwrite fields.
 */
package com.lanrato.riversdk.globalpurchase;

import android.os.Bundle;

import com.lanrato.riversdk.SignUtils2;
import com.lanrato.riversdk.TimeUtils2;
import com.lanrato.riversdk.component.core.model.PlatformInfo.Platform;
import com.lanrato.riversdk.core.model.DataMap;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.hostdr.HostDRManager;
import com.lanrato.riversdk.purchase.GlobalPurchaseRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * A store's submit and delivery requests: the store's two server paths, the order fields and the
 * signed delivery of the store's purchase record. Each field a store adds is put in by
 * putSubmitExtras / putDeliverExtras.
 */
public abstract class StoreRequestUtils implements GlobalPurchaseRequest {

    /** Hosts of function 5 serve the purchase paths (DomainUrls). */
    private static final int PAY_DOMAIN = 5;

    /**
     * These are relative paths given by the subclass, such as "google_play/submit", and they stay
     * fixed for the object's life.
     */
    private final String submitPath;
    private final String deliverPath;

    protected StoreRequestUtils(String submitPath, String deliverPath) {
        this.submitPath = submitPath;
        this.deliverPath = deliverPath;
    }

    @Override
    public String getSubmitURL(Platform platform) {
        // The URL depends only on the host HostDRManager picks for the purchase function and this
        // store's path, so a host switch there moves every store at once.
        return HostDRManager.getInstance().buildUrl(PAY_DOMAIN, submitPath);
    }

    @Override
    public String getDeliverURL(Platform platform) {
        return HostDRManager.getInstance().buildUrl(PAY_DOMAIN, deliverPath);
    }

    /**
     * Turns null into an empty string, so no map value is null and no sign string contains the
     * text "null".
     */
    private static String nz(String s) {
        return s == null ? "" : s;
    }

    /**
     * The config is read again on each call, so values set after this object was made are still
     * picked up.
     */
    private static DataMap config() {
        return SDKInformation.getInstance().getConfigDataMap();
    }

    @Override
    public Map<String, String> getSubmitParams(PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails, Bundle ext) {
        String timeStamp = TimeUtils2.getTimeStamp();
        String gameId = nz(config().getStringData("PRODUCTID"));
        String secretKey = nz(config().getStringData("SECRETKEY"));
        // The order's own user id wins; the logged-in user's id fills in only when it is null or
        // empty, and the chosen uid is also the one signed.
        String uid = nz(purchaseInfo.getUserId()).isEmpty() ? nz(UserInformation.getInstance().getUserId()) : purchaseInfo.getUserId();
        Map<String, String> params = new HashMap<>();
        params.put("gameId", gameId);
        params.put("gameCode", nz(config().getStringData("GAMECODE")));
        params.put("uid", uid);
        params.put("loginAccount", nz(purchaseInfo.getLoginAccount()));
        params.put("serverId", nz(purchaseInfo.getServerId()));
        params.put("roleId", nz(purchaseInfo.getRoleId()));
        params.put("roleName", nz(purchaseInfo.getRoleName()));
        params.put("roleLevel", nz(purchaseInfo.getRoleLevel()));
        params.put("productId", nz(purchaseInfo.getProductId()));
        params.put("cpProductId", nz(purchaseInfo.getCpProductId()));
        params.put("cpOrderId", nz(purchaseInfo.getCpOrderId()));
        params.put("remark", nz(purchaseInfo.getRemark()));
        params.put("tagMoney", nz(purchaseInfo.getTagMoney()));
        params.put("tagCurrency", nz(purchaseInfo.getTagCurrency()));
        params.put("productDesc", nz(purchaseInfo.getProductDesc()));
        params.put("purchaseType", String.valueOf(purchaseInfo.getPurchaseType()));
        params.put("channelSource", nz(purchaseInfo.getChannelSource()));
        // Without product details, both local price fields are sent as empty strings rather than
        // left out.
        params.put("localMoney", productDetails == null ? "" : nz(productDetails.getPriceMicros()));
        params.put("currency", productDetails == null ? "" : nz(productDetails.getCurrencyCode()));
        params.put("timeStamp", timeStamp);
        // The sign covers, in this fixed order, the secret key, gameId, uid, serverId, roleId,
        // productId and timeStamp; the server has to join them the same way. Fields such as
        // roleName, cpOrderId and tagMoney are not part of it.
        params.put("sign", SignUtils2.sign(secretKey + gameId + uid + nz(purchaseInfo.getServerId())
                + nz(purchaseInfo.getRoleId()) + nz(purchaseInfo.getProductId()) + timeStamp));
        // Extras go in after the sign, so an extra with the same key as a base field replaces that
        // field and the sign is not recomputed.
        putSubmitExtras(params, purchaseInfo, ext);
        return params;
    }

    @Override
    public Map<String, String> getDeliverParams(PurchaseInfo purchaseInfo, StorePurchaseData data, Bundle ext) {
        String timeStamp = TimeUtils2.getTimeStamp();
        String gameId = nz(config().getStringData("PRODUCTID"));
        String secretKey = nz(config().getStringData("SECRETKEY"));
        // The order id comes from the store record's developer payload; with no record, both it
        // and the purchase data are empty and are signed as empty.
        String orderId = data == null ? "" : nz(data.getDeveloperPayload());
        String purchaseData = data == null ? "" : nz(data.getOriginPurchaseData());
        Map<String, String> params = new HashMap<>();
        params.put("gameId", gameId);
        params.put("gameCode", nz(config().getStringData("GAMECODE")));
        params.put("orderId", orderId);
        params.put("storeOrderId", data == null ? "" : nz(data.getOrderId()));
        params.put("purchaseToken", data == null ? "" : nz(data.getPurchaseToken()));
        // With no store record, the product id falls back to the one in the order.
        params.put("productId", data == null ? nz(purchaseInfo.getProductId()) : nz(data.getProductId()));
        params.put("purchaseData", purchaseData);
        params.put("dataSignature", data == null ? "" : nz(data.getSignature()));
        params.put("serverId", nz(purchaseInfo.getServerId()));
        params.put("roleId", nz(purchaseInfo.getRoleId()));
        params.put("loginAccount", nz(purchaseInfo.getLoginAccount()));
        params.put("channelSource", nz(purchaseInfo.getChannelSource()));
        params.put("timeStamp", timeStamp);
        // The purchase data enters the sign only as SignUtils2.hash of it, placed between orderId
        // and timeStamp.
        params.put("sign", SignUtils2.sign(secretKey + gameId + orderId + SignUtils2.hash(purchaseData) + timeStamp));
        putDeliverExtras(params, purchaseInfo, data, ext);
        return params;
    }

    /**
     * By default, every non-null Bundle value is copied as text, so an Integer 3 becomes "3". Null
     * values and a null Bundle add nothing, and subclasses override this to add store fields.
     */
    protected void putSubmitExtras(Map<String, String> params, PurchaseInfo purchaseInfo, Bundle ext) {
        if (ext != null) {
            for (String key : ext.keySet()) {
                Object value = ext.get(key);
                if (value != null) {
                    params.put(key, String.valueOf(value));
                }
            }
        }
    }

    /**
     * Delivery gets the same extras as submit; the store record is passed on for subclasses that
     * need it.
     */
    protected void putDeliverExtras(Map<String, String> params, PurchaseInfo purchaseInfo, StorePurchaseData data, Bundle ext) {
        putSubmitExtras(params, purchaseInfo, ext);
    }
}
