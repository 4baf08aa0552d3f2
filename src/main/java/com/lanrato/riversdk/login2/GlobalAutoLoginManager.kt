/*
 * Picks the auto-login route from the stored user type and handles auto-login failures by showing
 * an error dialog. onAnonymousLoginHook sends an empty type, the NULL_TYPE name or a migrate code
 * to guest login. For other types it loads from cache only when two flags allow it, and otherwise
 * runs the normal login for that type. onLoginError sends the original error code back through the
 * registered LOGIN callback, or through the given one when none is registered.
 */
package com.lanrato.riversdk.login2

import android.app.Activity
import com.lanrato.riversdk.bind.AccountManager
import com.lanrato.riversdk.callback.ResultCallback2
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.callback.SDKCallbackInstance
import com.lanrato.riversdk.core.callback.SDKCallbackInstance.SDKCallbackType
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.globallogin.GlobalLoginDao
import com.lanrato.riversdk.StringUtils
import java.util.HashMap

/**
 * @Description: Global 登陆管理类, 负责自动登陆入口 和 自动登陆失败的处理
 *
 */
open class GlobalAutoLoginManager : BaseLoginManager() {
    override fun onLoginError(
        activity: Activity,
        errorCode: Int,
        errorMsg: String,
        callback: SDKCallback
    ) {
        LogHelper.w(
            "GlobalBaseLoginManager",
            "handleAutoLoginFailed errorCode = $errorCode errorMsg=$errorMsg"
        )
        // 优先使用已注册的登录回调
        val tempCallback =
            SDKCallbackInstance.getInstance().getCallback(SDKCallbackType.LOGIN) ?: callback
        // The two dialog handlers build the same result, the original errorCode plus the message
        // under key "msg", so the caller gets the failure whichever handler fires.
        AccountManager.showErrorDialog(activity, errorMsg, { msg ->
            val resultMap = HashMap<String, String>(4)
            resultMap["msg"] = msg
            tempCallback.onResult(errorCode, resultMap)
        }, { msg ->
            val resultMap = HashMap<String, String>(4)
            resultMap["msg"] = msg
            tempCallback.onResult(errorCode, resultMap)
        })

    }

    /**
     * 根据缓存的登陆类型自动登陆, migrate_code 转为游客登陆
     */
    override fun onAnonymousLoginHook(
        activity: Activity,
        callback: ResultCallback2<Map<String, String>>
    ) {
        val bindStr: String = GlobalLoginDao.getUserType(activity)
        val bindType = UserType.toUserType(bindStr)
        // The raw string is checked, not bindType, so both an empty string and the literal name of
        // NULL_TYPE count as having no bound account.
        if ((StringUtils.isEmpty(bindStr) || UserType.NULL_TYPE.toString() == bindStr)) {
            // 不是有效的绑定账号，走游客登录
            doLoginAction(activity, UserType.ANYNOMOUS_TYPE, null, callback)
        } else if (bindType == UserType.MIGRATE_CODE) {
            // 将登录类型切换为游客
            GlobalLoginDao.setLoginType(activity, UserType.ANYNOMOUS_TYPE)
            doLoginAction(activity, UserType.ANYNOMOUS_TYPE, null, callback)
        } else {
            // 是有效的绑定账号
            if (SDKInformation.getInstance().dataBundle.getBoolData(
                    "RiverSDK.OpenServerCache", true
                ) && GlobalLoginDao.isAutoLoginV2(activity)
            ) {
                // Cache login needs both flags: "RiverSDK.OpenServerCache", which is true when the
                // key is absent, and isAutoLoginV2; if either is false, the normal login runs.
                loginFromCache(activity, bindType, callback)
            } else {
                // 服务端关闭缓存登录, 走正常登录流程
                doLoginAction(activity, bindType, null, callback)
            }

        }

    }


}
