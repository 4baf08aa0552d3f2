package com.quanoria.sdk.basics.common;

/**
 * SDK 的常用逻辑方法
 */
public interface IMaxSDKCommonLogic extends IActivityCallback {

    /**
     * 初始化接口
     */
    void init(String paramsJson);


    /** 登录、登出相关 */
    void login(String paramsJson);

    /**
     * Parameters arrive as a JSON string and nothing is returned, so outcomes have to come back
     * through a callback.
     */
    void logout(String paramsJson);

    void switchAccount(String paramsJson);


    /** 支付接口 */
    void pay(String paramsJson);


    /** 分享接口 */
    void share(String paramsJson);


    /** 上报信息，包括角色信息上报、事件上报 */
    void reportRoleInfo(String paramsJson);

    /**
     * The wrapping activity posts the void calls to the UI thread. getAppConfig, isActionSupported
     * and the dispatch methods run on the caller's thread.
     */
    void reportEvent(String paramsJson);


    /** 退出游戏接口 */
    void exitGame(String paramsJson);


    /** 开启一个 Action */
    void openActionExt(String paramsJson);


    /** 获取 app 的配置 */
    String getAppConfig();

    /** 判断 Action 类型是否支持 */
    boolean isActionSupported(int type);


    /** 其他扩展接口，同步 */
    String dispatchSync(String params);

    /** 其他扩展接口，异步 */
    void dispatchASync(String params);
}
