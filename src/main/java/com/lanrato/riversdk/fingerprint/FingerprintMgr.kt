/*
 * Obtains a device fingerprint from the PenInk SDK, exchanges it with a server for a server token,
 * and sends a separate signed environment report. requestFingerprint chains three steps:
 * fetchFpIfNeeded gets or reuses the client fingerprint, reportFpWithUrl posts device parameters
 * and stores the returned token, and reportDmaStatus then launches the extended report. The client
 * fingerprint, server token, PenInk version and generation time are held in lazily loaded fields
 * that are mirrored to FingerprintStore. needsNewFingerprint reads these fields together with the
 * report mode to decide whether each step can reuse cached values. Outgoing maps get a sign field,
 * computed last over all other entries with the configured secret key.
 */
package com.lanrato.riversdk.fingerprint

import android.content.Context
import com.lanrato.peninksdk.FingerprintSdk
import com.lanrato.peninksdk.signal_providers.StabilityLevel
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.DeviceInfo
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.firebase.FirebaseIdFetcher
import com.lanrato.riversdk.firebase.FirebaseIdListener
import com.lanrato.riversdk.integrity.IntegrityTokenFetcher
import com.lanrato.riversdk.callback.ResponseCallback
import com.lanrato.riversdk.request.NetRequestManager
import com.lanrato.riversdk.request.NetRequestMessage
import com.lanrato.riversdk.fingerprint2.FingerprintStore
import com.lanrato.riversdk.AppsInfo
import com.lanrato.riversdk.NetCallback
import com.lanrato.riversdk.Base64Encoder
import com.lanrato.riversdk.sign.SignUtils
import com.lanrato.riversdk.SignUtils2
import com.lanrato.riversdk.StringUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import org.json.JSONObject

object FingerprintMgr {
    /**
     * These are the report modes passed as reportMode. Any day count in REGEN_INTERVAL_DAYS is
     * also accepted, and any other value leads needsNewFingerprint to return false once the
     * version check passes.
     */
    const val MODE_NONE = 0
    const val MODE_ONCE = 1
    const val MODE_ALWAYS = 2

    /**
     * A successful fingerprint response whose data.code has this value makes handleFpResponse wipe
     * all stored fingerprint data instead of saving a token.
     */
    private const val RESET_CODE = 200

    private const val TAG = "SDKFingerprintMgr"


    /**
     * Holds the Base64 form of the MD5 of the channel id; computeEncodedUserIdHash fills it once
     * and it is then reused as the integrity nonce.
     */
    private var encodedUserIdHash: String = ""
    /**
     * These fields are in-memory copies of stored values. An empty string means not yet loaded, so
     * the matching getter re-reads FingerprintStore whenever the value is empty.
     */
    private var clientFp: String = ""
    private var serverToken: String = ""
    private var fpByPenInkVersion: String = ""
    /**
     * The value -1 marks the timestamp as not loaded. clearAllFingerprintData writes 0 instead, so
     * after a clear the getter returns 0 without re-reading the store.
     */
    private var fpGeneratedTimestamp: Long = -1

    // 定时生成FP的天数列表
    private val REGEN_INTERVAL_DAYS = intArrayOf(3, 5, 7, 15, 30)

    /**
     * Loads the native PenInkSDK library when the object is first accessed. A failure is caught
     * and logged, so initializing the object itself does not throw.
     */
    init {
        try {
            System.loadLibrary("PenInkSDK")
            LogHelper.d(TAG, "PenInkSDK load success!")
        } catch (e: Throwable) {
            LogHelper.e(TAG, "PenInkSDK load error: $e")
        }
    }

    /**
     * Each save helper updates the in-memory field and FingerprintStore together, so the lazy
     * getters and the stored copy agree.
     */
    private fun saveFpByPenInkVersion(value: String) {
        fpByPenInkVersion = value
        val context = RiverSDKApplicationProxy.getContext()
        FingerprintStore.setVersionFingerprint(context, value)
    }

