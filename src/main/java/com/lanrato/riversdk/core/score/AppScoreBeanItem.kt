/*
 * Holds one configured rating-popup entry, all optional, and classifies the entry by comparing its
 * string codes with the companion constants.
 */
package com.lanrato.riversdk.core.score

import com.lanrato.riversdk.core.base.BaseEntityInterface

/**
 * @description:打分popup的每一条配置信息
 */
data class AppScoreBeanItem(
    //popup的类型
    val popupType: String?, //1表示返回本地的打分弹框，2表示跳转google商店进行打分
    //评分弹窗中点击差评的选项
    val badType: String?, //1表示反馈弹框 2跳转
    //差评引导链接
    val badUrl: String?,
    //差评关键字
    val badWord: List<String>?,
    //事件名（游戏分析平台）
    val eventName: String?,
    //事件名（用于CN区域）
    val eventNameCN: String?,
    //事件值
    val eventValue: String?,

    //5星好评选项开关A
    val goodInApp: String?,//1：跳转内场 2：跳转google商店
    //5星好评
    val goodScore: String?,
    //5星好评选项开关B
    val goodType: String?,//1：跳转游戏内商店 2：网页
    //前往打分的跳转链接
    val goodUrl: String?,
    val isSetEventValue: Boolean = false, //是否已经设置过事件参数（已经设置过 就不用在设置了）

    val showInfo: ShowInfo?,
    val tcaActionId: String?,
    val actionCreateId: String?,
    val uiConfig: UiConfig?,

): BaseEntityInterface{
    /**
     * Codes are plain strings matched with ==, so " 1" or "01" never equals "1".
     */
    companion object {
        // popup的类型，1表示本地评分，2表示跳转商店去评分
        const val POPUP_TYPE_SDK = "1"
        const val POPUP_TYPE_STORE = "2"
        //差评弹弹框   1表示反馈弹框 2跳转
        const val BAD_TYPE_FEED_BACK_DIALOG = "1"
        const val BAD_TYPE_USE_LINK = "2"
        //5星好评，跳转内场还是google商店
        const val GOOD_IN_APP_YES = "1"
        const val GOOD_IN_APP_NO = "2"
        //5星好评，跳转游戏内商店还是链接
        const val GOOD_TYPE_STORE = "1"
        const val GOOD_TYPE_LINK = "2"
    }

    /**
     * 判断是不是sdk本地评分弹框
     */
    fun isPopupTypeSdk(): Boolean {
        // True only for an exact "1"; a null or any other code gives false, so both type checks
        // can be false at once.
        return popupType == POPUP_TYPE_SDK
    }

    /**
     * 是否是跳转商店去评分弹框
     */
    fun isPopupTypeStore(): Boolean {
        // Matches only "2"; an entry with popupType "3" or null is neither SDK nor store.
        return popupType == POPUP_TYPE_STORE
    }
}
