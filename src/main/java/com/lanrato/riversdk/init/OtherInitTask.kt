/*
 * Background init step with priority 1 and background thread priority. It sets up cloud settings,
 * the web view pool, the purchase business, the web interceptor, caches, resupply, chunk handling,
 * job services, startup, consent and Firebase consent mode. It then registers URLs for secure
 * handling and encryption, some only when a setting is on. It sets the dialog theme and runs
 * device-environment and licensing checks inside a try-catch. The steps run strictly in the order
 * written.
 */
package com.lanrato.riversdk.init

import android.content.Context
import android.os.Process
import com.lanrato.riversdk.cache.CacheManager
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.consent.ConsentTracker
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.firebase.api.FirebaseWrapper
import com.lanrato.riversdk.core.jobservice.JobServiceManager
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.monitor.DeviceEnviromentDetector
import com.lanrato.riversdk.core.monitor.PlayLicensingChecker
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.monitor.WebOperationTrackManager
import com.lanrato.riversdk.core.net.chunks.ChunksManager
import com.lanrato.riversdk.core.webveiew.WebViewPool
import com.lanrato.riversdk.datastore.OfflineDatumReporter
import com.lanrato.riversdk.dialog.DialogHelper
import com.lanrato.riversdk.domain.DomainUrls
import com.lanrato.riversdk.global.GlobalSDKApi
import com.lanrato.riversdk.global.login.view.dialog.WelcomeDialog
import com.lanrato.riversdk.global.webview.GlobalWebViewInterceptor
import com.lanrato.riversdk.global.webview.view.GlobalSDKWebView
import com.lanrato.riversdk.login.LoginCacheManager
import com.lanrato.riversdk.netencrypt.NetEncryptConfig
import com.lanrato.riversdk.security.NetSecurityHelper
import com.lanrato.riversdk.purchasemsg.ShowPurchaseMsgAction
import com.lanrato.riversdk.globalutils.ResourceAdapters
import com.lanrato.riversdk.resupply2.ResupplyPlugin
import com.lanrato.riversdk.settings.CloudSettingsMgr
import com.lanrato.riversdk.startup.StartupInitializer
import com.lanrato.riversdk.update.MsgParser

class OtherInitTask(context: Context, sdkApi: GlobalSDKApi) :
    BaseInitTask(TASK_NAME, context, sdkApi, 1, false) {

    init {
        // Lowers this task's thread priority, unlike CallbackInitTask, which sets the default
        // priority.
        setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)
    }

    override fun execute() {
        // Cloud settings are set up first, before any other component in this task.
        CloudSettingsMgr.init(context, DomainUrls.sdkStartupUrl)
        WebViewPool.Companion.getInstance().setWebViewClass(GlobalSDKWebView::class.java)
        // The purchase business is started with null as its second argument.
        sdkApi.getPurchaseBusiness().init(context, null)
        sdkApi.initWebInterceptor(
            context, "global", GlobalWebViewInterceptor::class.java
        )
        LoginCacheManager.init(context)
        CacheManager.getInstance().init(context, OfflineDatumReporter())
        ResupplyPlugin.getInstance().init(context)
        // The billing error dialog is disabled only when showBillingErrorDialog is exactly "0";
        // null or any other value keeps it enabled.
        MsgParser.setBillingErrorDialogDisabled(
            SDKInformation.getInstance()
                .getRiverSDKSettings(context)
                .showBillingErrorDialog == "0"
        )
        // The WelcomeDialog class name is added to the UI-show ignore list.
        RiverDataMonitor.getInstance().addIgnoreUIShowList(
            setOf(WelcomeDialog::class.java.name)
        )
        WebOperationTrackManager.getInstance().reportExistedOperations()
        ChunksManager.init(context)
        JobServiceManager.getInstance().init(context)
        ShowPurchaseMsgAction.init(context)
        StartupInitializer.initialize()
        ConsentTracker().init(context)
        // dmaStatus may be null and is passed to Firebase unchanged.
        val dmaStatus: String? = UserInformation.getInstance().dmaStatus
        FirebaseWrapper.getInstance().setFirebaseConsentMode(context, dmaStatus)

        // Only when sdkUseParamsEncrypt is exactly "1" are the login and add-server URLs marked
        // secure and the Play submit and deliver URLs set for encryption.
        if ("1" == SDKInformation.getInstance().getRiverSDKSettings(context).sdkUseParamsEncrypt) {
            val netSecurityHelper = NetSecurityHelper
            netSecurityHelper.addSecureUrl(DomainUrls.directLoginUrl)
            netSecurityHelper.addSecureUrl(DomainUrls.sdkLoginUrl)
            netSecurityHelper.addSecureUrl(DomainUrls.addServerUrl)
            NetEncryptConfig.addEncryptUrl(DomainUrls.googlePlaySubmitUrl)
            NetEncryptConfig.addEncryptUrl(DomainUrls.googlePlayDeliverUrl)
        }
        // The popup submit URL is added for encryption no matter what the setting says.
        NetEncryptConfig.addEncryptUrl(DomainUrls.googlePlaySubmitPopupUrl)

        // The fingerprint URLs that FingerprintInitTask requests are always marked secure.
        val netSecurityHelper = NetSecurityHelper
        netSecurityHelper.addSecureUrl(DomainUrls.dmFpUrl)
        netSecurityHelper.addSecureUrl(DomainUrls.dmRsUrl)
        DialogHelper.setTheme(
            ResourceAdapters.uiAdapter.getDialogTheme()
        )

        // Any Exception from attestation or licensing is logged as two warnings and swallowed, so
        // execute still finishes.
        try {
            // Attestation uses the current activity and the API key from the google_api_key
            // resource.
            DeviceEnviromentDetector.requestSafetyNetAttestationResult(
                RiverSDKApplicationProxy.getCurrentActivity(),
                ResourceUtils.getString(context, "google_api_key")
            )
            // The licensing check is skipped when the package name contains "amazon" anywhere, and
            // the match is case-sensitive: "com.x.amazon.y" skips it, while "com.x.Amazon" does
            // not.
            if (!context.getPackageName().contains("amazon")) {
                PlayLicensingChecker
                    .getInstance(context)
                    .checkAccess()
            }
        } catch (e: Exception) {
            LogHelper.w(TASK_NAME, "DeviceEnviromentDetector or PlayLicensingChecker init failed")
            LogHelper.w(TASK_NAME, e.toString())
        }
    }

    companion object {
        private const val TASK_NAME = "OtherInitTask"
    }
}