    private fun saveServerToken(value: String) {
        serverToken = value
        val context = RiverSDKApplicationProxy.getContext()
        FingerprintStore.setServerFingerprint(context, value)
    }

    /**
     * Computes the hash once per process: the MD5 of the resolved channel id, then Base64 of that
     * MD5 string's bytes. While the cached result is non-empty it is returned unchanged.
     */
    private fun computeEncodedUserIdHash(): String {
        if (StringUtils.isEmpty(encodedUserIdHash)) {
            val hashedValue = SignUtils2.md5(
                SDKInformation.getInstance().resolveChannelId()
            )
            encodedUserIdHash =
                Base64Encoder.encode(hashedValue.toByteArray())
        }
        return encodedUserIdHash
    }

    private fun saveClientFp(value: String) {
        clientFp = value
        val context = RiverSDKApplicationProxy.getContext()
        FingerprintStore.setClientFingerprint(context, value)
    }

    private fun saveFpTimestamp(value: Long) {
        fpGeneratedTimestamp = value
        val context = RiverSDKApplicationProxy.getContext()
        FingerprintStore.setServerFingerprintTimestamp(context, value)
    }

    /**
     * Resets all four stored values. The empty version makes needsNewFingerprint return true on
     * its next call, so both the client fingerprint and the server token are regenerated.
     */
    private fun clearAllFingerprintData() {
        saveFpByPenInkVersion("")
        saveServerToken("")
        saveClientFp("")
        saveFpTimestamp(0)
    }

    /**
     * Returns the cached token and reads FingerprintStore only while the field is empty. The other
     * three getters follow the same lazy pattern.
     */
    fun getServerToken(): String {
        if (serverToken == "") {
            val context = RiverSDKApplicationProxy.getContext()
            serverToken = FingerprintStore.getServerFingerprint(context)
        }
        return serverToken
    }

    fun getClientFp(): String {
        if (clientFp == "") {
            val context = RiverSDKApplicationProxy.getContext()
            clientFp = FingerprintStore.getClientFingerprint(context)
        }
        return clientFp
    }

    private fun getFpByPenInkVersion(): String {
        if (fpByPenInkVersion == "") {
            val context = RiverSDKApplicationProxy.getContext()
            fpByPenInkVersion = FingerprintStore.getVersionFingerprint(context)
        }
        return fpByPenInkVersion
    }

    private fun getFpGeneratedTimestamp(): Long {
        if (fpGeneratedTimestamp == -1.toLong()) {
            val context = RiverSDKApplicationProxy.getContext()
            fpGeneratedTimestamp = FingerprintStore.getServerFingerprintTimestamp(context)
        }
        return fpGeneratedTimestamp
    }

    /**
     * Adds the game ids, the PenInk version, the token and the client fingerprint to the map in
     * place, then signs it. The sign entry is set after mixing, so it is not part of its own
     * input, and any key added after this call is not covered by it.
     */
    private fun addAppParams(reportParams: MutableMap<String, String>): MutableMap<String, String> {
        // 补充请求参数
        reportParams["gameId"] = SDKInformation.getInstance().configDataMap.getStringData("PRODUCTID")
        reportParams["gameCode"] = SDKInformation.getInstance().configDataMap.getStringData("GAMECODE")

        reportParams["peninkSdkVersion"] = FingerprintSdk.getSdkVersion()
        reportParams["serverToken"] = getServerToken()
        reportParams["clientFp"] = getClientFp()
        // 签名验签
        val mixedReportParams = SignUtils.mixParams(
            reportParams,
            SDKInformation.getInstance().configDataMap.getStringData("SECRETKEY")
        )
        reportParams["sign"] = SignUtils2.md5(mixedReportParams)
        return reportParams
    }

