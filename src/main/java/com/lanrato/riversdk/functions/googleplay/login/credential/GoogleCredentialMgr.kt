/*
 * Signs a user in with Google and clears stored credential state through the androidx
 * CredentialManager, reporting results to a ResultCallback. auth checks its inputs, then asks for
 * a Google ID token restricted to already authorized accounts. getCredentialAsync runs the request
 * on TaskExecutor's thread pool and moves the outcome to the main thread for handleSignIn or
 * handleException. handleException may retry once with the sign-in-with-Google option. The
 * authMode field records which request is in flight so that retry happens at most once, and
 * delAuth resets it. The CredentialManager is created lazily on first use and reused by every
 * later call.
 */
package com.lanrato.riversdk.functions.googleplay.login.credential

import android.app.Activity
import android.content.Context
import android.os.CancellationSignal
import android.os.TransactionTooLargeException
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CredentialManager
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.CreateCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import com.lanrato.riversdk.callback.ResultCallback
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.model.GoogleUser
import com.lanrato.riversdk.TaskExecutor
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import java.security.MessageDigest
import java.util.UUID

class GoogleCredentialMgr {
    private val logTag = "GoogleCredentialMgr"

    /**
     * Null until the first getCredentialManager call; after that, every request on this instance
     * goes through the same manager.
     */
    private var credentialManager: CredentialManager? = null

    /**
     * 0 means no sign-in in progress (also set by delAuth), signInOptionMode marks the fallback
     * request, and googleIdOptionMode marks the first attempt.
     */
    private var authMode = 0
    private val signInOptionMode = 1
    private val googleIdOptionMode = 2

    /**
     * Retrieves an instance of the GoogleIdTokenCredential class for using the One Tap sign-in flow.
     *
     * @param activity The activity that hosts the sign-in UI.
     * @param clientId The client ID used for authentication.
     * @param authCallback The callback object to be notified when the sign-in process is complete.
     *
     */
    private fun authByGoogleIdOption(
        activity: Activity, clientId: String, authCallback: ResultCallback<GoogleUser>?
    ) {
        LogHelper.d(
            logTag,
            "authByGetGoogleIdOption activity=$activity clientId=$clientId authCallback=$authCallback"
        )
        // Set before the request starts, because handleException runs later and reads this value
        // to decide whether a fallback is still allowed.
        authMode = googleIdOptionMode
        var nonce = ""
        // If hashing throws, nonce stays empty and the option is built without setNonce below.
        try {
            nonce = genNonce()
        } catch (e: Exception) {
            // do nothing
        }

        // 调用GetGoogleIdOption实例创建GetCredentialRequest。
        val getGoogleIdOptionBuilder =
            GetGoogleIdOption.Builder().setFilterByAuthorizedAccounts(true).setAutoSelectEnabled(true)
                .setServerClientId(clientId)
        // With setFilterByAuthorizedAccounts(true), only accounts that already authorized this
        // client are offered, so a first-time user usually gets NoCredentialException, which leads
        // to the fallback in handleException.
        val googleIdOption =
            if (nonce.isNotEmpty()) getGoogleIdOptionBuilder.setNonce(nonce).build()
            else getGoogleIdOptionBuilder.build()
        val getCredentialRequest =
            GetCredentialRequest.Builder().addCredentialOption(googleIdOption).build()
        getCredentialAsync(activity, clientId, getCredentialRequest, authCallback)
    }

