/*
 * Holds the two string key names for a user id value and for its signature.
 */
package com.lanrato.riversdk.constant;

public class UidConstants {

    public static final String UID_KEY = "DMM_UID";
    public static final String UID_SIGNATURE_KEY = "DMM_UID_SIGNATURE";
}
