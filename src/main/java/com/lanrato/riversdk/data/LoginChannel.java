/*
 * String codes that identify each login channel, from account providers to token, automatic and
 * migration-code sign-in. Several codes are short forms rather than full names, so compare against
 * these constants instead of retyping the text.
 */
package com.lanrato.riversdk.data;

public class LoginChannel {

    public static final String HUAWEI = "huawei";
    public static final String GOOGLE = "google";
    public static final String FACEBOOK = "fb";
    public static final String TWITTER = "tw";
    public static final String MAC = "mac";
    // GameServices 登录
    public static final String GOOGLE_GAME = "google_game";
    public static final String NAVER = "naver";
    public static final String LINE = "line";
    /**
     * DMM 平台
     */
    public static final String DMM = "dmm";
    /**
     * 俄罗斯平台,vk.com
     */
    public static final String VK = "vk";
    /**
     * token登录
     */
    public static final String TOKEN = "token";
    public static final String AUTO_LOGIN = "auto_login";
    public static final String MIGRATE_CODE = "migrate_code";
}
