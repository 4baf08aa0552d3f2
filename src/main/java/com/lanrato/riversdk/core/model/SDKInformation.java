/*
 * Collects device, app and configuration facts into one process-wide singleton that the rest of
 * the SDK reads through getters. init fills most fields at once from the application context. It
 * then hands the user-agent, emulator and tracking checks and the advertising-ID lookup to
 * TaskExecutor, so those volatile fields stay empty or null until that work finishes. The config
 * DataMap, the DataBundle guarded by bundleLock and the application context are static, and
 * several getters refill them lazily when init has not run. Cloud settings are merged with bundle,
 * config and resource defaults and cached on first request.
 */
package com.lanrato.riversdk.core.model;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.DisPlayUtil;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.cloudsettings.RiverSDKSettings;
import com.lanrato.riversdk.settings.CloudSettingsMgr;
import com.lanrato.riversdk.settings.TwitterSettings;
import com.lanrato.riversdk.settings.FacebookSettings;
import com.lanrato.riversdk.login.BaseLoginStorage;
import com.lanrato.riversdk.data.SdkConfigInitializer;
import com.lanrato.riversdk.SignUtils2;
import com.lanrato.riversdk.TimeUtils2;
import com.lanrato.riversdk.ApplicationIdReader;
import com.lanrato.riversdk.DeviceInfo;
import com.lanrato.riversdk.BundleLoader;
import com.lanrato.riversdk.NetworkUtils;
import com.lanrato.riversdk.GooglePlayUtils;
import com.lanrato.riversdk.TaskExecutor;
import com.lanrato.riversdk.StringUtils;

/**
 * Only one instance exists, created by getInstance; the private constructor keeps other code from
 * making more.
 */
public class SDKInformation {
    public static final String TAG = "SDKInformation";
    // singleton instance
    private static volatile SDKInformation sInstance;
    private static String configClassPath = "";
    private RiverSDKSettings settings;
    // data
    private static final DataMap configDataMap = new SDKConfigDataMap(32);
    /**
     * Static, so it outlives any one call; set by init or attachContext, or taken lazily from the
     * current activity in getContext.
     */
    private static Context appContext;
    /**
     * Shared bundle that init and getDataBundle merge loaded data into, both only while holding
     * bundleLock.
     */
    private static final DataBundle dataBundle = new DataBundle();
    private static final Object bundleLock = new Object();
    /**
     * Set only at the end of init; resetInitialized clears it so the next initIfNeeded runs init
     * again.
     */
    private boolean initialized = false;
    private String deviceModel = "";
    private String manufacturer = "";
    private String hashedAndroidId = "";
    private String rawAndroidId = "";
    private String deviceName = "";
    private volatile String adId = "";
    /**
     * Receives the value passed to setAdIdCache, which the background task in loadAdIdAsync gives
     * the resolved channel ID.
     */
    private volatile String adPlatform = "";
    private volatile String enabledFlag = "";
    private String packageSignature = "";
    private String connectionType = "";
    private String appCode = "";
    private String region = "";
    private String screenResolution = "";
    private String packageName = "";
    private String orientation = "";
    private String timeZone = "";
    private String processName = "";
    private volatile String channelId = "";
    private String ptCode = "";
    private String bundleId = "";
    /**
     * The volatile fields are written by the background tasks in initAsyncInfo or loadAdIdAsync
     * and read by callers on other threads.
     */
    private volatile String userAgent = "";
    private String fingerprint = "";
    private String serverUrl = "";
    private String deviceHash = "";
    private String platformVersionName = "1.0";
    private String platformVersionCode = "1";
    private String locales = "";
    private String networkType = "";
    /**
     * A null here means not yet computed; isEmulator and isTrackingEnabled treat null as "compute
     * now if a context exists".
     */
    private volatile Boolean emulatorFlag = null;
    private volatile Boolean trackingFlag = null;
    /**
     * Persists the ad ID and channel ID, so values resolved in one launch are reused in the next.
     */
    private final BaseLoginStorage prefsStore = new BaseLoginStorage();

    static {
        // Runs once at class load, so the config map has data before any instance or getter is
        // used.
        SdkConfigInitializer.initSdkConfig(configDataMap);
    }

