/*
 * Holds a purchase request as mutable fields, set one by one through setters and read back through
 * getters, with no logic of its own. Every string starts as "", and purchaseType and platform
 * start as 1 and GOOGLEPLAY, so an unset field reads empty rather than null. Being Serializable, a
 * whole request can be written out with Java serialization and read back, with serialVersionUID
 * fixing the stream version.
 */
package com.lanrato.riversdk.core.purchase.model;

import com.lanrato.riversdk.component.core.model.PlatformInfo;

import java.io.Serializable;

/**
 * One purchase as the game asks for it: the role that buys, the product, the store and the
 * campaign that led to it (activity, TCA action, deep link). purchaseType 1 is an in-app product,
 * 2 a subscription.
 */
public class PurchaseInfo implements Serializable {
    /**
     * A fixed value lets instances written earlier still read back after compatible field changes.
     * Changing it makes reading older streams fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private String roleId = "";
    private String roleName = "";
    private String roleLevel = "";
    private String serverId = "";
    private String loginAccount = "";
    private String userId = "";
    private String channelSource = "";
    private String productId = "";
    private String cpProductId = "";
    private String cpOrderId = "";
    private String productDesc = "";
    private String tagMoney = "";
    private String tagCurrency = "";
    private String remark = "";
    private String reward = "";
    private String activityId = "";
    private String tcaActionId = "";
    private String deepLinkId = "";
    private int purchaseType = 1;
    private PlatformInfo.Platform platform = PlatformInfo.Platform.GOOGLEPLAY;

    public String getRoleId() {
        return roleId;
    }

    /**
     * Setters store their argument as given, null included. A null here replaces the "" default,
     * so getters can then return null.
     */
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

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getLoginAccount() {
        return loginAccount;
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getChannelSource() {
        return channelSource;
    }

    public void setChannelSource(String channelSource) {
        this.channelSource = channelSource;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getCpProductId() {
        return cpProductId;
    }

    public void setCpProductId(String cpProductId) {
        this.cpProductId = cpProductId;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getTagMoney() {
        return tagMoney;
    }

    /**
     * Stored as plain text: nothing here parses it as an amount, and tagCurrency is not checked as
     * a currency code either.
     */
    public void setTagMoney(String tagMoney) {
        this.tagMoney = tagMoney;
    }

    public String getTagCurrency() {
        return tagCurrency;
    }

    public void setTagCurrency(String tagCurrency) {
        this.tagCurrency = tagCurrency;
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

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getTcaActionId() {
        return tcaActionId;
    }

    public void setTcaActionId(String tcaActionId) {
        this.tcaActionId = tcaActionId;
    }

    public String getDeepLinkId() {
        return deepLinkId;
    }

    public void setDeepLinkId(String deepLinkId) {
        this.deepLinkId = deepLinkId;
    }

    public int getPurchaseType() {
        return purchaseType;
    }

    /**
     * Any int is kept unchecked; the class comment gives meaning only to 1 and 2.
     */
    public void setPurchaseType(int purchaseType) {
        this.purchaseType = purchaseType;
    }

    public PlatformInfo.Platform getPlatform() {
        return platform;
    }

    public void setPlatform(PlatformInfo.Platform platform) {
        this.platform = platform;
    }

    @Override
    public String toString() {
        // Role name and level, login account, user id, channel source, description, money and
        // currency, remark, reward and the campaign ids are left out of this text.
        return "PurchaseInfo{productId=" + productId + ", cpProductId=" + cpProductId + ", cpOrderId=" + cpOrderId
                + ", serverId=" + serverId + ", roleId=" + roleId + ", purchaseType=" + purchaseType + ", platform=" + platform + "}";
    }
}
