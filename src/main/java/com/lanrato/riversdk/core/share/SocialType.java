package com.lanrato.riversdk.core.share;

/**
 * Where a share goes. The code is the number the game and the web pages use.
 */
public enum SocialType {
    FACEBOOK_TYPE("200"),
    LINE_TYPE("202"),
    TWITTER_TYPE("203"),
    MESSENGER_TYPE("204"),
    KAKAO_TYPE("205");

    private final String code;

    SocialType(String code) {
        this.code = code;
    }

    /**
     * By code ("203") or by name ("TWITTER_TYPE"); Facebook when neither matches, as the game's own
     * share does.
     */
    public static SocialType toSocialType(String value) {
        if (value != null) {
            String trimmed = value.trim();
            for (SocialType type : values()) {
                if (type.code.equals(trimmed) || type.name().equalsIgnoreCase(trimmed)) {
                    return type;
                }
            }
        }
        return FACEBOOK_TYPE;
    }
}
