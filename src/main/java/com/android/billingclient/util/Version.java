/*
 * Holds the billing library version string as one constant.
 */
package com.android.billingclient.util;

/**
 * billing版本
 */
public final class Version {
  public static final String VERSION = "6.2.0";
}
