/*
 * String constants for the floating window: action keys for its buttons and their display labels,
 * the action types for opening customer support in a webview or a browser, the default and
 * fallback icon type, and the preferences file name and keys that store the window's last
 * position.
 */
package com.lanrato.riversdk.floatview2;

public class FloatViewConstants {

    // 浮层功能按钮配置Action
    public static final String SHOW_WINDOW_ACTION = "show_window"; // 显示浮层
    public static final String OPEN_WINDOW_ACTION = "open_window"; // 打开浮层
    public static final String HIDE_WINDOW_ACTION = "hide_window"; // 隐藏浮层
    public static final String SUPPORT_ACTION = "support"; // 客服
    public static final String SERIAL_EXCHANGE_ACTION = "serial_exchange"; // 序列号兑换
    public static final String USER_CENTER_ACTION = "user_center"; // 用户中心
    public static final String USER_POLICY_ACTION = "user_policy"; // 用户协议
    public static final String BIND_AWARD_ACTION = "bind_award"; // 绑定发奖
    public static final String CUSTOM_ACTION = "custom"; // 自定义

    // 浮层功能按钮Label
    public static final String SHOW_WINDOW_LABEL = "显示浮层";
    public static final String OPEN_WINDOW_LABEL = "打开浮层";
    public static final String HIDE_ICON_LABEL = "隐藏图标";
    public static final String SUPPORT_LABEL = "游戏客服";
    public static final String SERIAL_EXCHANGE_LABEL = "序号兑换";
    public static final String USER_CENTER_LABEL = "用户中心";
    public static final String USER_POLICY_LABEL = "用户协议";
    public static final String BIND_AWARD_LABEL = "绑定发奖";
    public static final String CUSTOM_LABEL = "自定义";


    // 游戏客服配置ActionType
    public static final String WEBVIEW_TYPE = "webview";
    public static final String BROWSER_TYPE = "browser";

    // 浮层默认图标类型
    public static final String  FLOAT_TYPE_DEFAULT = "1";
    public static final String  FLOAT_TYPE_FALLBACK = "1";

    //浮层上一次缓存的位置
    public static final String SP_STORAGE_NAME = "RIVERSDK_FLOATVIEW_SP_STORAGE";
    /**
     * Key for the last saved X coordinate in the preferences store named by SP_STORAGE_NAME.
     * LAST_Y_POSITION_KEY holds the Y coordinate alongside it.
     */
    public static final String LAST_X_POSITION_KEY = "LAST_X_POSITION";
    public static final String LAST_Y_POSITION_KEY = "LAST_Y_POSITION";


}
