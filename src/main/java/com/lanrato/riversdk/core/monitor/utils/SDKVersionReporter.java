package com.lanrato.riversdk.core.monitor.utils;

import com.lanrato.riversdk.core.model.SDKInformation;

/** The SDK version the init event reports: the platform version name of this build. */
public final class SDKVersionReporter {

    private SDKVersionReporter() {
    }

    public static String getSDKVersion() {
        String version = SDKInformation.getInstance().getPlatformVersionName();
        return version == null ? "" : version;
    }
}
