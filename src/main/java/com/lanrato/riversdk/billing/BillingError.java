/*
 * Maps Play Billing response codes to enum constants with a readable message, falling back to
 * UNKNOWN for any code not listed.
 */
package com.lanrato.riversdk.billing;

/**
 * Play Billing's response codes (billing 7.1.1) with a readable text each, plus the SDK's own
 * internal error -101.
 */
public enum BillingError {
    SERVICE_TIMEOUT(-3, "The request has reached the maximum timeout before Google Play responds."),
    FEATURE_NOT_SUPPORTED(-2, "The requested feature is not supported by the Play Store on the current device."),
    SERVICE_DISCONNECTED(-1, "The app is not connected to the Play Store service via the Google Play Billing Library."),
    OK(0, "Success."),
    USER_CANCELED(1, "Transaction was canceled by the user."),
    SERVICE_UNAVAILABLE(2, "The service is currently unavailable."),
    BILLING_UNAVAILABLE(3, "A user billing error occurred during processing."),
    ITEM_UNAVAILABLE(4, "The requested product is not available for purchase."),
    DEVELOPER_ERROR(5, "Error resulting from incorrect usage of the API."),
    ERROR(6, "Fatal error during the API action."),
    ITEM_ALREADY_OWNED(7, "The purchase failed because the item is already owned."),
    ITEM_NOT_OWNED(8, "Requested action on the item failed since it is not owned by the user."),
    NETWORK_ERROR(12, "A network error occurred during the operation."),
    INTERNAL_ERROR(-101, "An internal error occurred."),
    /**
     * A fallback constant, not a response code: Integer.MIN_VALUE keeps it from matching any code
     * listed above.
     */
    UNKNOWN(Integer.MIN_VALUE, "Unknown billing error.");

    private final int code;
    private final String message;

    BillingError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public static BillingError fromResponseCode(int responseCode) {
        // A linear search over the constants in declaration order; the first code that matches
        // wins.
        for (BillingError error : values()) {
            if (error.code == responseCode) {
                return error;
            }
        }
        return UNKNOWN;
    }

    /**
     * The text of a response code; an unknown code is named with its number.
     */
    public static String describe(int responseCode) {
        BillingError error = fromResponseCode(responseCode);
        // A known code gives its message alone, so 7 gives the ITEM_ALREADY_OWNED text. An
        // unlisted code keeps its number, so 99 gives "Unknown billing error. (99)".
        return error == UNKNOWN ? error.message + " (" + responseCode + ")" : error.message;
    }
}
