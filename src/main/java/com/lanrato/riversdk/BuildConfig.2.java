/*
 * Constants for a release, non-debug build of this library package.
 */
package com.lanrato.riversdk;

public final class BuildConfig {
    public static final boolean DEBUG = false;

    public static final String BUILD_TYPE = "release";

    // Package name of the library.
    public static final String LIBRARY_PACKAGE_NAME = "com.lanrato.riversdk.ad";
}
