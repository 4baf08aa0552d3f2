/*
 * Fixed build flags: debugging off, a release build type and the library package name.
 */
package com.lanrato.riversdk;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String LIBRARY_PACKAGE = "com.lanrato.riversdk.component.core";

  public static final String BUILD_TYPE = "release";
}