    /**
     * This is the public entry point, and its three steps run strictly in sequence through
     * callbacks. The report step starts only after the client fingerprint step calls back, and the
     * DMA report starts only after a server token is delivered.
     */
    fun requestFingerprint(
        context: Context, fpUrl: String, envRiskUrl: String, reportMode: Int,
        succeedCallback: (String) -> Unit
    ) {
        // The lambda's clientFp argument is not read. addDeviceParams gets the value through
        // getClientFp, which saveClientFp has already updated whenever a new fingerprint was
        // generated.
        fetchFpIfNeeded(context, reportMode) { clientFp ->
            reportFpWithUrl(context, reportMode, fpUrl) { serverToken ->
                succeedCallback(serverToken)
                //  上报环境异常信息
                reportDmaStatus(context, envRiskUrl)
            }
        }
    }

    /**
     * Reuses the stored client fingerprint when needsNewFingerprint allows it; otherwise it asks
     * the PenInk SDK for a STABLE-level fingerprint. On failure the callback still fires with an
     * empty string, so requestFingerprint continues to the report step.
     */
    private fun fetchFpIfNeeded(
        context: Context, reportMode: Int,
        succeedCallback: (String) -> Unit
    ) {
        if (!needsNewFingerprint(getClientFp(), reportMode)) {
            succeedCallback(getClientFp())
            return
        }
        FingerprintSdk.fingerprint(context, stabilityLevel = StabilityLevel.STABLE, callback = object :
            NetCallback<String> {
            override fun onFailure(msg: String) {
                LogHelper.w(TAG, "getCFP fail msg = $msg")
                succeedCallback("")
            }

            override fun onSuccess(clientFp: String) {
                saveClientFp(clientFp)
                succeedCallback(clientFp)
            }
        })
    }

    private fun reportFpWithUrl(
        context: Context, reportMode: Int, fpUrl: String?,
        succeedCallback: (String) -> Unit
    ) {
        // The server token goes through the same check as the client fingerprint. A token that is
        // still valid is handed straight to the caller, with no network request.
        if (!needsNewFingerprint(getServerToken(), reportMode)) {
            succeedCallback(getServerToken())
            return
        }
        FingerprintSdk.fingerprintReport(context, callback = object :
            NetCallback<Map<String, String>> {
            override fun onFailure(msg: String) {
                // Clearing everything forces both steps to regenerate on the next
                // requestFingerprint call.
                clearAllFingerprintData()
                LogHelper.w(TAG, "getFPRI fail msg = $msg")
            }

            // PenInk's report parameters are extended with device and app fields and signed before
            // they are posted.
            override fun onSuccess(reportParams: Map<String, String>) {
                val mixedRiParams = addDeviceParams(reportParams.toMutableMap())
                // POST参数
                postParamsWithCallback(context, fpUrl, mixedRiParams, succeedCallback)
            }
        })
    }

    /**
     * Posts the extended report with a maximum retry count of 3. The outcome is only logged and
     * nothing is passed back to the caller.
     */
    private fun postParamsFireAndForget(
        context: Context?,
        reportUrl: String?, reportParams: MutableMap<String, String>?
    ) {
        val requestManager = NetRequestManager.getInstance()
        val requestObject = NetRequestMessage.obtain<JSONObject?>()
        requestObject.setContext(context)
        requestObject.setMaxRetryTimes(3)
        requestObject.setUrl(reportUrl)
        requestObject.setRequestParams(reportParams)
        requestObject.setRequestMethod(NetRequestMessage.RequestMethod.POST)
        requestObject.callback = object : ResponseCallback<JSONObject?> {
            override fun callbackError(msg: String) {
                LogHelper.w(TAG, "rer net error msg = $msg")
            }

            override fun callbackSuccess(responseJSON: JSONObject?) {
                // Success needs a non-null body whose result field is 1. optInt yields 0 for a
                // missing field, so a body without result counts as a failure.
                val isRerSuccess =
                    (responseJSON != null) && (responseJSON.optInt("result") == 1)
                if (isRerSuccess) {
                    LogHelper.i(TAG, "rer report success!")
                } else {
                    LogHelper.w(
                        TAG,
                        "rer report fail msg = " + responseJSON?.optString("msg")
                    )
                }
            }
        }
        requestManager.enqueue(requestObject)
    }

