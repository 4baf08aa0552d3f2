package com.lanrato.riversdk.core.model;

/**
 * The keys of the game's SDK config. Each value is the name of the string resource that holds the
 * setting (res/values/sdk_config.xml); SdkConfigInitializer reads every constant of this class by
 * reflection and stores the resource text under that name.
 */
public final class SDKConfigKey {
    /** The game's product id on the SDK server. */
    public static final String PRODUCTID = "PRODUCTID";
    /** The game's code on the SDK server. */
    public static final String GAMECODE = "GAMECODE";
    /** The key that request signatures are made with. */
    public static final String SECRETKEY = "SECRETKEY";
    /** The publisher's region code. */
    public static final String PTCODE = "PTCODE";
    /** The app language code; empty lets the device language decide. */
    public static final String LANGUAGE = "LANGUAGE";
    /** The account mode. */
    public static final String USER_MODE = "USER_MODE";
    /** The purchase mode. */
    public static final String PURCHASE_MODE = "PURCHASE_MODE";
    /** The Facebook app id; empty leaves Facebook unconfigured. */
    public static final String FACEBOOK_APP_ID = "FACEBOOK_APP_ID";
    /** The ONE store app id; empty leaves ONE store unconfigured. */
    public static final String ONESTORE_APPID = "ONESTORE_APPID";
    /** The key the web account pages are opened with. */
    public static final String PASSPORTKEY = "PASSPORTKEY";

    private SDKConfigKey() {
    }
}
