package com.lanrato.riversdk.purchasehelper;

import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;

import java.util.regex.Pattern;

/**
 * Between the game's purchase and the SDK's order. An order's trans id is the payload given to
 * the store. A trans id of the form "T" and 19 digits (time and a random part) is one the external
 * purchase mode ("2") made; otherwise the trans id is the server's order id.
 */
public final class OrderInfoMapper {

    public static final String MODE_DEFAULT = "1";
    public static final String MODE_EXTERNAL = "2";

    private static final Pattern TRANS_ID = Pattern.compile("T\\d{19}");

    private OrderInfoMapper() {
    }

    public static boolean isNewMode(String purchaseMode) {
        return MODE_EXTERNAL.equals(purchaseMode);
    }

    /**
     * A trans id the external purchase mode made.
     */
    public static boolean isValidTransId(String transId) {
        return transId != null && TRANS_ID.matcher(transId).matches();
    }

    /**
     * The order a purchase makes; payload becomes its trans id (and server order id unless the
     * payload is an external trans id).
     */
    public static OrderInfo buildOrderInfo(String payload, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails) {
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setTransId(payload);
        orderInfo.setPurchaseMode(isValidTransId(payload) ? MODE_EXTERNAL : MODE_DEFAULT);
        if (!isValidTransId(payload)) {
            orderInfo.setSdkOrderId(payload);
        }
        orderInfo.setTimestamp(String.valueOf(System.currentTimeMillis()));
        orderInfo.setStatus(0);
        orderInfo.setConsumeStatus("0");
        if (purchaseInfo != null) {
            orderInfo.setProductId(purchaseInfo.getProductId());
            orderInfo.setPlatform(purchaseInfo.getPlatform());
            orderInfo.setServerId(purchaseInfo.getServerId());
            orderInfo.setRoleId(purchaseInfo.getRoleId());
            orderInfo.setRoleName(purchaseInfo.getRoleName());
            orderInfo.setRoleLevel(purchaseInfo.getRoleLevel());
            orderInfo.setUid(purchaseInfo.getUserId());
            orderInfo.setLoginAccount(purchaseInfo.getLoginAccount());
            orderInfo.setCpOrderId(purchaseInfo.getCpOrderId());
            orderInfo.setCpProductId(purchaseInfo.getCpProductId());
            orderInfo.setRemark(purchaseInfo.getRemark());
            orderInfo.setReward(purchaseInfo.getReward());
            orderInfo.setChannelSource(purchaseInfo.getChannelSource());
            orderInfo.setPurchaseType(purchaseInfo.getPurchaseType());
        }
        orderInfo.setProductDetails(productDetails);
        return orderInfo;
    }

    /**
     * The purchase an order was made for (for delivery and tracking); empty for no order.
     */
    public static PurchaseInfo toPurchaseInfo(OrderInfo orderInfo) {
        PurchaseInfo purchaseInfo = new PurchaseInfo();
        if (orderInfo == null) {
            return purchaseInfo;
        }
        purchaseInfo.setProductId(orderInfo.getProductId());
        if (orderInfo.getPlatform() != null) {
            purchaseInfo.setPlatform(orderInfo.getPlatform());
        }
        purchaseInfo.setServerId(orderInfo.getServerId());
        purchaseInfo.setRoleId(orderInfo.getRoleId());
        purchaseInfo.setRoleName(orderInfo.getRoleName());
        purchaseInfo.setRoleLevel(orderInfo.getRoleLevel());
        purchaseInfo.setUserId(orderInfo.getUid());
        purchaseInfo.setLoginAccount(orderInfo.getLoginAccount());
        purchaseInfo.setCpOrderId(orderInfo.getCpOrderId());
        purchaseInfo.setCpProductId(orderInfo.getCpProductId());
        purchaseInfo.setRemark(orderInfo.getRemark());
        purchaseInfo.setReward(orderInfo.getReward());
        purchaseInfo.setChannelSource(orderInfo.getChannelSource());
        purchaseInfo.setPurchaseType(orderInfo.getPurchaseType());
        return purchaseInfo;
    }
}
