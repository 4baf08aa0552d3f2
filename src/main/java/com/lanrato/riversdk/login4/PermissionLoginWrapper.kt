/*
 * Wraps another login manager's anonymous login. When Play Games login is available, the request
 * goes to PgsLoginHandler and the wrapped manager is skipped. Otherwise, if phone login is among
 * the third-party types, a phone-login feature check runs first and the wrapped manager is called
 * from its callback. In all other cases the wrapped manager is called directly.
 */
package com.lanrato.riversdk.login4

import android.app.Activity
import com.lanrato.riversdk.bind.LoginFeatureConfig
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.callback.ResultCallback2
import com.lanrato.riversdk.login2.BaseLoginManager
import com.lanrato.riversdk.logintype.LoginTypeChecker
import com.lanrato.riversdk.domain.DomainUrls

/**
 * 包装登录实现：PGS可用时使用PGS登录，支持手机号登录时先经过检查再调用原登录实现
 */
class PermissionLoginWrapper(private val baseLogin: BaseLoginManager) : BaseLoginManager() {

    override fun onAnonymousLoginHook(activity: Activity, callback: ResultCallback2<Map<String, String>>) {
        if (PgsLoginManager.isPgsLoginAvailable()) {
            PgsLoginHandler.loginByPgs(activity, callback)
            return
        }
        val loginThirdTypeList = LoginTypeChecker.getThirdLoginTypeArray(activity)

        // A null type list, or one without the phone type, falls through to the direct call at the
        // end.
        if (null != loginThirdTypeList) {
            if (loginThirdTypeList.contains(UserType.PHONE_TYPE.name)) {
                LoginFeatureConfig.check(activity, DomainUrls.phoneLoginCheckUrl, object : LoginFeatureConfig.FeatureConfigCallback {
                    override fun onResult(isAllow: Boolean) {
                        baseLogin.onAnonymousLoginHook(activity, callback)
                    }
                })
                // Returning here means the wrapped login runs once, from the check callback, and
                // not a second time below.
                return
            }
        }
        baseLogin.onAnonymousLoginHook(activity, callback)
    }
}
