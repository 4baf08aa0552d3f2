/*
 * Holds the event that triggers a popup (action id, event name, optional value and config)
 * together with two mutable display settings. Equality and hashing cover only the four constructor
 * values. getWatchDogTimeout derives a watchdog limit from loadingTimeout.
 */
package com.lanrato.riversdk.core.popup

import com.lanrato.riversdk.core.base.BaseEntityInterface

/**
 * 触发弹窗的事件信息。
 */
data class TriggerPopupInfo constructor(val tcaActionId: String, val eventName: String, val eventValue: String?, val config: PopupConfig?) : BaseEntityInterface {
    /**
     * 是否禁止关闭弹窗
     */
    var isNotAllowClose: Boolean = false

    /**
     * 弹窗加载超时时间
     */
    var loadingTimeout: Long = 0

    /**
     * Only the four constructor values are compared, so two infos that differ only in
     * isNotAllowClose or loadingTimeout are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TriggerPopupInfo) return false

        if (eventName != other.eventName) return false
        if (eventValue != other.eventValue) return false
        if (tcaActionId != other.tcaActionId) return false
        if (config != other.config) return false

        return true
    }

    override fun hashCode(): Int {
        // Hashes the same four fields that equals compares, keeping equal objects' hashes equal; a
        // null value or config contributes 0.
        var result = eventName.hashCode()
        result = 31 * result + (eventValue?.hashCode() ?: 0)
        result = 31 * result + tcaActionId.hashCode()
        result = 31 * result + (config?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "TriggerPopupInfo(eventName='$eventName', eventValue='$eventValue', " +
                "tcaActionId='$tcaActionId', loadingTimeout='$loadingTimeout', " +
                "config=$config)"
    }

    /**
     * 看门狗超时时间：未设置加载超时时间时默认30000毫秒，否则为加载超时时间的1.5倍
     */
    fun getWatchDogTimeout(): Long {
        // For example, a loadingTimeout of 10000 gives 15000 and 0 gives 30000. The product is a
        // Float before toLong, so very large timeouts lose precision.
        return if (loadingTimeout == 0L) {
            30 * 1000L
        } else {
            (loadingTimeout * 1.5f).toLong()
        }
    }
}
