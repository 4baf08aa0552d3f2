/*
 * Drives the floating menu. It reads the cached or stored menu data, opens a tapped item as a web
 * page, clears that item's red point, reports clicks, and asks for float permission through a
 * dialog. Menu data and the float view URL are kept through menuHelper. The view's last position
 * is kept apart, in its own shared preferences store.
 */
package com.lanrato.riversdk.floatmenu

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.globalutils.ResourceAdapters
import com.lanrato.riversdk.callback.ResultCallback2
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.floatview.model.FunctionInfo
import com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil
import com.lanrato.riversdk.style.DefaultStyles
import com.lanrato.riversdk.floatview.FloatViewNetRequestUtils
import com.lanrato.riversdk.floatview.FloatViewPreferences
import com.lanrato.riversdk.global.floatview.view.GlobalApplyPermissionDialog
import com.lanrato.riversdk.presenter.FloatViewPresenter
import com.lanrato.riversdk.SharedPrefsHelper
import com.lanrato.riversdk.web2.WebLauncher
import kotlin.coroutines.suspendCoroutine

class FloatMenuPresenter : FloatViewPresenter {
    private val userCenterType = "user_center"
    /**
     * Internal rather than private so that PermissionCallback can record the never-show choice
     * through it.
     */
    internal val menuHelper = FloatViewPreferences()

    /**
     * The function info argument is ignored, so the result depends only on whether the activity
     * holds the float permission.
     */
    override fun checkApplyPermission(activity: Activity, functionInfo: FunctionInfo?) =
        ResourceAdapters.uiAdapter.hasFloatPermission(activity)

    override fun requestFunctionInfo(
        context: Context?,
        callback: ResultCallback2<FunctionInfo?>
    ) {
    }

    /**
     * The filter keeps only entries whose HAS_RED_POINT is exactly "1". The result is true when at
     * least one such entry exists, and false when the info or its list is null.
     */
    override fun hasRedPoint(functionInfo: FunctionInfo?) = functionInfo?.function_lists?.filterNot {
        "1" != it.HAS_RED_POINT
    }?.isNotEmpty() ?: false

    /**
     * Called only from clearRedPoint, after the item's flag has already been set to "0".
     */
    private fun applyUnreadState(activity: Activity, configId: String?) {
        LogHelper.d("GlobalFloatViewPresenter", "setUnreadState activity=$activity configId=$configId")
        DefaultStyles.clearCache()
        FloatViewNetRequestUtils.setUnreadState(activity, configId)
    }

    /**
     * Saves the whole function info so that the item's changed red point flag is kept when the
     * menu is later read back from storage.
     */
    private fun dispatchFunction(activity: Activity, functionInfo: FunctionInfo?) {
        menuHelper.saveFunctionInfo(activity, functionInfo)
    }

    /**
     * 菜单条目应当有个红点，该红点在用户第一次点击某个功能后自动消除
     */
    override fun openMenuItem(
        activity: Activity,
        functionInfo: FunctionInfo,
        menuFunctionInfo: MenuFunctionInfo
    ): Boolean {
        val itemType: String? = menuFunctionInfo.FUNCTION_TYPE
        val itemOpen = menuFunctionInfo.FUNCTION_OPEN
        val itemName = menuFunctionInfo.FUNCTION_NAME
        val itemLink = menuFunctionInfo.FORWARD_LINK
        // The link goes in under the "url" key, which both launch paths below receive.
        val bundle = Bundle(4)
        bundle.putString("url", itemLink)
        // The red point is cleared and the click is reported before the open mode is checked, so
        // both happen even when neither branch below matches.
        clearRedPoint(activity, functionInfo, menuFunctionInfo)
        // This call resolves to the overriding overload because itemType is nullable.
        reportFunctionClick(activity, "1", itemName, itemType)
        // 用户中心打开埋点
        if (userCenterType == menuFunctionInfo.FUNCTION_TYPE) {
            RiverDataMonitor.getInstance().trackUserCenter("open")
        }

        // Any other open mode opens nothing, yet the method still returns true.
        if (itemOpen == "browser") {
            WebLauncher.openWebViewByType(activity, WebViewUtil.WebType.FLOATVIEW_MENU, bundle)
        } else if (itemOpen == "webview") {
            WebLauncher.openWebPage(activity, WebViewUtil.WebType.FLOATVIEW_MENU, bundle)
        }
        return true
    }

