package com.lanrato.riversdk.tca

import android.content.Context
import com.lanrato.riversdk.SignUtils2
import com.lanrato.riversdk.TimeUtils2
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.data.RoleData
import com.lanrato.riversdk.domain.DomainUrls
import com.lanrato.riversdk.eventbus.EventBus
import com.lanrato.riversdk.eventbus.EventListener2
import com.lanrato.riversdk.gamebutton.GameButtonManager
import com.lanrato.riversdk.global.popup.deeplink_popup.GlobalDeeplinkPopupMgr
import com.lanrato.riversdk.interceptor2.ActionInterceptor
import com.lanrato.riversdk.interceptor2.Interceptor2
import com.lanrato.riversdk.privacy.PrivacyAction
import com.lanrato.riversdk.privacy.RefreshRiverSdkTask
import com.lanrato.riversdk.purchasemsg.ShowPurchaseMsgAction
import com.lanrato.riversdk.update.AppScoreAction

/**
 * The global SDK's trigger engine. Stage 1 is asked at SDK init ("sdkInit"), stage 2 each time
 * the game enters a server ("sdkInit/enterServerV2", with the role and any deeplink); each
 * answer's trigger list replaces that stage's triggers. The events RiverDataMonitor records are
 * reported to it (through GlobalMonitorProvider); a trigger that is not green-channel is first
 * checked with the server ("sdkInit/checkTcaV2") before its action runs.
 */
class GlobalTcaManager : TcaCoreManager() {

    private val checkInterceptor: Interceptor2 by lazy { ActionInterceptor(DomainUrls.checkTcaV2Url) }
    @Volatile
    private var appContext: Context? = null

    override fun getLogTag(): String = TAG

    override fun getInterceptor(): Interceptor2? = checkInterceptor

    /** Registers the actions, then follows the SDK init and each server entered. */
    override fun initialize(context: Context?) {
        super.initialize(context)
        appContext = context?.applicationContext
        val appScore = AppScoreAction()
        registerAction(AppScoreAction.ACTION_TYPE, appScore)
        // The game buttons send the events recorded for the role along with their requests.
        appScore.tracker?.let { GameButtonManager.setEventRecordService(context, it) }
        registerAction(ShowPurchaseMsgAction.getActionType(), ShowPurchaseMsgAction)
        registerAction(SdkPopupAction.ACTION_TYPE, SdkPopupAction())
        registerAction(SdkPopupAction.DEEPLINK_ACTION_TYPE,
            SdkPopupAction(GlobalDeeplinkPopupMgr.INSTANCE, SdkPopupAction.DEEPLINK_ACTION_TYPE))
        // Applies the init answer's privacy and custom dialog settings.
        registerAction(PRIVACY_ACTION, PrivacyAction(PRIVACY_ACTION))
        val refresh = RefreshRiverSdkTask(REFRESH_ACTION)
        registerAction(refresh.getActionType(), refresh)
        RiverSDKApplicationProxy.registerSDKLifecycleCallbacks(object : RiverSDKApplicationProxy.SDKLifecycleCallback {
            override fun onInit() {
                startStage(appContext, 1, null, null)
            }

            override fun onLogin() {}

            override fun onLogout() {}

            override fun onEnterServer() {}

            override fun onDestroy() {}
        })
        EventBus.register(object : EventListener2<RoleData>(eventType = "ENTER_SERVER") {
            override fun onReceive(t: RoleData) {
                startStage(appContext, 2, t, null)
            }
        })
    }

    override fun <T> startRequest(context: Context?, stage: Int, stageData: T, reportParams: MutableMap<String, String>?) {
        val params = getRequestParams(stage, stageData, reportParams)
        val config = SDKInformation.getInstance().configDataMap
        val user = UserInformation.getInstance()
        val gameId = config.getStringData("PRODUCTID", "")
        val uid = user.userId ?: ""
        val timeStamp = TimeUtils2.getTimeStamp()
        params["gameId"] = gameId
        params["gameCode"] = config.getStringData("GAMECODE", "")
        params["uid"] = uid
        params["loginAccount"] = user.loginAccount ?: ""
        params["timeStamp"] = timeStamp
        params["stage"] = stage.toString()
        if (stageData is RoleData) {
            params["serverId"] = stageData.serverId ?: ""
            params["roleId"] = stageData.roleId ?: ""
            params["roleLevel"] = stageData.roleLevel ?: ""
            // The link the game was opened with (or an ad install's), for the deeplink popup.
            val startParams = GlobalDeeplinkPopupMgr.INSTANCE.getStartParams()
            startParams.keySet().forEach { params[it] = startParams.getString(it) ?: "" }
        }
        // Signed as the other SDK requests: gameId, uid, timeStamp and the secret key in order.
        params["sign"] = SignUtils2.sign(gameId + uid + timeStamp + config.getStringData("SECRETKEY", ""))
        val url = if (stage == 2) DomainUrls.enterServerV2Url else DomainUrls.sdkInitUrl
        LogHelper.i(TAG, "stage $stage request to $url")
        requestServer(context, stage, stageData, url, params)
    }

    companion object {
        private const val TAG = "GlobalTcaManager"
        /** The action type UIAdapter.createRefreshTask also names. */
        private const val REFRESH_ACTION = "refreshRiverSdk"
        private const val PRIVACY_ACTION = "privacy"
    }
}