    private fun postParamsWithCallback(
        context: Context?, reportUrl: String?, reportParams: MutableMap<String, String>,
        succeedCallback: (String) -> Unit
    ) {
        val requestManager = NetRequestManager.getInstance()

        val requestObject = NetRequestMessage.obtain<JSONObject?>()
        requestObject.setContext(context)
        requestObject.setMaxRetryTimes(3)
        requestObject.setUrl(reportUrl)
        requestObject.setRequestParams(reportParams)
        requestObject.setRequestMethod(NetRequestMessage.RequestMethod.POST)
        requestObject.callback = object : ResponseCallback<JSONObject?> {
            override fun callbackError(msg: String) {
                LogHelper.w(TAG, "fgr net error msg = $msg")
            }

            override fun callbackSuccess(responseJSON: JSONObject?) {
                // When responseJSON is null, returnCode is null, which is not 1. So the else
                // branch and its non-null assertion are reached only when a body is present.
                val returnCode = responseJSON?.optInt("result")
                if (returnCode != 1) {
                    LogHelper.w(
                        TAG,
                        "fgr fail msg = " + responseJSON?.optString("msg")
                    )
                } else {
                    LogHelper.i(TAG, "fgr success!")
                    val responseInfo = responseJSON!!.optJSONObject("data")
                    handleFpResponse(responseInfo, succeedCallback)
                }
            }
        }
        requestManager.enqueue(requestObject)
    }

    /**
     * Turns the listener-based Firebase id lookup into a suspend call. Every failure path resumes
     * with an empty string, so the report continues without an id.
     */
    private suspend fun fetchFirebaseId(context: Context?): String {
        return suspendCoroutine { continuation ->
            FirebaseIdFetcher.fetchInstanceId(context, object : FirebaseIdListener<String?> {
                override fun onFailed(code: Int, msg: String) {
                    LogHelper.w(TAG, "getfi error msg:$msg code:$code")
                    continuation.resume("")
                }

                override fun onSuccess(id: String?) {
                    if (id.isNullOrEmpty()) {
                        LogHelper.w(TAG, "getfi firebase return mull result!")
                        continuation.resume("")
                    } else {
                        LogHelper.i(TAG, "getfi id:$id")
                        continuation.resume(id)
                    }
                }
            })
        }
    }

