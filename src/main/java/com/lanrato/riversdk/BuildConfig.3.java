/*
 * Build constants for a release build with debugging off, plus the application id.
 */
package com.lanrato.riversdk;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lanrato.riversdk.billing";
  public static final String BUILD_TYPE = "release";
}
