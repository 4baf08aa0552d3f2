package com.lanrato.riversdk.billing;

/**
 * Purchase results the SDK itself rejects after the store reported them paid.
 */
public enum PurchaseError {
    PRODUCT_MISMATCH("The purchased product does not match the product the purchase was started for."),
    BAD_SIGNATURE("The purchase signature does not verify with the configured public key.");

    private final String message;

    PurchaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