    /**
     * Adds platform, channel, installed apps, DMA status, user id, SDK versions, game ids, device
     * type, first-run and deeplink flags, deeplink URL and language to PenInk's map. It then signs
     * the map the same way addAppParams does.
     */
    private fun addDeviceParams(reportParams: MutableMap<String, String>): MutableMap<String, String> {
        val platformCode = SDKInformation.getInstance().dataBundle.getStringData(
            "RiverSDK.PublishPlatform"
        )
        reportParams["publishPlatForm"] = platformCode
        // channelId
        val channelId: String = SDKInformation.getInstance().dataBundle.getStringData(
            "RiverSDK.PublishPlatform"
        )
        reportParams["channelId"] = channelId

        reportParams["apps"] = AppsInfo.getInstance().apps

        // dma数据
        reportParams["dmaType"] = UserInformation.getInstance().dmaStatus

        reportParams["customUserId"] =
            SDKInformation.getInstance().resolveChannelId()

        reportParams["sdkVersion"] =
            SDKInformation.getInstance().platformVersionCode
        reportParams["sdkVersionName"] =
            SDKInformation.getInstance().platformVersionName
        reportParams["ptCode"] = SDKInformation.getInstance().configDataMap.getStringData("PTCODE")
        reportParams["gameId"] = SDKInformation.getInstance().configDataMap.getStringData("PRODUCTID")
        reportParams["gameCode"] = SDKInformation.getInstance().configDataMap.getStringData("GAMECODE")

        //设备类型
        reportParams["devicePlate"] = DeviceInfo.getDeviceType(SDKInformation.getInstance().context)

        // 首次打开标记
        reportParams["isFirst"] =
            UserInformation.getInstance().firstRunFlag.toString()

        // dblink标记
        reportParams["Isdblink"] =
            UserInformation.getInstance().deeplinkFlag.toString()

        // deeplink地址
        reportParams["deepLinkURL"] =
            UserInformation.getInstance().deepLinkURL
        // 游戏语言
        reportParams["appLanguage"] =
            UserInformation.getInstance().appLanguage

        // The token and the fingerprint are read here, after any update made in fetchFpIfNeeded,
        // so a freshly generated client fingerprint is the one that is sent.
        reportParams["peninkSdkVersion"] = FingerprintSdk.getSdkVersion()
        reportParams["serverToken"] = getServerToken()
        reportParams["clientFp"] = getClientFp()
        // 签名验签
        val mixedReportParams = SignUtils.mixParams(
            reportParams, SDKInformation.getInstance().configDataMap.getStringData("SECRETKEY")
        )
        reportParams["sign"] = SignUtils2.md5(mixedReportParams)
        return reportParams
    }

    /**
     * A data.code of 200 clears all stored data, and succeedCallback is not called, so
     * requestFingerprint ends here and no DMA report is sent. Otherwise the token is saved along
     * with the current PenInk version and time, which needsNewFingerprint compares against later.
     */
    private fun handleFpResponse(responseInfo: JSONObject?, succeedCallback: (String) -> Unit) {
        if ((responseInfo != null) && (responseInfo.optInt("code") == RESET_CODE)) {
            // 接口返回重置指纹标记
            LogHelper.w(TAG, "fgr reset fp!")
            clearAllFingerprintData()
        } else {
            val peninksServerToken = responseInfo?.optString("serverToken")
            // A null data object stores an empty token.
            saveServerToken(peninksServerToken ?: "")
            saveFpByPenInkVersion(FingerprintSdk.getSdkVersion())
            saveFpTimestamp(System.currentTimeMillis())
            succeedCallback(getServerToken())
        }
    }

