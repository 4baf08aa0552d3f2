/*
 * Fixed string names for extended API calls, covering friend queries and invites, login state,
 * local language, account binding, ad channel data, button lists and in-app product details.
 * OnDispatchResult carries an apiName string that a receiver can compare against these values.
 */
package com.quanoria.sdk.model;

public class SQHWDispatchApi {
    public static final String GET_FB_IN_GAME_FRIEND_INFO = "getFBInGameFriendInfo";

    public static final String INVITE_FB_FRIEND = "inviteFBFriend";

    /**
     * 查询游戏是否登录成功
     */
    public static final String SDK_HAS_LOGIN = "sdkHasLogin";

    /**
     * 设置本地语言
     */
    public static final String SET_LOCAL_LANGUAGE = "setLocalLanguage";

    public static final String SET_ACCOUNT_BIND_CALLBACK = "setAccountBindCallback";

    public static final String BIND_PLATFORM = "bindPlatform";


    public static final String SET_AD_CHANNEL_DATA_CALLBACK = "setAdChannelDataCallback";

    /**
     * 设置海外展示的玩家中心按钮
     */
    public static final String SET_GET_BUTTON_LIST_CALLBACK = "setGetButtonListCallback";

    /**
     * 获取商品
     */
    public static final String GET_IN_APP_SKU_DETAIL = "getInAppSkuDetail";
}
