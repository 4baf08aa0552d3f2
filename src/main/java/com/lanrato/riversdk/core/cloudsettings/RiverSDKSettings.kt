/*
 * Holds the SDK's settings as one mutable value object; every setting is a nullable String except
 * thirdLoginList and phoneAreaCodeList, which are nullable string lists, and the class adds no
 * logic beyond BaseEntityInterface.
 */
package com.lanrato.riversdk.core.cloudsettings

import com.lanrato.riversdk.core.base.BaseEntityInterface

/**
 * Being a data class, its equals, hashCode, toString and copy cover every constructor property, so
 * changing any var changes its hashCode. No parameter has a default, so each construction must
 * pass all of them, null included. On/off-style values are typed String?, not Boolean, so callers
 * must interpret the text themselves.
 */
data class RiverSDKSettings(
    var allowCloseLoginView: String?,
    var showSDKLoginCloseBtn: String?,
    var showSDKLogo: String?,
    var showBillingErrorDialog: String?,
    var openSDKUpdate: String?,
    var showNotificationDialog: String?,
    var openWebPreload: String?,//是否开启网页预加载
    var userMode: String?,//用户账户模式
    var appLanguage: String?,
    var thirdLoginList: List<String>?,
    var phoneAreaCodeList: List<String>?,
    var showPreLoginView: String?,
    var showWelcomeDialog: String?,

    var playPointsProductIds: String?,//play points商品ID
    var giftCardProductIds: String?,//gift card商品ID

    var preRegisterProductId: String?,//预注册商品ID
    var koreaAgeLevel: String?,//韩国年龄段控制开关

    var brandTLD: String?,//品牌名+TLD，组成域名
    var brandSLD: String?,

    var userCenterTag: String?,//指定在使用UserCenter时请求的地址

    var reportEventBlockUrlPaths: String?,//配置接口上报黑名单
    var reportEventAllowUrlPaths: String?,//配置接口上报白名单

    //-----------------------------安全相关设置-------------------------------------------------------
    /**
     * 收集隐私政策行为白名单配置
     */
    var collectPPAction: String?,
    /**
     * 安全强度配置
     */
    var securityLevel: String?,

    var purchaseMode: String?,//支付方式
    var openProductCache: String?,//是否开启商品缓存策略
    var productMemoCacheExpiredTime: String?,//设置商品的内存缓存时间
    var productFileCacheExpiredTime: String?,//设置商品的文件缓存时间

    var sdkUseParamsEncrypt: String?,//是否使用请求参数加密

    var sdkIAAConfig: String?,
    var sdkFpConfig: String?,
    var sdkNetworkLatencyReport: String?,

    var googleLoginLib: String?,
) : BaseEntityInterface