    /**
     * Retrieves an instance of the GoogleIdTokenCredential class for using the Sign in With Google button flow.
     *
     * @param activity The activity that hosts the sign-in UI.
     * @param clientId The client ID used for authentication.
     * @param authCallback The callback object to be notified when the sign-in process is complete.
     *
     */
    private fun authBySignInOption(
        activity: Activity, clientId: String, authCallback: ResultCallback<GoogleUser>?
    ) {
        LogHelper.d(
            logTag,
            "authBySignInOption activity=$activity clientId=$clientId authCallback=$authCallback"
        )
        // The fallback request marks itself, so handleException treats its errors as final.
        authMode = signInOptionMode
        // 通过 GetSignInWithGoogleOption.Builder 对象中的 setNonce 函数传递 nonce，nonce 为 SHA-256 哈希
        var nonce = ""
        try {
            nonce = genNonce()
        } catch (e: Exception) {
            // do nothing
        }

        // The builder receives clientId as the server client ID; unlike the first attempt, this
        // option does not filter by previously authorized accounts.
        val getSignInWithGoogleOptionBuilder = GetSignInWithGoogleOption
            .Builder(clientId)
        val signInWithGoogleOption =
            if (nonce.isNotEmpty()) getSignInWithGoogleOptionBuilder.setNonce(nonce).build()
            else getSignInWithGoogleOptionBuilder.build()
        val getCredentialRequest =
            GetCredentialRequest.Builder().addCredentialOption(signInWithGoogleOption).build()

        getCredentialAsync(activity, clientId, getCredentialRequest, authCallback)
    }

    /**
     * The context is used only on the first call; later calls return the cached manager whatever
     * context they pass, and the !! relies on the field being set just above or earlier.
     */
    fun getCredentialManager(context: Context): CredentialManager {
        LogHelper.d(logTag, "getCredentialManager context=$context")
        if (credentialManager == null) {
            credentialManager = CredentialManager.create(context)
        }
        return credentialManager!!
    }

    /**
     * 利用 GetCredentialRequest 获取 Google ID Token
     * 1. 调用 Credential Manager 的getCredential函数。
     * 2. 检查返回的凭据类型，以创建 Google ID 令牌凭据。
     * 3. 登录成功后，将用户信息和 Google ID 令牌回调给调用方。
     * 如果不成功，将异常传递至 handleException 函数，必要时切换到 GetSignInWithGoogleOption 登录流程。
     */
    fun auth(activity: Activity?, clientId: String?, authCallback: ResultCallback<GoogleUser>?) {
        LogHelper.d(logTag, "auth activity=$activity clientId=$clientId authCallback=$authCallback")
        if (authCallback == null) {
            LogHelper.e(logTag, "authCallback is null!")
            return
        }
        if (activity == null) {
            LogHelper.e(logTag, "activity is null!")
            authCallback.onFailed(
                81002, "Unknown internal error."
            )
            return
        }

        if (clientId.isNullOrEmpty()) {
            LogHelper.e(logTag, "clientId is null or empty!")
            authCallback.onFailed(
                81003, "Unknown internal error."
            )
            return
        }

        authByGoogleIdOption(activity, clientId, authCallback)
    }

    private fun getCredentialAsync(
        activity: Activity,
        clientId: String,
        request: GetCredentialRequest,
        authCallback: ResultCallback<GoogleUser>?
    ) {
        LogHelper.d(
            logTag,
            "getCredentialAsync activity=$activity clientId=$clientId request=$request authCallback=$authCallback"
        )
        // The cached manager is built from the application context rather than the activity, so
        // the field does not keep the activity alive.
        val credentialManager = getCredentialManager(activity.applicationContext)
        // The listener runs only if cancel() is called on this signal, which is handed to
        // getCredentialAsync together with the request.
        val cancellationSignal = CancellationSignal().apply {
            setOnCancelListener {
                LogHelper.i(logTag, "getCredentialAsync onCancel")
                authCallback?.onCancel("activity is cancelled by the user.")
            }
        }
        // The activity hosts the account picker UI, and the callback runs on the pool executor.
        // Both branches post to the main thread, so ResultCallback methods and any fallback
        // request start from the main thread.
        credentialManager.getCredentialAsync(
            activity,
            request,
            cancellationSignal,
            TaskExecutor.getInstance().threadPoolExecutor,
            object : CredentialManagerCallback<GetCredentialResponse, GetCredentialException> {
                override fun onError(e: GetCredentialException) {
                    e.printStackTrace()
                    TaskExecutor.getInstance().runOnMainThread {
                        // clientId is passed along so switchSignInOption can build the fallback
                        // request with the same server client ID.
                        handleException(activity, clientId, e, authCallback)
                    }
                }

                override fun onResult(result: GetCredentialResponse) {
                    TaskExecutor.getInstance().runOnMainThread {
                        handleSignIn(result, authCallback)
                    }
                }
            },
        )
    }

