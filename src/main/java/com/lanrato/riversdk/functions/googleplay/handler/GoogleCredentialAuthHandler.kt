/*
 * Adapts GoogleCredentialMgr to the SDK's AuthHandler contract so callers can sign in to and sign
 * out of Google through the credential manager. initAuth creates the shared CredentialManager and
 * reports 1. auth forwards to authWithExtra with an empty Bundle, and authWithExtra picks login,
 * logout or an 80002 failure from authType. LoginCallback and LogoutCallback turn the manager's
 * GoogleUser or Int results into Bundles for the AuthListener, filling empty failure messages from
 * string resources. Results arrive through these callbacks, so init, release and onActivityResult
 * have no work to do.
 */
package com.lanrato.riversdk.functions.googleplay.handler

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.lanrato.riversdk.callback.ResultCallback
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.component.core.model.PlatformInfo
import com.lanrato.riversdk.core.auth.AuthHandler
import com.lanrato.riversdk.functions.googleplay.login.credential.GoogleCredentialMgr
import com.lanrato.riversdk.auth.AuthListener
import com.lanrato.riversdk.model.GoogleUser

class GoogleCredentialAuthHandler : AuthHandler() {

    /**
     * Single manager per handler; it caches the CredentialManager and the current sign-in mode, so
     * login and logout calls on this handler share that state.
     */
    private val credentialMgr = GoogleCredentialMgr()

    override fun init(context: Context) {

    }

    override fun initAuth(context: Context, pc: PlatformInfo.PlatformConfig, authListener: AuthListener<Int>?) {
        // Called only to create and cache the CredentialManager early; the returned instance is
        // discarded and the listener gets 1 without any further check.
        credentialMgr.getCredentialManager(context)
        authListener?.onSuccess(1)
    }

    override fun release(context: Context) {

    }

    override fun auth(
        activity: Activity,
        pc: PlatformInfo.PlatformConfig,
        authType: Int,
        authListener: AuthListener<Bundle>?
    ) {
        // authWithExtra never reads authParams, so an empty Bundle is enough here.
        authWithExtra(activity, pc, authType, Bundle.EMPTY, authListener)
    }

    override fun authWithExtra(
        activity: Activity,
        pc: PlatformInfo.PlatformConfig,
        authType: Int,
        authParams: Bundle,
        authListener: AuthListener<Bundle>?
    ) {
        // 0 signs in, 1 signs out, 2 fails with 80002; any other authType returns without calling
        // the listener.
        when (authType) {
            0 -> login(activity, pc, authListener)
            1 -> logout(activity, pc, authListener)
            2 -> {
                authListener?.onFailure(
                    80002,
                    "GOOGLEPLAY NOT SUPPORT GET_PROFILE!!"
                )
            }

            else -> {
            }
        }
    }

    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent) {

    }

    private fun login(activity: Activity, pc: PlatformInfo.PlatformConfig, authListener: AuthListener<Bundle>?) {
        // The platform appId is used as the Google server client ID; a null appId becomes an empty
        // string, which GoogleCredentialMgr.auth answers with 81003 through
        // LoginCallback.onFailed.
        credentialMgr.auth(activity, pc.appId ?: "", LoginCallback(authListener, activity))
    }

    private fun logout(
        activity: Activity,
        pc: PlatformInfo.PlatformConfig,
        authListener: AuthListener<Bundle>?
    ) {
        credentialMgr.delAuth(activity, LogoutCallback(authListener, activity))
    }

    class LoginCallback(
        private val authListener: AuthListener<Bundle>?,
        private val activity: Activity
    ) : ResultCallback<GoogleUser> {
        override fun onSuccess(data: GoogleUser) {
            val result = Bundle(2)
            result.putString("authCode", "")
            result.putString("userId", data.id)
            result.putString("idToken", data.idToken)
            result.putString(
                "msg",
                ResourceUtils.getString(activity, "r1_gp_login_success")
            )
            authListener?.onSuccess(result)
        }

        /**
         * ifEmpty swaps in the localized text only when the manager sends an empty message; a
         * non-empty message passes through unchanged.
         */
        override fun onFailed(code: Int, msg: String) {
            authListener?.onFailure(
                code,
                msg.ifEmpty { ResourceUtils.getString(activity, "r1_gp_login_fail") }
            )
        }

        /**
         * The cancel message from the manager is dropped, because AuthListener.onCancel takes no
         * arguments.
         */
        override fun onCancel(msg: String) {
            authListener?.onCancel()
        }
    }

    class LogoutCallback(
        private val authListener: AuthListener<Bundle>?,
        private val activity: Activity
    ) : ResultCallback<Int> {
        /**
         * The Int from delAuth is ignored; callers always get code "1" and "success".
         */
        override fun onSuccess(data: Int) {
            val result = Bundle(2)
            result.putString("code", "1")
            result.putString("msg", "success")
            authListener?.onSuccess(result)
        }

        override fun onFailed(code: Int, msg: String) {
            authListener?.onFailure(
                code,
                msg.ifEmpty { ResourceUtils.getString(activity, "r1_gp_logout_fail") }
            )
        }

        override fun onCancel(msg: String) {
            authListener?.onCancel()
        }
    }

    override fun getName(): String {
        return "GoogleCredentialAuth"
    }

}