    /**
     * Forces regeneration when the value or the recorded PenInk version is missing. Otherwise it
     * compares versions first and then applies the report mode.
     */
    private fun needsNewFingerprint(oldFp: String?, reportMode: Int): Boolean {
        if ((oldFp == null) || oldFp.isEmpty() || getFpByPenInkVersion().isEmpty()) {
            LogHelper.w(TAG, "needGenNewFp oldFp or fpByPenInkVersion is empty!")
            return true
        }

        try {
            // 新SDK版本
            val currPenInkSDKVersion = FingerprintSdk.getSdkVersion()

            // 本地中保存生成过摘要信息的sdk版本
            val fpVersionParts = getFpByPenInkVersion().split(".")
            val currVersionParts = currPenInkSDKVersion.split(".")
            // Parts are compared as numbers from the left, and any recorded part lower than the
            // current one returns true. For example, recorded 1.2.3 against current 1.3.0 returns
            // true at the second part. A non-numeric part, or a current version with fewer parts,
            // throws, and the catch also returns true.
            for (i in fpVersionParts.indices) {
                if (fpVersionParts[i].toInt() < currVersionParts[i].toInt()) {
                    LogHelper.w(
                        TAG, "needGenNewFp currPenInkSDKVersion = " + currPenInkSDKVersion +
                            " fpByPenInkVersion = " + getFpByPenInkVersion()
                    )
                    return true
                }
            }
        } catch (e: Exception) {
            LogHelper.e(TAG, "needGenNewFp error = " + e.message)
            return true
        }

        // 使用按版本生成的设备指纹
        if (reportMode == MODE_ONCE) {
            return false
        }

        // 每次报送都要重新生成设备指纹
        if (reportMode == MODE_ALWAYS) {
            return true
        }

        // 按指定时间间隔生成设备指纹
        if (REGEN_INTERVAL_DAYS.contains(reportMode)) {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - getFpGeneratedTimestamp() > reportMode.toLong() * 24 * 3600 * 1000) {
                LogHelper.w(
                    TAG, "needGenNewFp fpGeneratedTimestamp = " +
                        getFpGeneratedTimestamp() +
                        " currentTime = " + currentTimeMillis
                )
                return true
            }
        }
        // MODE_NONE and unlisted modes keep the cached value.
        return false
    }

    /**
     * Sends the extended report with only the current DMA status as extra data.
     */
    private fun reportDmaStatus(context: Context, url: String) {
        val ext: MutableMap<String, Any> = mutableMapOf()
        ext["dmaType"] = UserInformation.getInstance().dmaStatus
        sendExtendedReport(context, url, ext)
    }

    /**
     * Runs on Dispatchers.IO in GlobalScope, so it is not tied to any caller's lifecycle. The
     * three suspend lookups run one after another: the Firebase id, the integrity token using the
     * encoded hash as nonce, then the PenInk signals. A map passed in as ext is filled in place.
     * Any exception is caught and logged, and in that case nothing is sent.
     */
    fun sendExtendedReport(context: Context, url: String, ext: MutableMap<String, Any>?) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                encodedUserIdHash = computeEncodedUserIdHash()
                val firebaseId = fetchFirebaseId(context)
                val integrityToken = fetchIntegrityToken(
                    context,
                    encodedUserIdHash
                )
                val reportParam = ext ?: mutableMapOf()

                reportParam["firebaseInstanceId"] = firebaseId
                reportParam["nonce"] = encodedUserIdHash
                reportParam["integrityToken"] = integrityToken
                val penInkParams = fetchPenInkParams(context)
                // The signal entries are merged last, so on a key clash they overwrite the ext,
                // Firebase and integrity entries.
                penInkParams?.let {
                    reportParam.putAll(it)
                }
                val requestParam = RequestEntity.obtain(reportParam)
                postParamsFireAndForget(context, url, addAppParams(requestParam))
            } catch (e: Exception) {
                LogHelper.e(TAG, "Exception-RER-message:" + e.message)
            }
        }
    }

    /**
     * Resumes with null on failure, so the report goes out without any signal entries.
     */
    private suspend fun fetchPenInkParams(context: Context): Map<String, String>? {
        return suspendCoroutine { continuation ->
            FingerprintSdk.collectFingerprintSignals(context,
                callback = object : NetCallback<Map<String, String>?> {
                    override fun onFailure(msg: String) {
                        LogHelper.w(TAG, "der fail msg = $msg")
                        continuation.resume(null)
                    }

                    override fun onSuccess(data: Map<String, String>?) {
                        LogHelper.i(TAG, "der success")
                        continuation.resume(data)
                    }
                })
        }
    }

    /**
     * Requests an integrity token bound to the given nonce. A null or empty token resumes with an
     * empty string instead of failing the coroutine.
     */
    private suspend fun fetchIntegrityToken(context: Context?, nonce: String): String {
        return suspendCoroutine { continuation ->
            IntegrityTokenFetcher.requestIntegrityToken(context, nonce, object : FirebaseIdListener<String?> {
                override fun onFailed(code: Int, msg: String) {
                    continuation.resume(msg)
                }

                override fun onSuccess(token: String?) {
                    if (token.isNullOrEmpty()) {
                        LogHelper.w(TAG, "getIToken return null result!")
                        continuation.resume("")
                    } else {
                        LogHelper.i(TAG, "getIToken token received")
                        continuation.resume(token)
                    }
                }
            })
        }
    }
}