    /**
     * 解析返回的凭据，成功时回调 Google 用户信息
     */
    fun handleSignIn(result: GetCredentialResponse, authCallback: ResultCallback<GoogleUser>?) {
        LogHelper.d(logTag, "handleSignIn result=$result authCallback=$authCallback")
        val credential = result.credential
        if (credential is CustomCredential) {
            if (credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL) {
                try {
                    val googleIdTokenCredential =
                        GoogleIdTokenCredential.createFrom(credential.data)
                    val user = GoogleUser(
                        googleIdTokenCredential.displayName,
                        googleIdTokenCredential.profilePictureUri?.toString() ?: "",
                        googleIdTokenCredential.id,
                        googleIdTokenCredential.idToken
                    )
                    if (user.isValid()) {
                        authCallback?.onSuccess(user)
                    } else {
                        authCallback?.onFailed(
                            81004, "Unknown internal error."
                        )
                    }
                } catch (e: com.google.android.libraries.identity.googleid.GoogleIdTokenParsingException) {
                    LogHelper.e(logTag, "Received an invalid google id token response", e)
                    authCallback?.onFailed(
                        81005, e.message
                            ?: e.toString()
                    )
                }
            } else {
                // Catch any unrecognized credential type here.
                LogHelper.e(logTag, "Unexpected type of credential1")
                authCallback?.onFailed(
                    81006, "Unexpected type of credential."
                )
            }
        } else {
            LogHelper.e(logTag, "Unexpected type of credential2")
            authCallback?.onFailed(
                81006, "Unexpected type of credential."
            )
        }
    }

    /**
     * authMode is reset before the activity check, so even a call rejected with 81002 clears the
     * sign-in mode.
     */
    fun delAuth(activity: Activity?, delAuthCallback: ResultCallback<Int>?) {
        LogHelper.d(logTag, "delAuth activity=$activity delAuthCallback=$delAuthCallback")
        authMode = 0
        if (activity == null) {
            LogHelper.e(logTag, "activity is null!")
            delAuthCallback?.onFailed(
                81002, "Unknown internal error."
            )
            return
        }

        val cancellationSignal = CancellationSignal().apply {
            setOnCancelListener {
                LogHelper.i(logTag, "clearCredentialStateAsync onCancel")
                delAuthCallback?.onCancel("activity is cancelled by the user.")
            }
        }
        val credentialManager = getCredentialManager(activity.applicationContext)
        // An empty ClearCredentialStateRequest asks credential providers to clear whatever sign-in
        // state they hold for this app; success is reported as 1 and any error as 81100, both on
        // the main thread.
        val request = ClearCredentialStateRequest()
        credentialManager.clearCredentialStateAsync(
            request,
            cancellationSignal,
            TaskExecutor.getInstance().threadPoolExecutor,
            object : CredentialManagerCallback<Void?, ClearCredentialException> {
                override fun onResult(result: Void?) {
                    TaskExecutor.getInstance().runOnMainThread {
                        delAuthCallback?.onSuccess(1)
                    }
                }

                override fun onError(e: ClearCredentialException) {
                    e.printStackTrace()
                    TaskExecutor.getInstance().runOnMainThread {
                        delAuthCallback?.onFailed(
                            81100, e.errorMessage?.toString()
                                ?: e.toString()
                        )
                    }
                }
            },
        )
    }