    private SDKInformation() {
    }

    /**
     * Keeps an existing channel ID from memory or preferences; only when neither has one does it
     * generate a device UUID and persist it as the channel ID, so later launches reuse it. Must
     * run after appContext is set, because resolveChannelId reads preferences through getContext.
     */
    private void resolveAdvertisingId(final Context context) {
        final String cachedChannelId = resolveChannelId();

        if (StringUtils.isEmpty(cachedChannelId)) {
            final String resolvedId = new ApplicationIdReader(context).getDeviceUuid().toString();
            saveChannelId(context, resolvedId);
        } else {
            channelId = cachedChannelId;
        }
    }

    /**
     * Work here runs off the calling thread, so getUserAgent, isEmulator and isTrackingEnabled may
     * compute the same value themselves if asked first; both paths write the same volatile fields.
     */
    private void initAsyncInfo(final Context context) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                userAgent = DeviceInfo.getHttpAgent(context);
                emulatorFlag = DeviceInfo.isEmulator(context);
                trackingFlag = TimeUtils2.isPlayTrackingEnabled(context);
            }
        });
    }

    // =========================================================================
    // Singleton & Lifecycle
    // =========================================================================
    public static SDKInformation getInstance() {
        // Double-checked locking: the volatile sInstance makes the outer unlocked check see a
        // fully built instance, and the inner check stops two threads that both saw null from
        // creating two instances.
        if (sInstance == null) {
            synchronized (SDKInformation.class) {
                if (sInstance == null) {
                    sInstance = new SDKInformation();
                }
            }
        }
        return sInstance;
    }

    public void init(Context context, final String configClassPath) {
        // Stored first because resolveAdvertisingId, called further down, reaches preferences
        // through getContext, which reads this field.
        appContext = context.getApplicationContext();
        SDKInformation.configClassPath = configClassPath;

        deviceModel = DeviceInfo.getModel();
        manufacturer = DeviceInfo.getManufacturer();
        rawAndroidId = DeviceInfo.getAndroidId(context);
        // Derived from the raw Android ID just read; getDeviceUuid returns the raw value and
        // getHashedAndroidId the hashed one.
        hashedAndroidId = SignUtils2.hash(rawAndroidId);
        deviceName = DeviceInfo.getDeviceName(context);
        connectionType = NetworkUtils.getConnectionType(context);
        appCode = GooglePlayUtils.getVersionCode(context);
        region = DeviceInfo.getSystemCountry();
        screenResolution = DisPlayUtil.getScreenResolution(context);
        packageName = GooglePlayUtils.getPackageName(context);
        orientation = DeviceInfo.getOrientation();
        timeZone = DeviceInfo.getTimeZoneName();
        processName = DeviceInfo.getProcessName();
        resolveAdvertisingId(context);
        serverUrl = GooglePlayUtils.getPackageName(context);

        // Taken under bundleLock so it cannot interleave with the lazy fill in getDataBundle;
        // calling init again merges the loaded data into the same bundle again.
        synchronized (bundleLock) {
            dataBundle.putBundle(BundleLoader.load(context));
        }

        deviceHash = GooglePlayUtils.getVersionName(context);
        ptCode = configDataMap.getStringData("PTCODE");
        bundleId = DeviceInfo.getBundleId();
        fingerprint = DeviceInfo.getFingerprint(context);
        // Resolves the integer resource ID by name, then reads its value and turns it into a
        // string, replacing the "1" default; platformVersionName likewise replaces "1.0".
        platformVersionCode = String.valueOf(context.getResources()
                .getInteger(ResourceUtils.getIntegerId(context, "riversdk_platform_version_code")));
        platformVersionName = ResourceUtils.getString(context, "riversdk_platform_version_name");

        // Both background jobs start after the synchronous fields are set, so the channel ID
        // resolved above is already in memory when the ad-ID task runs. initialized becomes true
        // while these jobs may still be running.
        initAsyncInfo(context);
        loadAdIdAsync(context);

        packageSignature = GooglePlayUtils.getSignatureSha256(context);
        initialized = true;
    }

    // =========================================================================
    // Initialization & Configuration
    // =========================================================================
    public void initIfNeeded(Context context, final String configClassPath) {
        if (!initialized) {
            init(context, configClassPath);
            // Reloads the config map after init, so a map cleared elsewhere is refilled on
            // re-initialization.
            SdkConfigInitializer.initSdkConfig(configDataMap);
        }
    }

    private void loadAdIdAsync(final Context context) {
        // A saved ad ID is published at once so getAppId has a value before the background lookup
        // finishes.
        final String savedAdId = prefsStore.getAdId(context);
        if (StringUtils.isNotEmpty(savedAdId)) {
            adId = savedAdId;
        }

        TaskExecutor.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                // Local variable that shadows the field; for HUAWEI it is the install referrer,
                // advertising ID or device UUID, and for other platforms the advertising ID.
                final String channelId = getChannelId(context);
                // Uses the savedAdId captured before submission, so a persisted ad ID is never
                // overwritten by this task; only a first run with nothing saved stores the channel
                // ID as the ad ID.
                if (StringUtils.isEmpty(savedAdId)) {
                    setAdIdAndPersist(context, channelId);
                }
                setAdIdCache(context, channelId);
                // Reduced to "1" or "0" so getEnabledFlag returns a string; it stays empty until
                // this task runs.
                final String enabledFlag = (TimeUtils2.isEnabled(context)) ? "1" : "0";
                setEnabledFlag(enabledFlag);
            }
        });
    }

    // =========================================================================
    // Getters
    // =========================================================================
    public String getScreenResolution() {
        return screenResolution;
    }

    public DataMap getConfigDataMap() {
        final DataMap configMap = configDataMap;
        // An empty map is reloaded before returning, so callers never see an unfilled config even
        // if init was skipped.
        if (configMap.size() == 0) {
            SdkConfigInitializer.initSdkConfig(configMap);
        }
        return configMap;
    }

    public String getPlatformVersionCode() {
        return platformVersionCode;
    }

    public String getPlatformVersionName() {
        return platformVersionName;
    }

    public String getRegion() {
        return region;
    }

    public String getDeviceUuid() {
        return rawAndroidId;
    }

    // =========================================================================
    // Getters
    // =========================================================================
    public String getFingerprint() {
        return fingerprint;
    }

    public boolean isTrackingEnabled() {
        // When the background check has not finished and a context exists, the check runs on the
        // caller's thread and is cached. Without a context nothing is cached and the result is
        // false.
        if (trackingFlag == null && getContext() != null) {
            trackingFlag = TimeUtils2.isPlayTrackingEnabled(getContext());
        }
        return trackingFlag != null && trackingFlag.booleanValue();
    }

    public boolean isEmulator() {
        if (emulatorFlag == null && getContext() != null) {
            emulatorFlag = DeviceInfo.isEmulator(getContext());
        }
        return emulatorFlag != null && emulatorFlag.booleanValue();
    }

    public String getEnabledFlag() {
        return enabledFlag;
    }

    public String getPackageName() {
        // Re-read on every call when a context exists; without one, the value stored by init or an
        // earlier call is returned, which may be empty.
        if (appContext != null) {
            packageName = GooglePlayUtils.getPackageName(appContext);
        }
        return packageName;
    }

    public Context getContext() {
        // Falls back to the current activity's application context and caches it in the static
        // field; returns null if neither is available.
        if (appContext == null && RiverSDKApplicationProxy.getCurrentActivity() != null) {
            appContext = RiverSDKApplicationProxy.getCurrentActivity().getApplicationContext();
        }
        return appContext;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public RiverSDKSettings getRiverSDKSettings(Context context) {
        // Built once and cached; later calls return the same object and ignore the context passed
        // in.
        if (settings != null) {
            return settings;
        }
        final RiverSDKSettings sdkSettings = CloudSettingsMgr.INSTANCE.getSettings(context);
        if (StringUtils.isEmpty(sdkSettings.getAllowCloseLoginView())) {
            // Each bundle flag here is inverted: an absent or false key gives "1" and a true key
            // gives "0". For example, RiverSDK.HideSDKLogo set to true makes ShowSDKLogo "0". Only
            // fields the cloud settings left empty are filled.
            sdkSettings.setAllowCloseLoginView((getDataBundle().getBoolData("RiverSDK.LoginClose", false) == false) ? "1" : "0");
        }
        if (StringUtils.isEmpty(sdkSettings.getShowSDKLoginCloseBtn())) {
            sdkSettings.setShowSDKLoginCloseBtn((getDataBundle().getBoolData("RiverSDK.HideLoginCloseBtn", false) == false) ? "1" : "0");
        }
        if (StringUtils.isEmpty(sdkSettings.getOpenWebPreload())) {
            sdkSettings.setOpenWebPreload((getDataBundle().getBoolData("RiverSDK.ClosePreloadWeb", false) == false) ? "1" : "0");
        }
        if (StringUtils.isEmpty(sdkSettings.getShowSDKLogo())) {
            sdkSettings.setShowSDKLogo((getDataBundle().getBoolData("RiverSDK.HideSDKLogo", false) == false) ? "1" : "0");
        }
        if (StringUtils.isEmpty(sdkSettings.getShowBillingErrorDialog())) {
            sdkSettings.setShowBillingErrorDialog((getDataBundle().getBoolData("RiverSDK.HideErrorDialog", false) == false) ? "1" : "0");
        }
        if (StringUtils.isEmpty(sdkSettings.getOpenSDKUpdate())) {
            sdkSettings.setOpenSDKUpdate((getDataBundle().getBoolData("RiverSDK.CloseUpdate", false) == false) ? "1" : "0");
        }
        if (StringUtils.isEmpty(sdkSettings.getShowNotificationDialog())) {
            sdkSettings.setShowNotificationDialog((getDataBundle().getBoolData("RiverSDK.HideNoticeDialog", false) == false) ? "1" : "0");
        }
        if (StringUtils.isEmpty(sdkSettings.getAppLanguage())) {
            sdkSettings.setAppLanguage(getConfigDataMap().getStringData("LANGUAGE"));
        }
        if (StringUtils.isEmpty(sdkSettings.getUserMode())) {
            sdkSettings.setUserMode(getConfigDataMap().getStringData("USER_MODE", "0"));
        }
        if (StringUtils.isEmpty(sdkSettings.getBrandTLD())) {
            sdkSettings.setBrandTLD(getDataBundle().getStringData("RiverSDK.TLD", ""));
        }
        if (StringUtils.isEmpty(sdkSettings.getBrandSLD())) {
            sdkSettings.setBrandSLD(getDataBundle().getStringData("RiverSDK.SLD", ""));
        }
        if (StringUtils.isEmpty(sdkSettings.getPlayPointsProductIds())) {
            sdkSettings.setPlayPointsProductIds(ResourceUtils.getString(context, "r1_sdk_play_points_productids"));
        }
        if (StringUtils.isEmpty(sdkSettings.getGiftCardProductIds())) {
            sdkSettings.setGiftCardProductIds(ResourceUtils.getString(context, "r1_sdk_gift_card_productids"));
        }
        if (StringUtils.isEmpty(sdkSettings.getPreRegisterProductId())) {
            // The bundle value is tried first and the string resource is used only when the bundle
            // has none.
            String preProductId = getDataBundle().getStringData("RiverSDK.PreRegisterId");
            // 没有在配置中找到使用默认值
            if (StringUtils.isEmpty(preProductId)) {
                preProductId = ResourceUtils.getString(context, "gp_pre_register_product_id");
            }
            sdkSettings.setPreRegisterProductId(preProductId);
        }
        if (StringUtils.isEmpty(sdkSettings.getSecurityLevel())) {
            sdkSettings.setSecurityLevel(getDataBundle().getStringData("RiverSDK.SecurityLevel", "1"));
        }
        if (StringUtils.isEmpty(sdkSettings.getPurchaseMode())) {
            sdkSettings.setPurchaseMode(getConfigDataMap().getStringData("PURCHASE_MODE", "1"));
        }
        // Fixed defaults: fingerprint config "0" and latency reporting "1" when the cloud gives
        // nothing.
        if (StringUtils.isEmpty(sdkSettings.getSdkFpConfig())) {
            sdkSettings.setSdkFpConfig(String.valueOf(0));
        }
        if (StringUtils.isEmpty(sdkSettings.getSdkNetworkLatencyReport())) {
            sdkSettings.setSdkNetworkLatencyReport("1");
        }
        settings = sdkSettings;
        return settings;
    }


    public void attachContext(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
    }
    public String getDeviceModel() {
        return deviceModel;
    }

    public String getLocales() {
        // Cached once non-empty. An empty result, from a null context or no locales, is not
        // cached, so the lookup is retried on the next call.
        if (!StringUtils.isEmpty(locales)) {
            return locales;
        }
        if (appContext == null) {
            return locales;
        }
        final String[] localeArray = NetworkUtils.getLocales(appContext);
        if (localeArray.length == 0) {
            return locales;
        }
        // Keeps at most the first two locales, comma-joined: for ["en-US","fr-FR","de-DE"] the
        // result is "en-US,fr-FR".
        final StringBuilder builder = new StringBuilder(localeArray[0]);
        if (localeArray.length > 1) {
            builder.append(",").append(localeArray[1]);
        }
        locales = builder.toString();
        return locales;
    }

    public String getAdPlatform() {
        return adPlatform;
    }

    public String getAppId() {
        // Falls back to the persisted ad ID when memory is empty, for example when the background
        // task has not run yet.
        if (StringUtils.isEmpty(adId)) {
            // noinspection ConstantConditions
            adId = prefsStore.getAdId(getContext());
        }
        return adId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getPackageSignature() {
        return packageSignature;
    }

    public String getOrientation() {
        return orientation;
    }

    public String getNetworkType() {
        // Cached once non-empty; the first call picks the Wi-Fi or mobile lookup from
        // connectionType as last set by init or getConnectionType.
        if (!StringUtils.isEmpty(networkType)) {
            return networkType;
        }
        if (appContext == null) {
            return "";
        }
        if ("WIFI".equals(connectionType)) {
            networkType = NetworkUtils.getWifiNetworkType(appContext);
        } else {
            networkType = NetworkUtils.getMobileNetworkType();
        }
        return networkType;
    }

    public String getAppCode() {
        return appCode;
    }

    public DataBundle getDataBundle() {
        final DataBundle bundle = dataBundle;
        // Double-checked under bundleLock so only one thread loads the bundle when it is empty;
        // the load uses getContext, which may fall back to the current activity.
        if (bundle.size() == 0) {
            synchronized (bundleLock) {
                if (bundle.size() == 0) {
                    bundle.putBundle(BundleLoader.load(getContext()));
                }
            }
        }
        return bundle;
    }

    public String getConnectionType() {
        if (appContext != null) {
            connectionType = NetworkUtils.getConnectionType(appContext);
        }
        return connectionType;
    }

    public String getProcessName() {
        return processName;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    // =========================================================================
    // Getters
    // =========================================================================
    public String getDeviceHash() {
        return deviceHash;
    }

    public String getBundleId() {
        return bundleId;
    }

    public String getUserAgent() {
        if (StringUtils.isEmpty(userAgent) && getContext() != null) {
            userAgent = DeviceInfo.getHttpAgent(getContext());
        }
        return userAgent;
    }

    public PlatformInfo.Platform getPublishPlatform() {
        // Missing key defaults to the Google Play publish-platform name before it is mapped to an
        // enum value; getChannelId relies on this to choose its lookup path.
        String publishPlatform = getInstance().getDataBundle()
                .getStringData("RiverSDK.PublishPlatform", PlatformInfo.Platform.GOOGLEPLAY.publishPlatform());
        LogHelper.i(TAG, "getPublishPlatform publishPlatform=" + publishPlatform);
        return PlatformInfo.Platform.getPlatByPublishPlatName(publishPlatform);
    }

    public PlatformInfo.Platform getPublishStore() {
        String store = getInstance().getDataBundle()
                .getStringData("RiverSDK.Store", PlatformInfo.Platform.GOOGLEPLAY.publishPlatform());
        LogHelper.i(TAG, "getPublishStore store=" + store);
        return PlatformInfo.Platform.getPlatByPublishPlatName(store);
    }

    public String getPtCode() {
        return ptCode;
    }

    // =========================================================================
    // Advertising ID
    // =========================================================================
    public void setAdIdAndPersist(Context context, String adId) {
        // Updates the in-memory value and the preference store together, so getAppId and later
        // launches agree.
        this.adId = adId;
        prefsStore.saveAdId(context, adId);
    }

    public String getHashedAndroidId() {
        return hashedAndroidId;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setAdIdCache(Context context, String adId) {
        // Stores the value in adPlatform, the field getAdPlatform returns.
        this.adPlatform = adId;
    }

    public void setOrientation(String land) {
        this.orientation = land;
    }

    public FacebookSettings getFacebookConfig(Context context) {
        final FacebookSettings fbSettings = CloudSettingsMgr.INSTANCE.getFacebookSettings(context);
        // App ID and client token are set on every call, so they replace whatever the cloud
        // settings carried, unlike getTwitterConfig, which fills only empty values.
        fbSettings.setFbAppId(getConfigDataMap().getStringData("FACEBOOK_APP_ID"));
        fbSettings.setClientToken(getDataBundle().getStringData("com.facebook.sdk.ClientToken"));
        return fbSettings;
    }
    public String resolveChannelId() {
        // Memory first, then preferences; whatever the store returns is cached, and an empty
        // result is retried on the next call.
        if (StringUtils.isEmpty(channelId)) {
            // noinspection ConstantConditions
            channelId = prefsStore.getChannelId(getContext());
        }
        return channelId;
    }

    public void setEnabledFlag(String isEnabled) {
        this.enabledFlag = isEnabled;
    }

    public void saveChannelId(Context context, String id) {
        this.channelId = id;
        prefsStore.saveChannelId(context, id);
    }

    public void resetInitialized() {
        this.initialized = false;
    }

    public String getChannelId(Context context) {
        // For HUAWEI the order is install referrer, then advertising ID, then the channel ID from
        // memory or preferences, generating and persisting a device UUID if none exists. Other
        // platforms return the advertising ID as is.
        if (getPublishPlatform() == PlatformInfo.Platform.HUAWEI) {
            String installRefrer = TimeUtils2.getInstallReferrer(context);
            if (StringUtils.isNotEmpty(installRefrer)) {
                return installRefrer;
            }
            String adid = TimeUtils2.getAdvertisingId(context);
            if (StringUtils.isNotEmpty(adid)) {
                return adid;
            }
            resolveAdvertisingId(context);
            return resolveChannelId();
        }
        return TimeUtils2.getAdvertisingId(context);
    }

    public TwitterSettings getTwitterConfig(Context context) {
        TwitterSettings settings = CloudSettingsMgr.INSTANCE.getTwitterSettings(context);
        // Each value falls back to a string resource only when the cloud settings left it empty.
        if (StringUtils.isEmpty(settings.getConsumerKey())) {
            settings.setConsumerKey(ResourceUtils.getString(context, "com.twitter.sdk.android.CONSUMER_KEY"));
        }
        if (StringUtils.isEmpty(settings.getConsumerSecret())) {
            settings.setConsumerSecret(ResourceUtils.getString(context, "com.twitter.sdk.android.CONSUMER_SECRET"));
        }
        return settings;
    }
    public String getLanguage(Context context) {
        String sdkLanguage =
                CloudSettingsMgr.INSTANCE.getSetting(context, "RIVERSDK_APP_LANGUAGE", "");
        if (StringUtils.isEmpty(sdkLanguage)) {
            sdkLanguage = ResourceUtils.getString(context, "LANGUAGE");
        }
        int language = UserInformation.getInstance().getLoginDao().getLanguageCode(context);
        // A nonzero language code stored by the login DAO wins when it differs from the setting.
        // For example, a setting of "1" with stored code 3 returns "3", while a stored 0 keeps
        // "1".
        if (language != 0 && !sdkLanguage.equals(String.valueOf(language))) {
            return String.valueOf(language);
        }
        return sdkLanguage;
    }
}
