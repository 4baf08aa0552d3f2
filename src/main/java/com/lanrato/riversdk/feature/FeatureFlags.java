package com.lanrato.riversdk.feature;

import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.data.MetaDataKeys;

/**
 * Switches read from the game's manifest meta-data.
 */
public final class FeatureFlags {

    private FeatureFlags() {
    }

    /**
     * The sandbox purchase stage ("RiverSDK.Sandbox.Purchase" true): test purchases, such as Play
     * Points ones without a store order id, are given ids of their own.
     */
    public static boolean isEnabled() {
        try {
            return SDKInformation.getInstance().getDataBundle().getBoolData(MetaDataKeys.SANDBOX_PURCHASE, false);
        } catch (Exception e) {
            return false;
        }
    }
}
