/* Stand-in for com.google.android.ump.FormError (AdMob consent service, not served). */
package com.google.android.ump;

public class FormError {

    public static final class ErrorCode {
        public static final int INTERNAL_ERROR = 1;
    }

    private final String message;

    public FormError(int errorCode, String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
