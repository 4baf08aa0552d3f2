package com.lanrato.riversdk.component.core.model;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.BundleLoader;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The platforms the SDK can sign in with, share to or sell through, and the configuration each
 * needs. update() reads that configuration from the game's string resources (the SDK config) and
 * the manifest meta-data.
 */
public class PlatformInfo {

    /**
     * Config of every platform for sign-in and social components.
     */
    public static final Map<Platform, PlatformConfig> platformConfigs = new ConcurrentHashMap<>();
    /**
     * Config of the stores, for purchase components.
     */
    public static final Map<Platform, PlatformConfig> purchaseConfigs = new ConcurrentHashMap<>();
    /**
     * The config handed to a component when it is started.
     */
    public static final Map<Platform, PlatformConfig> platformInfoMap = new ConcurrentHashMap<>();

    public enum Platform {
        GOOGLEPLAY("googleplay"),
        HUAWEI("huawei"),
        SAMSUNG("samsung"),
        ONESTORE("onestore"),
        AMAZON("amazon"),
        GOOGLE_CREDENTIAL("google_credential"),
        GOOGLE_PLAY_GAME("google_play_game"),
        FACEBOOK("facebook"),
        TWITTER("twitter"),
        LINE("line"),
        NAVER("naver"),
        KAKAO("kakao"),
        DMM("dmm"),
        VK("vk");

        private final String publishName;

        Platform(String publishName) {
            this.publishName = publishName;
        }

        /**
         * The name used in the manifest (RiverSDK.PublishPlatform, RiverSDK.Store).
         */
        public String publishPlatform() {
            return publishName;
        }

        /**
         * The platform with this publish name, ignoring case; Google Play when none matches.
         */
        public static Platform getPlatByPublishPlatName(String name) {
            if (name != null) {
                for (Platform platform : values()) {
                    if (platform.publishName.equalsIgnoreCase(name.trim())
                            || platform.name().equalsIgnoreCase(name.trim())) {
                        return platform;
                    }
                }
            }
            return GOOGLEPLAY;
        }
    }

    public static class PlatformConfig {
        private final String appId;
        private final boolean needsAppId;

        public PlatformConfig(String appId, boolean needsAppId) {
            this.appId = appId;
            this.needsAppId = needsAppId;
        }

        public String getAppId() {
            return appId;
        }

        /**
         * A platform that signs in with an app id is configured once it has one.
         */
        public boolean isConfigured() {
            return !needsAppId || !TextUtils.isEmpty(appId);
        }
    }

    static {
        update();
    }

    /**
     * Reads the platform configuration again. Without a context (before the application starts)
     * nothing changes.
     */
    public static synchronized void update() {
        Context context = RiverSDKApplicationProxy.getContext();
        if (context == null) {
            return;
        }
        Bundle metaData = BundleLoader.load(context);

        // Platforms without a config here count as not configured.
        put(platformConfigs, Platform.GOOGLEPLAY, "", false);
        put(platformConfigs, Platform.GOOGLE_PLAY_GAME, "", false);
        put(platformConfigs, Platform.GOOGLE_CREDENTIAL, ResourceUtils.getString(context, "default_web_client_id"), true);
        put(platformConfigs, Platform.FACEBOOK, ResourceUtils.getString(context, "FACEBOOK_APP_ID"), true);
        put(platformConfigs, Platform.TWITTER, ResourceUtils.getString(context, "com.twitter.sdk.android.CONSUMER_KEY"), true);
        String huaweiAppId = metaData.getString("com.huawei.hms.client.appid", "");
        put(platformConfigs, Platform.HUAWEI, huaweiAppId, true);

        put(purchaseConfigs, Platform.GOOGLEPLAY, "", false);
        put(purchaseConfigs, Platform.ONESTORE, ResourceUtils.getString(context, "ONESTORE_APPID"), true);
        put(purchaseConfigs, Platform.HUAWEI, huaweiAppId, true);

        platformInfoMap.putAll(platformConfigs);
    }

    private static void put(Map<Platform, PlatformConfig> map, Platform platform, String appId, boolean needsAppId) {
        map.put(platform, new PlatformConfig(appId == null ? "" : appId, needsAppId));
    }
}
