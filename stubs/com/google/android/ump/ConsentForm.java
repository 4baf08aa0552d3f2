/* Stand-in for com.google.android.ump.ConsentForm (AdMob consent service, not served): its dismiss listener. */
package com.google.android.ump;

public interface ConsentForm {

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}