    /**
     * 清除红点
     */
    private fun clearRedPoint(
        activity: Activity,
        functionInfo: FunctionInfo?,
        itemFunction: MenuFunctionInfo
    ) {
        // Only an item still flagged "1" is changed, so repeat taps send no unread state and save
        // nothing again. The flag is changed on the passed object itself.
        if ("1" == itemFunction.HAS_RED_POINT) {
            itemFunction.HAS_RED_POINT = "0"
            applyUnreadState(activity, itemFunction.FUNCTION_CONFIG_ID)
            dispatchFunction(activity, functionInfo)
        }
    }

    fun isFloatEnabled() = ResourceAdapters.uiAdapter.getFloatConfig().isFloatEnabled()

    fun enableFloatView() {
        ResourceAdapters.uiAdapter.getFloatConfig().setFloatEnabled(true)
    }

    /**
     * Reads the key that savePosition writes, and falls back to 0 when nothing is stored.
     */
    fun getLastX(context: Context?) =
        SharedPrefsHelper.getInt(context, "RIVERSDK_FLOATVIEW_SP_STORAGE", "LAST_X_POSITION", 0)

    fun getLastY(context: Context?) =
        SharedPrefsHelper.getInt(context, "RIVERSDK_FLOATVIEW_SP_STORAGE", "LAST_Y_POSITION", 0)

    /**
     * Returns the info cached in DefaultStyles when there is one, otherwise the copy stored
     * through menuHelper.
     */
    fun getFunctionInfo(context: Context?): FunctionInfo? {
        var info: FunctionInfo? = null
        // 优先使用缓存
        if (DefaultStyles.getCachedFunctionInfo() != null) {
            info = DefaultStyles.getCachedFunctionInfo()
        } else {
            info = menuHelper.getFunctionInfo(context)
        }
        return info
    }

    override fun reportFunctionClick(
        activity: Activity?,
        ext: String,
        functionName: String,
        functionType: String?
    ) {
        FloatViewNetRequestUtils.reportClick(activity, ext, functionName, functionType)
    }

    fun reportFunctionClick(
        context: Context?,
        ext: String,
        functionName: String,
        functionType: String
    ) {
        FloatViewNetRequestUtils
            .reportClick(context, ext, functionName, functionType)
    }

    /**
     * 展示弹窗
     * 请求 申请权限
     */
    suspend fun requestApplyPermission(activity: Activity?) = suspendCoroutine<Int> {
        // The coroutine resumes with the code PermissionCallback passes: -1 on cancel, 1 on
        // confirm, 2 on never show.
        GlobalApplyPermissionDialog(
            activity, PermissionCallback(it, this, activity)
        ).show()
    }

    /**
     * 存储接口回来的sdkurl及全部响应数据
     * @param context
     * @param functionInfo 接口回来的全部响应数据
     */
    fun saveFunctionInfo(context: Context?, functionInfo: FunctionInfo?) {
        // A null info is ignored and leaves the stored data as it was. Use clearFunctionInfo to
        // erase it.
        if (functionInfo != null) {
            menuHelper.setFloatViewUrl(
                context, functionInfo.sdk_url
            )
            menuHelper.saveFunctionInfo(context, functionInfo)
        }
    }

    /**
     * 清除接口回来的数据
     */
    fun clearFunctionInfo(context: Context?) {
        // Resets both values that saveFunctionInfo writes.
        menuHelper.saveFunctionInfo(context, null)
        menuHelper.setFloatViewUrl(context, "")
    }

    fun savePosition(context: Context?, lastX: Int, lastY: Int) {
        // Both coordinates are written in one bundle to the store that getLastX and getLastY read
        // from.
        val bundle = Bundle(4)
        bundle.putInt("LAST_X_POSITION", lastX)
        bundle.putInt("LAST_Y_POSITION", lastY)
        SharedPrefsHelper.saveBundle(context, "RIVERSDK_FLOATVIEW_SP_STORAGE", bundle)
    }
}
