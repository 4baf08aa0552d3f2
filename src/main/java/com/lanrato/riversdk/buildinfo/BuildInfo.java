/*
 * Compile-time constants describing a release build with debugging switched off, plus one package
 * name.
 */
package com.lanrato.riversdk.buildinfo;

public final class BuildInfo {

    public static final String BUILD_TYPE = "release";

    public static final boolean DEBUG = false;
    public static final String VIDEO_PACKAGE = "com.lanrato.riversdk.video";
}
