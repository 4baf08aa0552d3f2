package com.lanrato.riversdk.core.purchase.model;

import com.lanrato.riversdk.component.core.model.PlatformInfo;

/**
 * A store's description of one product, store-neutral: id, type, price in micros and its
 * currency, the shown price. storeDetails keeps the store's own object (Play Billing's
 * ProductDetails or SkuDetails), which the store needs to start a purchase of it.
 */
public class PurchaseProductDetails {

    private final PlatformInfo.Platform platform;
    private String productId = "";
    private String productType = "";
    private String priceMicros = "";
    private String currencyCode = "";
    private String price = "";
    private String title = "";
    private String description = "";
    private Object storeDetails;

    public PurchaseProductDetails(PlatformInfo.Platform platform) {
        this.platform = platform;
    }

    public PlatformInfo.Platform getPlatform() {
        return platform;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getPriceMicros() {
        return priceMicros;
    }

    public void setPriceMicros(String priceMicros) {
        this.priceMicros = priceMicros;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Object getStoreDetails() {
        return storeDetails;
    }

    public void setStoreDetails(Object storeDetails) {
        this.storeDetails = storeDetails;
    }

    /**
     * A product with an id and a price the store gave.
     */
    public boolean isValid() {
        return productId != null && !productId.isEmpty() && priceMicros != null && !priceMicros.isEmpty();
    }

    @Override
    public String toString() {
        return "PurchaseProductDetails{platform=" + platform + ", productId=" + productId + ", priceMicros=" + priceMicros
                + ", currencyCode=" + currencyCode + ", price=" + price + "}";
    }
}
