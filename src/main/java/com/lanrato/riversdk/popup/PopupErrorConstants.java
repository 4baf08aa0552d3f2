/*
 * Negative error codes for the popup flow, each paired where present with the message meant to go
 * with it, with a few messages that have no code of their own. The codes are plain int constants
 * on an interface, so implementing classes and callers read them directly. Not every code has a
 * message here, and some are named only by their number.
 */
package com.lanrato.riversdk.popup;

public interface PopupErrorConstants {
    int NO_CONFIG_CODE = -1;
    String NO_CONFIG_MESSAGE = "返回的弹屏配置为空、不合法或者tcaActionId为空!";

    int NO_ADINFO_CODE = -2;
    String NO_ADINFO_MESSAGE = "没有AdInfo广告信息或者弹屏链接popupLink为空!";

    int HIDDEN_RECENTLY_CODE = -3;
    String HIDDEN_RECENTLY_MESSAGE = "用户选择了近期内隐藏，不能显示！";

    int HIDDEN_SINGLE_STRATEGY_CODE = -4;
    String HIDDEN_SINGLE_STRATEGY_MESSAGE = "用户选择了单策略近期内隐藏，不能显示！";

    int ERROR_CODE_5 = -5;
    int ERROR_CODE_6 = -6;

    int CONFLICT_CODE = -7;
    String CONFLICT_MESSAGE = "存在互斥的任务，弹屏不执行！";

    int WEBVIEW_INTENT_NULL_CODE = -8;
    String WEBVIEW_INTENT_NULL_MESSAGE = "webviewIntent is Null. can't show popup window!";

    int NOT_GAME_ACTIVITY_CODE = -9;
    String NOT_GAME_ACTIVITY_MESSAGE = "current activity is not the game activity. can't show popup window!";

    int INIT_EMPTY_PARAM_CODE = -10;
    String INIT_EMPTY_PARAM_MESSAGE = "initPopupInfo失败，前端透传的JS参数为空！";

    int INIT_INVALID_PARAM_CODE = -11;
    String INIT_INVALID_PARAM_MESSAGE = "initPopupInfo失败，前端透传的JS参数不合法！";

    int TASK_CANCELLED_CODE = -12;
    String TASK_CANCELLED_MESSAGE = "任务取消，登录或入服状态重置！";

    int ERROR_CODE_13 = -13;
    int ERROR_CODE_14 = -14;

    String POPUP_ERROR_MESSAGE = "Error during popup！";

    int ERROR_CODE_98= -98;
    String FRONT_END_TIMEOUT_MESSAGE = "前端超时未调用通知SDK弹屏加载完成！";

    int ERROR_CODE_99 = -99;
    int ERROR_CODE_100 = -100;

    /**
     * Codes are not declared in numeric order, since -15 to -17 follow -100, so check the whole
     * list for an unused value before adding a new code.
     */
    int DAILY_LIMIT_CODE = -15;
    String DAILY_LIMIT_MESSAGE = "超过一天内的显示次数！";

    int INVALID_JSON_CODE = -16;
    String INVALID_JSON_MESSAGE = "非法JSON参数！";

    int MISSING_PARAM_CODE = -17;
    String MISSING_PARAM_MESSAGE = "参数不完整，缺少必要参数！";

    int ERROR_CODE_18 = -18;
    int ERROR_CODE_19 = -19;
    int ERROR_CODE_20 = -20;

    String LOAD_TIMEOUT_MESSAGE = "弹屏加载超时！";
}