    /**
     * 生成随机 nonce 的 SHA-256 十六进制字符串
     */
    private fun genNonce(): String {
        LogHelper.d(logTag, "genNonce")
        val rawNonce = UUID.randomUUID().toString() // 生成随机 nonce
        val bytes = rawNonce.toByteArray()
        val md = MessageDigest.getInstance("SHA-256")
        val digest = md.digest(bytes)
        return digest.fold("") { str, it -> str + "%02x".format(it) }
    }

    /**
     * 处理来自凭据管理器的错误。
     * 使用 GetGoogleIdOption 时遇到 NoCredentialException 或 TransactionTooLargeException，
     * 切换到 switchSignInOption 使用 GetSignInWithGoogleOption 登录。
     *
     * @param activity 当前的Activity
     * @param clientId 用于身份验证的客户端 ID。
     * @param e        从 CredentialManager.getCredential 调用返回的异常。
     * @param authCallback 登录结果回调
     */
    private fun handleException(
        activity: Activity?, clientId: String?, e: Exception, authCallback: ResultCallback<GoogleUser>?
    ) {
        LogHelper.d(logTag, "handleException activity=$activity clientId=$clientId e=$e authCallback=$authCallback")
        // NoCredentialException and TransactionTooLargeException switch to the sign-in-with-Google
        // flow only while authMode is googleIdOptionMode. authBySignInOption sets
        // signInOptionMode, so the fallback happens at most once per auth call; no credential in
        // the fallback too answers 81001.
        when (e) {
            is NoCredentialException -> {
                if (authMode == googleIdOptionMode) switchSignInOption(
                    activity, clientId, authCallback, e
                ) else authCallback?.onFailed(81001, e.errorMessage?.toString() ?: e.toString())
            }

            is TransactionTooLargeException -> {
                if (authMode == googleIdOptionMode) switchSignInOption(
                    activity, clientId, authCallback, e
                )
            }

            // 用户取消登录
            is CreateCredentialCancellationException, is GetCredentialCancellationException -> {
                authCallback?.onCancel((e as? GetCredentialException)?.errorMessage?.toString() ?: e.toString())
            }

            else -> {
                // Errors without a dedicated type are sorted by message text. A message containing
                // the passkey cancellation sentence is treated as a user cancel, one containing
                // the provider-dependency hint fails with 81007, and everything else fails with
                // 81000.
                if (e.message != null && e.message?.contains("Passkey registration or retrieval was canceled by the user.") == true) {
                    authCallback?.onCancel(e.message ?: e.toString())
                } else if (e.message != null && e.message?.contains("please ensure the desired provider dependencies are added") == true) {
                    authCallback?.onFailed(
                        81007,
                        (e as? GetCredentialException)?.errorMessage?.toString() ?: e.toString()
                    )
                } else {
                    authCallback?.onFailed(
                        81000,
                        (e as? GetCredentialException)?.errorMessage?.toString() ?: e.toString()
                    )
                }
            }
        }
    }

    /**
     * handleException passes nullable values through, so they are checked again here. If either is
     * missing, the failure reports 81000 with the original exception's message. Otherwise the
     * sign-in-with-Google request goes back through getCredentialAsync, and its errors return to
     * handleException with authMode set to signInOptionMode.
     */
    private fun switchSignInOption(
        activity: Activity?,
        clientId: String?,
        authCallback: ResultCallback<GoogleUser>?,
        originalException: Exception
    ) {
        LogHelper.d(
            logTag,
            "switchSignInOption activity=$activity clientId=$clientId authCallback=$authCallback originalException=$originalException"
        )
        LogHelper.i(logTag, "switchSignInOption")
        if (activity == null || clientId.isNullOrEmpty()) {
            LogHelper.e(logTag, "activity is null or clientId is null or empty!")
            authCallback?.onFailed(
                81000,
                (originalException as? GetCredentialException)?.errorMessage?.toString() ?: originalException.toString()
            )
        } else {
            authBySignInOption(activity, clientId, authCallback)
        }
    }
}
