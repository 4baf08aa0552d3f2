/*
 * Integer function codes: 101 and 103 equal IActionType's open-URL and user-center codes, while
 * 201 to 205 form a separate range for FAQ, main view, helper and page features.
 */
package com.quanoria.sdk.model;

public class SQHWFunctionType {
    public static final int FUNCTION_TYPE_WEB_LINK = 101;
    public static final int FUNCTION_TYPE_OPEN_USER_CENTER = 103;
    // FAQ 网页
    public static final int FUNCTION_TYPE_FAQ_VIEW = 201;
    // FAQ 应用内页面
    public static final int FUNCTION_TYPE_LOCAL_FAQ_VIEW = 202;
    //启动海外sdk主页面可以选择
    public static final int FUNCTION_TYPE_NAVER_SDK_MAIN_VIEW = 203;

    // 打开游戏助手
    public static final int FUNCTION_TYPE_GAME_HELPER = 204;
    // 打开 fb 官方页面
    public static final int FUNCTION_TYPE_FB_PAGE = 205;
}
