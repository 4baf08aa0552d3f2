package com.lanrato.riversdk.core.login.model;

import com.lanrato.riversdk.component.core.model.PlatformInfo.Platform;

/**
 * The ways a user signs in. The enum name is what is stored and sent as the login type; getName()
 * is the display name and getIndex() the number the web pages receive. The platform of a type can
 * change at run time (Google signs in through Play or through Credential Manager).
 */
public enum UserType {
    NULL_TYPE(-1, "None", null),
    NORMAL_TYPE(0, "Account", null),
    ANYNOMOUS_TYPE(1, "Guest", null),
    GOOGLE_TYPE(2, "Google", Platform.GOOGLEPLAY),
    FACEBOOK_TYPE(3, "Facebook", Platform.FACEBOOK),
    TWITTER_TYPE(4, "Twitter", Platform.TWITTER),
    LINE_TYPE(5, "Line", Platform.LINE),
    NAVER_TYPE(6, "Naver", Platform.NAVER),
    HUAWEI_TYPE(7, "Huawei", Platform.HUAWEI),
    VK_TYPE(8, "VK", Platform.VK),
    DMM_TYPE(9, "DMM", Platform.DMM),
    EMAIL_TYPE(10, "Email", null),
    PHONE_TYPE(11, "Phone", null),
    MIGRATE_CODE(12, "Migrate code", null),
    GOOGLE_GAME_TYPE(13, "Google Play Games", Platform.GOOGLE_PLAY_GAME),
    GOOGLE_CREDENTIAL(14, "Google", Platform.GOOGLE_CREDENTIAL);

    private final int index;
    private final String displayName;
    private volatile Platform platform;

    UserType(int index, String displayName, Platform platform) {
        this.index = index;
        this.displayName = displayName;
        this.platform = platform;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return displayName;
    }

    public Platform getPlatform() {
        return platform;
    }

    public void setPlatform(Platform platform) {
        this.platform = platform;
    }

    /**
     * The type with this enum name (as stored), ignoring case and blanks; NULL_TYPE when none.
     */
    public static UserType toUserType(String name) {
        if (name != null) {
            String trimmed = name.trim();
            for (UserType type : values()) {
                if (type.name().equalsIgnoreCase(trimmed)) {
                    return type;
                }
            }
        }
        return NULL_TYPE;
    }
}
