/*
 * Stand-in for com.google.android.ump.ConsentInformation (the AdMob consent service, not served
 * here). The update always succeeds and consent is never required, so no form is due.
 */
package com.google.android.ump;

import android.app.Activity;

public class ConsentInformation {

    static final ConsentInformation INSTANCE = new ConsentInformation();

    public static final class ConsentStatus {
        public static final int NOT_REQUIRED = 1;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener onSuccess,
                                         OnConsentInfoUpdateFailureListener onFailure) {
        onSuccess.onConsentInfoUpdateSuccess();
    }

    public int getConsentStatus() {
        return ConsentStatus.NOT_REQUIRED;
    }
}
