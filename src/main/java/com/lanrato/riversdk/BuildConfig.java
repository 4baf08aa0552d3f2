package com.lanrato.riversdk;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "com.lanrato.riversdk";
  public static final String BUILD_TYPE = "debug";
  public static final String APPLICATION_ID = "com.lanrato.riversdk.billing";
  public static final String LIBRARY_PACKAGE = "com.lanrato.riversdk.component.core";
}
