package com.lanrato.riversdk.constant;

import com.lanrato.riversdk.domain.DomainUrls;

/**
 * The global variant's page and service addresses, over the hosts DomainUrls picks.
 */
public class GlobalURLConstant {

    private GlobalURLConstant() {
    }

    /** The user center: the passport home page. */
    public static String getUserCenterUrl() {
        return DomainUrls.INSTANCE.getPassportHomeUrl();
    }

    /** The SDK's action service (river_sdk/execute) that the float menu and the award share post to. */
    public static String getFloatViewSdkExecuteUrl() {
        return DomainUrls.INSTANCE.getRiverExecuteUrl();
    }
}
