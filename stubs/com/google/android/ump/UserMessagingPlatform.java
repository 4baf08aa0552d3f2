/*
 * Stand-in for Google's User Messaging Platform (com.google.android.ump, the AdMob consent
 * service), which is not served here. Only what AdmobConsentHelper calls. No consent form can be
 * shown: the privacy options form is dismissed at once with a FormError saying so.
 */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public final class UserMessagingPlatform {

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return ConsentInformation.INSTANCE;
    }

    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(new FormError(FormError.ErrorCode.INTERNAL_ERROR,
                "no consent form: the consent service is not part of this build"));
    }
}
