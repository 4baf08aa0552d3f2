/* Stand-in for com.google.android.ump.ConsentRequestParameters (AdMob consent service, not served). */
package com.google.android.ump;

public class ConsentRequestParameters {

    public static class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
