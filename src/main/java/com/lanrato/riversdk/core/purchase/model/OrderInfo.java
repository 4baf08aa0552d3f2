/*
 * Keeps one order as mutable fields read and written through plain accessors. Most fields start as
 * empty strings, so an unset value reads "" unless a setter stores null. The trans id doubles as
 * the store payload through buildDeveloperPayload. isActive tells whether an order has the two
 * fields needed to keep and find it. compareTo sorts by the numeric value of the timestamp text,
 * reading an unparsable timestamp as 0 so that such orders sort last.
 */
package com.lanrato.riversdk.core.purchase.model;

import com.lanrato.riversdk.component.core.model.PlatformInfo;

/**
 * The SDK's record of one order: the trans id it gave the store as the purchase's payload, the
 * server's order id, the role that bought, and where delivery stands. status: 0 not yet
 * delivered, 1 delivered, 2 delivered before (server code 20060), -1 refused. consumeStatus "0"
 * means the store purchase may be consumed once delivered. purchaseMode "1" or "2" names the
 * business that made it. Natural order: newest first.
 */
public class OrderInfo implements Comparable<OrderInfo> {

    /**
     * buildDeveloperPayload returns this value, so if it is read before setTransId the store is
     * handed an empty string.
     */
    private String transId = "";
    private String sdkOrderId = "";
    private String productId = "";
    private int status = 0;
    private String consumeStatus = "0";
    private String purchaseMode = "";
    /**
     * Held as text but read as a number by time(). While it is empty, isActive is false and the
     * order sorts as time 0.
     */
    private String timestamp = "";
    private PlatformInfo.Platform platform = PlatformInfo.Platform.GOOGLEPLAY;
    private String serverId = "";
    private String roleId = "";
    private String roleName = "";
    private String roleLevel = "";
    private String uid = "";
    private String loginAccount = "";
    private String cpOrderId = "";
    private String cpProductId = "";
    private String remark = "";
    private String reward = "";
    private String channelSource = "";
    private int purchaseType = 1;
    /**
     * The only field that starts null; every other field has a non-null default.
     */
    private PurchaseProductDetails productDetails;

    public String getTransId() {
        return transId;
    }

    /**
     * Setters store their argument as given, null included, replacing the defaults. isActive and
     * time() both handle a null transId or timestamp.
     */
    public void setTransId(String transId) {
        this.transId = transId;
    }

    public String getSdkOrderId() {
        return sdkOrderId;
    }

    public void setSdkOrderId(String sdkOrderId) {
        this.sdkOrderId = sdkOrderId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getConsumeStatus() {
        return consumeStatus;
    }

    public void setConsumeStatus(String consumeStatus) {
        this.consumeStatus = consumeStatus;
    }

    public String getPurchaseMode() {
        return purchaseMode;
    }

    public void setPurchaseMode(String purchaseMode) {
        this.purchaseMode = purchaseMode;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public PlatformInfo.Platform getPlatform() {
        return platform;
    }

    public void setPlatform(PlatformInfo.Platform platform) {
        this.platform = platform;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getLoginAccount() {
        return loginAccount;
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getCpProductId() {
        return cpProductId;
    }

    public void setCpProductId(String cpProductId) {
        this.cpProductId = cpProductId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getReward() {
        return reward;
    }

    public void setReward(String reward) {
        this.reward = reward;
    }

    public String getChannelSource() {
        return channelSource;
    }

    public void setChannelSource(String channelSource) {
        this.channelSource = channelSource;
    }

    public int getPurchaseType() {
        return purchaseType;
    }

    public void setPurchaseType(int purchaseType) {
        this.purchaseType = purchaseType;
    }

    public PurchaseProductDetails getProductDetails() {
        return productDetails;
    }

    public void setProductDetails(PurchaseProductDetails productDetails) {
        this.productDetails = productDetails;
    }

    /**
     * The payload handed to the store with the purchase; it comes back on the purchase and finds
     * this order again.
     */
    public String buildDeveloperPayload() {
        return transId;
    }

    /**
     * An order that can be kept and looked up: it has a trans id and the time it was made.
     */
    public boolean isActive() {
        // transId "T1" with timestamp "" gives false, and a null transId gives false whatever the
        // timestamp.
        return transId != null && !transId.isEmpty() && timestamp != null && !timestamp.isEmpty();
    }

    /**
     * Any parse failure, such as "", "abc" or null, yields 0. An order with a bad timestamp then
     * ranks oldest instead of throwing during a sort.
     */
    private long time() {
        try {
            return Long.parseLong(timestamp);
        } catch (Exception e) {
            return 0L;
        }
    }

    @Override
    public int compareTo(OrderInfo other) {
        // The arguments are swapped to sort newest first. With this at 100 and other at 200,
        // Long.compare(200, 100) returns 1, placing this after other. Two orders with the same
        // time compare as 0 even when their trans ids differ.
        return Long.compare(other.time(), time());
    }

    @Override
    public String toString() {
        // Names, uid, account, cp ids, remark, reward, purchase type and product details are left
        // out of this text.
        return "OrderInfo{transId=" + transId + ", sdkOrderId=" + sdkOrderId + ", productId=" + productId + ", status=" + status
                + ", consumeStatus=" + consumeStatus + ", purchaseMode=" + purchaseMode + ", timestamp=" + timestamp
                + ", platform=" + platform + ", serverId=" + serverId + ", roleId=" + roleId + "}";
    }
}
