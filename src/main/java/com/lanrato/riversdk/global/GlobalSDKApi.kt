/*
 * Exposes the global SDK's public entry points on top of BaseSDKApi. These cover activity
 * lifecycle forwarding, SDK init, login, bind and logout, web and FAQ pages, role reporting,
 * sharing and app language. Account operations launch a coroutine on the main dispatcher, await a
 * result object from AccountManager or GlobalBindManager, then send success to the caller's
 * callback and failure to errorCallback or the login manager. Many callbacks are also stored by
 * type in the shared SDKCallbackInstance registry, and the login paths read the LOGIN slot back,
 * falling back to the caller's own callback when it is empty. Lifecycle hooks and sqSDKInit wrap
 * their work in Task objects and hand them to the TaskManager queue rather than running it inline.
 */
package com.lanrato.riversdk.global

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import com.lanrato.riversdk.adplugin.ConversionCallbackManager
import com.lanrato.riversdk.AppsInfo
import com.lanrato.riversdk.base.BaseSDKApi
import com.lanrato.riversdk.bind.AccountManager
import com.lanrato.riversdk.bind.GlobalBindManager
import com.lanrato.riversdk.callback.CallbackDispatcher
import com.lanrato.riversdk.callback.ResultCallback2
import com.lanrato.riversdk.collectpp.CollectPPManager
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.ToastUtil
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.callback.SDKCallbackInstance
import com.lanrato.riversdk.core.callback.ShowViewCallback
import com.lanrato.riversdk.core.firebase.api.FirebaseWrapper
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.model.DataBundle
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.net.model.NetConfig
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.share.ShareAwardInfo
import com.lanrato.riversdk.core.share.SocialType
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil
import com.lanrato.riversdk.data.RoleData
import com.lanrato.riversdk.deeplink.DeepLinkManager
import com.lanrato.riversdk.dialog.CustomDialogManager
import com.lanrato.riversdk.server.EnterServerManager
import com.lanrato.riversdk.event.Event
import com.lanrato.riversdk.event.EventMessage
import com.lanrato.riversdk.eventbus.EventBus
import com.lanrato.riversdk.externalpurchase.ExternalPurchaseBusiness
import com.lanrato.riversdk.gamebutton.GameButtonManager
import com.lanrato.riversdk.global.penetrate.PenetrateThirdManager
import com.lanrato.riversdk.global.popup.deeplink_popup.GlobalDeeplinkPopupMgr
import com.lanrato.riversdk.global.webview.view.CommonDialogWebView
import com.lanrato.riversdk.globallogin.GlobalLoginDao
import com.lanrato.riversdk.globalpurchase.GlobalPurchaseBusiness
import com.lanrato.riversdk.globalutils.GlobalSdkUtils
import com.lanrato.riversdk.globalutils.LanguageUtils
import com.lanrato.riversdk.globalutils.ResourceAdapters
import com.lanrato.riversdk.globalshare.ShareHandler
import com.lanrato.riversdk.hostdr.HostDRManager
import com.lanrato.riversdk.init.AdPluginInitTask
import com.lanrato.riversdk.init.CallbackInitTask
import com.lanrato.riversdk.init.ContextInitTask
import com.lanrato.riversdk.init.FacebookInitTask
import com.lanrato.riversdk.init.FingerprintInitTask
import com.lanrato.riversdk.init.FirebaseIdInitTask
import com.lanrato.riversdk.init.GameUpgradeInitTask
import com.lanrato.riversdk.init.InitSdkParamsTask
import com.lanrato.riversdk.init.OtherInitTask
import com.lanrato.riversdk.init.PlatformInitTask
import com.lanrato.riversdk.install.AppInstallTracker
import com.lanrato.riversdk.logintype.LoginTypeChecker
import com.lanrato.riversdk.prediction.PredictionConfig
import com.lanrato.riversdk.basepurchase.BasePurchaseBusiness
import com.lanrato.riversdk.purchasehelper.OrderInfoMapper
import com.lanrato.riversdk.purchasehelper.PopupManagerProvider
import com.lanrato.riversdk.purchasemsg.ShowPurchaseMsgAction
import com.lanrato.riversdk.resupply2.ResupplyPlugin
import com.lanrato.riversdk.serverreport.ServerReporter
import com.lanrato.riversdk.share.ShareManager
import com.lanrato.riversdk.task.Task
import com.lanrato.riversdk.taskmanager.TaskManager
import com.lanrato.riversdk.tracker.ReportTracker
import com.lanrato.riversdk.update.AppRatingManager
import com.lanrato.riversdk.update.LocaleUtils
import com.lanrato.riversdk.userdata.GlobalUserInformation
import com.lanrato.riversdk.util.AssetUtils
import com.lanrato.riversdk.GooglePlayUtils
import com.lanrato.riversdk.TaskExecutor
import com.lanrato.riversdk.TimeUtils2
import com.lanrato.riversdk.web2.WebLauncher
import com.lanrato.riversdk.web2.WebUrlParams
import com.lanrato.riversdk.dialog2.DialogWebViewParams
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Global SDK API interface implementation<br></br>
 *
 */
class GlobalSDKApi : BaseSDKApi() {
    private val TAG: String = "GlobalSDKApi"

    /**
     * Picks the purchase flow from the mode string: when OrderInfoMapper reports the mode as new,
     * an ExternalPurchaseBusiness is returned; any other mode, including one it does not
     * recognise, falls back to GlobalPurchaseBusiness.
     */
    override fun createPurchaseBusiness(purchaseMode: String): BasePurchaseBusiness {
        LogHelper.d(TAG, "createPurchaseBusiness purchaseMode=$purchaseMode")
        // 根据购买模式创建对应的购买业务处理实例
        return if (OrderInfoMapper.isNewMode(purchaseMode)) {
            ExternalPurchaseBusiness()
        } else {
            GlobalPurchaseBusiness()
        }
    }

    /**
     * Returns a resolved color value, not a resource id: the resource named
     * g1_sdk_purchase_error_dialog_theme_color is looked up by name, and the id is then passed to
     * Resources.getColor. A missing resource is handled by whatever ResourceUtils.getColorId
     * returns for an unknown name.
     */
    override fun getPurchaseErrDialogThemeColorRes(context: Context): Int {
        LogHelper.d(TAG, "getPurchaseErrDialogThemeColorRes context=$context")
        return context.resources.getColor(
            ResourceUtils.getColorId(
                context,
                "g1_sdk_purchase_error_dialog_theme_color"
            )
        )
    }

    /**
     * The result is forwarded in a fixed order: the base class first, then AccountManager,
     * GlobalBindManager and AppRatingManager. Each receives the same raw arguments, including a
     * null activity or null data.
     */
    override fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
        LogHelper.d(TAG, "onActivityResult activity=$activity requestCode=$requestCode resultCode=$resultCode data=$data")
        super.onActivityResult(activity, requestCode, resultCode, data)

        AccountManager.onActivityResult(activity, requestCode, resultCode, data)
        // 绑定平台登录处理结果
        GlobalBindManager.onActivityResult(activity, requestCode, resultCode, data)

        AppRatingManager.forwardActivityResult(activity, requestCode, resultCode, data)
    }

    /**
     * Captures the application context, application and launch intent on the calling thread, then
     * defers all other work to a queued task, so the activity itself is only touched again inside
     * that task.
     */
    override fun onCreate(activity: Activity) {
        LogHelper.d(TAG, "onCreate activity=$activity")

        val applicationContext = activity.applicationContext
        val application = activity.getApplication()
        val intent = activity.intent

        // The task body logs the signing key hash, reports the launch intent to deep link and
        // install tracking, and waits briefly for a valid foreground activity. It then initialises
        // AppsInfo and registers a Firebase remote-config listener.
        val onCreateTask: Task = object : Task("GlobalSDKOnCreate", 4, false) {
            override fun execute() {
                // 输出keyhash
                LogHelper.i(TAG, "the app keyhash: " + GooglePlayUtils.getSignatureSha1Base64(applicationContext))
                // Uses the intent captured when onCreate ran, not whatever intent the activity
                // holds when the task later executes.
                DeepLinkManager.handleLaunchIntent(applicationContext, intent)
                AppInstallTracker.track(applicationContext, intent)
                // Polls the proxy's current activity because it may not yet be valid when the task
                // starts.
                var currentActivity: Activity? = RiverSDKApplicationProxy.getCurrentActivity()
                var checkTime = 3
                // With checkTime at 3 and a 500 ms sleep per pass, the loop re-reads the current
                // activity up to three times, waiting at most about 1500 ms. It stops early as
                // soon as TimeUtils2 reports the activity as valid.
                while (!TimeUtils2.isActivityValid(currentActivity) && checkTime > 0) {
                    try {
                        // 500ms 轮训，最多等1500ms
                        Thread.sleep(500)
                        currentActivity = RiverSDKApplicationProxy.getCurrentActivity()
                    } catch (e: InterruptedException) {
                        // An interrupt only logs the trace. The finally block still decrements the
                        // counter, so the loop cannot spin forever when interrupts repeat.
                        e.printStackTrace()
                    } finally {
                        --checkTime
                    }
                }

                // Runs even if polling gave up, so init may receive an activity that is still
                // invalid or null. It is followed by a second init with the application object.
                AppsInfo.getInstance().init(currentActivity)
                AppsInfo.getInstance().init(application)

                // The listener runs each time remote config is updated. It stores prediction
                // settings read from the fresh config, then hands the same config object to the
                // HostDR and purchase-message modules.
                FirebaseWrapper.getInstance().initAndUpdateRemoteConfigCallback(activity) { updatedRemoteConfig: FirebaseRemoteConfig ->
                    val configKey: String = PredictionConfig.configKey(applicationContext)
                    val configValue: String = updatedRemoteConfig.getString(configKey)
                    val prePPEvents: String = updatedRemoteConfig.getString("predictionEvents")
                    PredictionConfig.getInstance().savePredictionEvents(applicationContext, prePPEvents)
                    PredictionConfig.getInstance().saveConfig(applicationContext, configValue)
                    HostDRManager.getInstance().updateFromRemoteConfig(updatedRemoteConfig)
                    ShowPurchaseMsgAction.initFromRemoteConfig(updatedRemoteConfig)
                }
                // Runs only after the remote-config listener has been registered, still inside the
                // task.
                PenetrateThirdManager.onCreate(activity)
            }
        }

        // Queues the onCreate task and starts the queue. The name set here is the queue entry
        // name, separate from the task's own name.
        TaskManager.getInstance().getQueue().add(onCreateTask).setName("ADPluginInitTask").start()
    }

    /**
     * Tears down after the base class: it releases the language adapter, clears all cached global
     * user data and then lets AccountManager clean up for this activity.
     */
    override fun onDestroy(activity: Activity) {
        LogHelper.d(TAG, "onDestroy activity=$activity")
        super.onDestroy(activity)
        ResourceAdapters.uiAdapter.getLanguageAdapter().release()
        GlobalUserInformation.clearAll()
        AccountManager.onDestroy(activity)
    }

    /**
     * Passes the new intent to the base class and the deep link manager, which accept a null
     * activity or intent. The deep link popup manager is called only when the activity is
     * non-null.
     */
    override fun onNewIntent(activity: Activity?, intent: Intent?) {
        LogHelper.d(TAG, "onNewIntent activity=$activity intent=$intent")
        super.onNewIntent(activity, intent)
        DeepLinkManager.handleNewIntent(activity, intent)
        activity?.let { GlobalDeeplinkPopupMgr.INSTANCE.onActivityNewIntent(it) }
    }

    /**
     * Refreshes app, SDK and user information in a queued task, then calls ReportTracker.onResume
     * directly from this method.
     */
    override fun onResume(activity: Activity) {
        LogHelper.d(TAG, "onResume activity=$activity")

        val applicationContext = activity.getApplicationContext()
        val onResumeTask: Task = object : Task("GlobalSDKOnResume", 3, false) {
            override fun execute() {
                AppsInfo.getInstance().refresh(applicationContext)
                // SDK information is loaded only if it was not loaded before, from the config
                // class named by the string given here.
                SDKInformation.getInstance().initIfNeeded(applicationContext, "com.lanrato.riversdk.core.config.SDKConfig")
                UserInformation.getInstance().init(applicationContext)

                // Makes sure the global user information is set up before the locale tag is
                // written into SDKInformation.
                GlobalUserInformation.ensureInit(applicationContext)
                SDKInformation.getInstance().setOrientation(LanguageUtils.systemLocaleTag)
            }
        }
        TaskManager.getInstance().getQueue().add(onResumeTask).setName("ADPluginInitTask").start()
        ReportTracker.getInstance().onResume(activity)
    }

    /**
     * Auto-login entry point. A second call inside the fast-click window is refused at once with
     * status 0 and a retry message, and no login is attempted.
     */
    override fun sqSDKAutoLogin(activity: Activity, callback: SDKCallback) {
        LogHelper.d(TAG, "sqSDKAutoLogin activity=$activity callback=$callback")
        if (TimeUtils2.isFastClick()) {
            LogHelper.w(TAG, "sqSDKAutoLogin click too fast!")
            CallbackDispatcher.dispatch(0, "operation too frequent, retry later!", callback)
            return
        }

        // The availability check and the login itself are suspend calls, so they run in a
        // main-dispatcher coroutine and this method returns before any result arrives.
        GlobalScope.launch(Dispatchers.Main) {
            // Checked with mode 1. The user center uses mode 2 for the same check.
            val available: Boolean = AccountManager.isAutoLoginAvailable(activity, 1)
            if (available) {
                // Registers the wrapped login callback under LOGIN before the login starts, so
                // handleLoginSuccess and the login manager can read it from the registry.
                callback.let {
                    SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.LOGIN, wrapLoginSDKCallback(it))
                }
                // 尝试自动登录
                val result = AccountManager.autoLogin(activity)
                // On success, data is assumed non-null and is passed to handleLoginSuccess, which
                // prefers the registered LOGIN callback over the one given here.
                if (result.isSuccess()) {
                    // login success, handle payload
                    handleLoginSuccess(result.code, result.data!!, callback)
                    return@launch
                }
                // login fail
                handleAutoLoginFailed(activity, result.code, result.message, callback)
                // After the success and failure branches, the coroutine returns here, so the click
                // guard is reset only when auto-login is not available.
                return@launch
            }
            // 重置频率换按钮点击时间，使得下次可以继续触发点击事件
            TimeUtils2.resetClickGuard()
        }
    }

    /**
     * Binds a third-party platform account to the current user. Success forwards the result code
     * and data unchanged, and failure goes through errorCallback with the bind manager's code and
     * message.
     */
    override fun sqSDKBindPlatform(
        activity: Activity,
        userType: UserType,
        callback: SDKCallback
    ) {
        LogHelper.d(TAG, "sqSDKBindPlatform activity=$activity userType=$userType callback=$callback")
        // 执行绑定流程
        GlobalScope.launch(Dispatchers.Main) {
            // loginAndCheckBind suspends until the platform login and bind check finish, and then
            // the single result decides which callback path runs.
            val result = GlobalBindManager.loginAndCheckBind(activity, userType)
            if (result.isSuccess()) {
                LogHelper.i(TAG, "bind success! userType=" + userType.name)
                callback.onResult(result.code, result.data)
                return@launch
            }
            // bind error callback
            LogHelper.e(TAG, "bind error! userType = ${userType.toString()} errorMsg=${result.message}")
            errorCallback(result.code, result.message, callback)
        }
    }

    /**
     * The base class is called first, even when the callback is null. After that, a null callback
     * only logs an error and no buttons are loaded.
     */
    override fun sqSDKGetButtonList(activity: Activity?, callback: SDKCallback?) {
        LogHelper.d(TAG, "sqSDKGetButtonList activity=$activity callback=$callback")
        super.sqSDKGetButtonList(activity, callback)
        // The early return means the callback is non-null from here on.
        callback ?: run {
            LogHelper.e(TAG, "sqSDKGetButtonList the callback is null!")
            return
        }
        callback?.let {
            SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.GAME_BUTTON, it)
        }
        // Loads the buttons after the callback is stored under GAME_BUTTON, where the loaded
        // result can be delivered.
        GameButtonManager.loadGameButtons()
    }

    /**
     * Stores the init callback, if one is given, under INIT, then builds the init tasks and queues
     * them with their dependencies. The RiverRouterInit task is looked up from the queue by name,
     * not created here.
     */
    override fun sqSDKInit(activity: Activity, callback: SDKCallback?) {
        LogHelper.d(TAG, "sqSDKInit activity=$activity callback=$callback")

        val appContext: Context = activity.applicationContext
        callback?.let {
            SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.INIT, it)
        }

        // Every task gets the application context and this API instance, except PlatformInitTask
        // and FingerprintInitTask, which take the activity, and ContextInitTask, which takes only
        // the application context.
        val initSdkParamsTask: Task = InitSdkParamsTask(appContext, this)
        val adPluginInitTask: Task = AdPluginInitTask(appContext, this)
        val facebookInitTask: Task = FacebookInitTask(appContext, this)
        val callbackInitTask: Task = CallbackInitTask(appContext, this)
        val gameUpgradeInitTask: Task = GameUpgradeInitTask(appContext, this)
        val otherInitTask: Task = OtherInitTask(appContext, this)
        val firebaseIdInitTask: Task = FirebaseIdInitTask(appContext, this)
        val riverRouterInitTask: Task = TaskManager.getInstance().getQueue().getTask("RiverRouterInit")
        val platformInitTask: Task = PlatformInitTask(activity, this)
        val fingerprintInitTask: Task = FingerprintInitTask(activity, this)
        val contextInitTask: Task = ContextInitTask(activity.applicationContext)

        // Lifecycle event 1 is dispatched before the task graph is queued and started.
        RiverSDKApplicationProxy.dispatchSDKLifecycleCallbacks(1)

        // Each add is followed by the tasks it waits on. InitSdkParams waits on RiverRouterInit,
        // and AdPlugin, GameUpgrade, Platform and Facebook wait on InitSdkParams, with Facebook
        // also waiting on RiverRouterInit. Context and FirebaseId wait on AdPlugin, Other waits on
        // AdPlugin and RiverRouterInit, and Fingerprint waits on Other. Callback waits on
        // AdPlugin, Platform and Context, so it is queued to run after each of those three.
        TaskManager.getInstance().getQueue()
            .add(initSdkParamsTask)
            .dependOn(riverRouterInitTask)
            .add(adPluginInitTask)
            .dependOn(initSdkParamsTask)
            .add(gameUpgradeInitTask)
            .dependOn(initSdkParamsTask)
            .add(platformInitTask)
            .dependOn(initSdkParamsTask)
            .add(contextInitTask)
            .dependOn(adPluginInitTask)
            .add(otherInitTask)
            .dependOnAll(adPluginInitTask, riverRouterInitTask)
            .add(facebookInitTask)
            .dependOnAll(initSdkParamsTask, riverRouterInitTask)
            .add(callbackInitTask)
            .dependOnAll(adPluginInitTask, platformInitTask, contextInitTask)
            .add(firebaseIdInitTask)
            .dependOn(adPluginInitTask)
            .add(fingerprintInitTask)
            .dependOn(otherInitTask)
            .start()
    }

    /**
     * Passes a null platform to the shared logout routine.
     */
    override fun sqSDKLogout(
        context: Context,
        callback: SDKCallback
    ) {
        LogHelper.d(TAG, "sqSDKLogout context=$context callback=$callback")
        // 注销接口（所有平台注销）
        logout(context, null, callback)
    }

    /**
     * Same routine as the overload above, with a specific platform passed through.
     */
    override fun sqSDKLogout(
        context: Context,
        userType: UserType,
        callback: SDKCallback
    ) {
        LogHelper.d(TAG, "sqSDKLogout context=$context userType=$userType callback=$callback")
        // 注销指定平台
        logout(context, userType, callback)
    }

    override fun sqSDKOpenGameHelper(activity: Activity) {
        LogHelper.d(TAG, "sqSDKOpenGameHelper activity=$activity")
        // Opening the helper is left entirely to the UI adapter, which receives this API instance.
        ResourceAdapters.uiAdapter.openGameHelper(activity, this)
    }

    /**
     * Builds a small extras bundle for the four-argument overload. When no callback is given, it
     * sets NEED_LOGIN_STATUS to false, so the link later opens in the browser without login
     * parameters added.
     */
    override fun sqSDKOpenLink(activity: Activity, url: String, callback: ShowViewCallback?) {
        LogHelper.d(TAG, "sqSDKOpenLink activity=$activity url=$url callback=$callback")
        val ext = Bundle(2)
        if (callback == null) {
            ext.putBoolean("NEED_LOGIN_STATUS", false)
        }
        // The bundle is always non-null here, and it is empty when a callback is present.
        sqSDKOpenLink(activity, url, ext, callback)
    }

    /**
     * Decides how to open a link and whether login parameters are added to it. For example, with a
     * callback and null extras, the URL gets the public and login parameters and opens in an
     * in-app WebView. With no callback and NEED_LOGIN_STATUS false, the raw URL goes to the
     * browser.
     */
    override fun sqSDKOpenLink(activity: Activity, url: String, ext: Bundle?, callback: ShowViewCallback?) {
        LogHelper.d(TAG, "sqSDKOpenLink activity=$activity url=$url ext=$ext callback=$callback")
        // 没有回调或要求用浏览器打开时，交给浏览器
        val openByBrowser = callback == null || (ext != null && ext.getBoolean("OPEN_BROWSER", false))
        var linkUrl = url
        // Parameters are added when extras are missing or NEED_LOGIN_STATUS is absent or true.
        // Public parameters go on first and login parameters are added to that result.
        if (ext == null || ext.getBoolean("NEED_LOGIN_STATUS", true)) {
            linkUrl = WebLauncher.appendLoginParams(WebUrlParams.putPublicParams2URL(linkUrl))
        }
        // The browser path never stores the callback. The WebView path stores it under WEBVIEW
        // before opening.
        if (openByBrowser) {
            WebViewUtil.openBrowser(activity, linkUrl)
        } else {
            SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW, callback)
            openLinkByWebView(activity, linkUrl, ext, callback)
        }
    }

    /**
     * Sends each platform to a login routine. Anonymous login uses login(). The five listed
     * platforms are first checked against the supported login types, and every other type goes
     * straight to switchAccount.
     */
    override fun sqSDKPlatformLogin(
        activity: Activity,
        userType: UserType,
        callback: SDKCallback
    ) {
        LogHelper.d(TAG, "sqSDKPlatformLogin activity=$activity userType=$userType callback=$callback")
        // The else branch also covers any UserType added later, which then switches account
        // without a support check.
        when (userType) {
            UserType.ANYNOMOUS_TYPE -> {
                //游客登录
                login(activity, userType, callback)
            }
            UserType.HUAWEI_TYPE,
            UserType.TWITTER_TYPE,
            UserType.LINE_TYPE,
            UserType.NAVER_TYPE,
            UserType.VK_TYPE -> {
                // 特殊的一些登录方式，检查是否支持该登录方式
                if (!LoginTypeChecker.containSupportLoginType(activity, userType)) {
                    // An unsupported platform is reported with status 0 and a message built from
                    // the type's name, and no login is attempted.
                    val errorMsg = "${userType.getName()} Login Unsupported!!!"
                    LogHelper.e(TAG, errorMsg)
                    CallbackDispatcher.dispatch(0, errorMsg, callback)
                    return
                }
                // 切号处理
                switchAccount(activity, userType, callback)
            }
            else -> {
                // 普通的登录
                switchAccount(activity, userType, callback)
            }
        }
    }

    /**
     * Picks the FAQ URL by login state. Logged-out users get the URL from getFAQUrl, and logged-in
     * users get the URL from getUrlForType for the same FAQ type. Both open through the same web
     * launcher with no extras.
     */
    override fun sqSDKPresentFAQView(activity: Activity, callback: ShowViewCallback?) {
        LogHelper.d(TAG, "sqSDKPresentFAQView activity=$activity callback=$callback")
        val faqUrl: String = if (!UserInformation.getInstance().loginStatus) {
            WebLauncher.getFAQUrl(activity, WebViewUtil.WebType.FAQ, null)
        } else {
            WebLauncher.getUrlForType(activity, WebViewUtil.WebType.FAQ, null)
        }
        WebLauncher.openWebPageWithExtras(activity, faqUrl, null)
    }

    /**
     * Opens a FAQ page bundled in the app's assets instead of a remote one.
     */
    override fun sqSDKPresentLocalFAQView(activity: Activity, callback: ShowViewCallback?) {
        LogHelper.d(TAG, "sqSDKPresentLocalFAQView activity=$activity callback=$callback")
        // The asset path is computed by GlobalSdkUtils from the activity, and the file is checked
        // for before any page is opened.
        val localFAQPath: String = GlobalSdkUtils.getFaqAssetPath(activity)
        if (AssetUtils.isAssetExists(activity, localFAQPath)) {
            val faqAssetUrl = "file:///android_asset/" + localFAQPath
            WebLauncher.openWebPageWithExtras(activity, faqAssetUrl, null)
        } else {
            // A missing asset only logs an error. The caller is not told.
            LogHelper.e(TAG, "the game is not supported the local FAQ function!!!")
        }
    }

    /**
     * Stores the wrapped login callback under LOGIN before the view is shown, because the login
     * result is delivered later through the registry rather than returned here.
     */
    override fun sqSDKPresentLoginView(
        activity: Activity,
        callback: SDKCallback
    ) {
        LogHelper.d(TAG, "sqSDKPresentLoginView activity=$activity callback=$callback")
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.LOGIN, wrapLoginSDKCallback(callback))
        AccountManager.showLoginView(activity)
    }

    /**
     * Opens the account web view under three guards. A fast repeat click returns silently, a
     * logged-out user sees a toast, and otherwise the coroutine decides between the privacy switch
     * and the availability check.
     */
    override fun sqSDKPresentUserCenterView(activity: Activity, callback: ShowViewCallback?) {
        LogHelper.d(TAG, "sqSDKPresentUserCenterView activity=$activity callback=$callback")
        if (TimeUtils2.isFastClick()) {
            LogHelper.w(TAG, "sqSDKPresentUserCenterView click too fast!")
            return
        }
        // Login state is read from UserInformation on the calling thread before any coroutine
        // starts.
        if (!UserInformation.getInstance().loginStatus) {
            ToastUtil.toastByResName(activity, "g1_toast_login_info")
            return
        }

        GlobalScope.launch(Dispatchers.Main) {
            if (GlobalLoginDao.getPrivacySwitch(activity) == 1) {
                // 个人中心
                SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW, callback)
                ResourceAdapters.uiAdapter.openAccountWebView(activity)
                return@launch
            }
            // 判断是否可以做用户操作
            val available: Boolean = AccountManager.isAutoLoginAvailable(activity, 2)
            // When the privacy switch is not 1, availability is checked with mode 2. If it is not
            // available, only the click guard is reset, so the next tap is accepted.
            if (available) {
                SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW, callback)
                ResourceAdapters.uiAdapter.openAccountWebView(activity)
            } else {
                // 重置频率换按钮点击时间，使得下次可以继续触发点击事件
                TimeUtils2.resetClickGuard()
            }
        }
    }

    /**
     * Builds a RoleData from server id, role id and name only, and hands it to EnterServerManager.
     */
    override fun sqSDKReportCreateCharacterCode(activity: Activity, serverId: String?, roleId: String?, roleName: String?) {
        LogHelper.d(TAG, "sqSDKReportCreateCharacterCode activity=$activity serverId=$serverId roleId=$roleId roleName=$roleName")
        EnterServerManager.reportCreateCharacter(RoleData(serverId, roleId, roleName))
    }

    /**
     * Adds only a debug log before delegating to the base class.
     */
    override fun sqSDKReportNetworkLatency(activity: Activity?, netConfig: NetConfig?) {
        LogHelper.d(TAG, "sqSDKReportNetworkLatency activity=$activity netConfig=$netConfig")
        super.sqSDKReportNetworkLatency(activity, netConfig)
    }

    /**
     * This overload has no level, VIP, diamond or castle data, so those four fields are sent as
     * empty strings.
     */
    override fun sqSDKReportServerCode(activity: Activity, serverCode: String, roleId: String, roleName: String) {
        LogHelper.d(TAG, "sqSDKReportServerCode activity=$activity serverCode=$serverCode roleId=$roleId roleName=$roleName")
        if (TimeUtils2.isFastClick()) {
            LogHelper.w(TAG, "sqSDKReportServerCode click too fast!")
            return
        }
        handleReportServerApi(activity, serverCode, roleId, roleName, "", "", "", "")
    }

    /**
     * Reads the role fields from the bundle. Fast repeat calls and a null bundle are dropped with
     * only a log.
     */
    override fun sqSDKReportServerCode(activity: Activity, paramsBundle: Bundle?) {
        LogHelper.d(TAG, "sqSDKReportServerCode activity=$activity paramsBundle=$paramsBundle")
        if (TimeUtils2.isFastClick()) {
            LogHelper.w(TAG, "sqSDKReportServerCode click too fast!")
            return
        }
        if (paramsBundle == null) {
            LogHelper.e("msg", "params is null!!!")
            return
        }
        // Any missing key becomes an empty string through the default value, so the report still
        // goes out with partial data.
        val serverCode = paramsBundle.getString("serverCode", "")
        val roleId = paramsBundle.getString("roleId", "")
        val roleName = paramsBundle.getString("roleName", "")
        val roleLevel = paramsBundle.getString("roleLevel", "")
        val vipLevel = paramsBundle.getString("vipLevel", "")
        val diamonds = paramsBundle.getString("diamonds", "")
        val castleLevel = paramsBundle.getString("castleLevel", "")
        handleReportServerApi(activity, serverCode, roleId, roleName, roleLevel, vipLevel, diamonds, castleLevel)
    }

    /**
     * A null callback is ignored, leaving any callback already stored under ACCOUNT_BINDINFO in
     * place.
     */
    override fun sqSDKSetAccountBindCallback(callback: SDKCallback?) {
        LogHelper.d(TAG, "sqSDKSetAccountBindCallback callback=$callback")
        callback?.let {
            SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.ACCOUNT_BINDINFO, callback)
        }
    }

    /**
     * Adapts the conversion manager's three-way callback to an SDKCallback. Success passes the
     * parameter map through, and both failure kinds go through errorCallback with their own code
     * and message.
     */
    override fun sqSDKSetAdChannelDataCallback(activity: Activity, callback: SDKCallback) {
        LogHelper.d(TAG, "sqSDKSetAdChannelDataCallback activity=$activity callback=$callback")

        // A new adapter is added on every call. This method does not remove one added by an
        // earlier call.
        ConversionCallbackManager.getInstance().addCallback(object : ResultCallback2<Map<String, String>> {
            override fun onSuccess(statusCode: Int, params: Map<String, String>) {
                callback.onResult(statusCode, params)
            }

            override fun onFailure(statusCode: Int, msg: String) {
                errorCallback(statusCode, msg, callback)
            }

            override fun onError(statusCode: Int, errorMsg: String) {
                errorCallback(statusCode, errorMsg, callback)
            }
        })
    }

    /**
     * Stores the chosen locale id in UserInformation first, then builds a Configuration for it and
     * passes that locale's language and country codes to LanguageUtils.
     */
    override fun sqSDKSetLocalLanguage(activity: Activity, iso: Int) {
        LogHelper.d(TAG, "sqSDKSetLocalLanguage activity=$activity iso=$iso")
        // 配置app语言
        UserInformation.getInstance().setAppLocale(iso)
        val configuration: Configuration = LocaleUtils.createConfiguration(activity.applicationContext, iso)
        // Uses the Configuration.locale field directly rather than a locale list.
        val language: String = configuration.locale.getLanguage()
        val country: String = configuration.locale.getCountry()
        LanguageUtils.configAppLanguage(language, country)
    }

    /**
     * Wraps the caller's callback before storing it under SWITCH, so every switch result first
     * passes through the lifecycle and event-bus steps below. A null callback leaves the slot
     * unchanged.
     */
    override fun sqSDKSetSwitchAccountCallback(callback: SDKCallback?) {
        LogHelper.d(TAG, "sqSDKSetSwitchAccountCallback callback=$callback")
        // 设置切号的回调
        callback?.let {
            SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.SWITCH, object : SDKCallback() {
                override fun onResult(statusCode: Int, params: Map<String, String>) {
                    // Only status 1 dispatches lifecycle event 2.
                    if (statusCode == 1) {
                        // 上报生命周期切号登录事件
                        RiverSDKApplicationProxy.dispatchSDKLifecycleCallbacks(2)
                    }

                    val isLogout: String? = params["isLogout"]
                    // The LOGIN event is posted unless isLogout is exactly "1". A missing key
                    // counts as not a logout, so a result without isLogout still posts the event.
                    if (!("1" == isLogout)) {
                        EventBus.post(EventMessage("LOGIN", Event(statusCode, "success", params)))
                    }
                    // The original callback always receives the same status and parameters,
                    // whatever the branches above did.
                    callback.onResult(statusCode, params)
                }
            })
        }
    }

    /**
     * Passes the share request on unchanged. Every argument may be null, and all of them go to
     * ShareManager as given.
     */
    override fun sqSDKShareToSocialAPP(activity: Activity?, socialType: SocialType?, awardId: String?, imgUri: Uri?, serverId: String?, roleId: String?, roleName: String?, callback: SDKCallback?) {
        LogHelper.d(TAG, "sqSDKShareToSocialAPP activity=$activity socialType=$socialType awardId=$awardId imgUri=$imgUri serverId=$serverId roleId=$roleId roleName=$roleName callback=$callback")

        // The share work runs on TaskExecutor instead of the calling thread.
        TaskExecutor.getInstance().execute {
            LogHelper.d(TAG, "sqSDKShareToSocialAPP\$lambda\$3 \$serverId=$serverId \$roleId=$roleId \$roleName=$roleName \$awardId=$awardId \$activity=$activity \$socialType=$socialType \$imgUri=$imgUri \$callback=$callback")
            val info = ShareAwardInfo(serverId, roleId, roleName, awardId)
            val manager: ShareManager = ShareManager.getInstance()
            // A new ShareHandler is created for each share request.
            val handler: ShareHandler = ShareHandler()
            manager.share(activity, handler, info, socialType, imgUri, callback)
        }
    }

    /**
     * Adds only a debug log before delegating to the base class.
     */
    override fun sqSDKStopReportNetworkLatency(activity: Activity?) {
        LogHelper.d(TAG, "sqSDKStopReportNetworkLatency activity=$activity")
        super.sqSDKStopReportNetworkLatency(activity)
    }

    /**
     * Passes the three event strings to the data monitor unchanged, nulls included.
     */
    override fun sqSDKTrackGameEvent(eventType: String?, eventName: String?, eventValue: String?) {
        LogHelper.d(TAG, "sqSDKTrackGameEvent eventType=$eventType eventName=$eventName eventValue=$eventValue")
        RiverDataMonitor.getInstance().trackGameEvent(eventType, eventName, eventValue)
    }

    /**
     * Mirrors the bind flow. The unbind result's code and data go to the callback on success, and
     * its code and message go through errorCallback on failure.
     */
    override fun sqSDKUnbindPlatform(
        activity: Activity,
        userType: UserType,
        callback: SDKCallback
    ) {
        LogHelper.d(TAG, "sqSDKUnbindPlatform activity=$activity userType=$userType callback=$callback")
        // 执行解绑操作
        GlobalScope.launch(Dispatchers.Main) {
            // Suspends until the bind manager finishes the unbind for this platform type.
            val result = GlobalBindManager.unbindPlatform(activity, userType)
            if (result.isSuccess()) {
                LogHelper.i(TAG, "unbind success! userType=" + userType.name)
                callback.onResult(result.code, result.data)
                return@launch
            }
            // unbind error callback
            val msg: String = "unbind error! userType = ${userType.toString()} errorMsg=${result.message}"
            LogHelper.e(TAG, msg)
            errorCallback(result.code, result.message, callback)
        }
    }

    /**
     * 上报进入服务器及角色信息
     * @param activity
     * @param serverCode 服务器编码
     * @param roleId 角色ID
     * @param roleName 角色名称
     * @param roleLevel 角色等级
     * @param vipLevel 角色vip等级
     * @param diamonds 角色金币数
     * @param castleLevel 主城或皇冠等级
     */
    private fun handleReportServerApi(activity: Activity,
                                      serverCode: String,
                                      roleId: String,
                                      roleName: String,
                                      roleLevel: String,
                                      vipLevel: String,
                                      diamonds: String,
                                      castleLevel: String) {

        LogHelper.d(TAG, "handleReportServerApi activity=$activity serverCode=$serverCode roleId=$roleId roleName=$roleName roleLevel=$roleLevel vipLevel=$vipLevel diamonds=$diamonds castleLevel=$castleLevel")

        // Role data is saved locally first. Lifecycle event 4 and the deeplink report (which reads
        // the link before the ENTER_SERVER stage request takes it) then go out before the
        // ENTER_SERVER event and the server, resupply and tracker reports.
        val roleData = RoleData(serverCode, roleId, roleName, roleLevel, vipLevel, diamonds, castleLevel)

        // 更新角色信息
        GlobalLoginDao.saveRoleData(activity.getApplicationContext(),
                roleData.serverId,
                roleData.roleId,
                roleData.roleName,
                roleData.roleLevel)
        // 上报生命周期事件
        RiverSDKApplicationProxy.dispatchSDKLifecycleCallbacks(4)
        // 上报角色信息到deeplink模块
        DeepLinkManager.reportRole(activity, roleData)
        // 上报用户进入服务器
        EventBus.post(EventMessage("ENTER_SERVER", roleData))
        // The server report and resupply step use the same RoleData object that was posted to the
        // event bus just above.
        EnterServerManager.reportServerCodeAndRoleInfo(activity.getApplicationContext(), roleData)
        // The resupply plugin is notified with the activity itself, not the application context.
        ResupplyPlugin.getInstance().onEnterServer(activity)
        // 上报选区事件
        ReportTracker.getInstance().trackServerEnter(activity, roleData)

        // The custom dialog config is loaded only when CustomDialogManager accepts the webview
        // rule for this activity.
        if (CustomDialogManager.isWebviewRule(activity)) {
            CustomDialogManager.getInstance().loadDialogConfig(activity)
        }

        // 收集选区角色数据
        ServerReporter.report(activity.getApplicationContext(), 2, roleData, null)

        // Personal data collection runs only when the stored setting collectPPAction is exactly
        // the string "1".
        if (GlobalUserInformation.loadSettings(activity).collectPPAction == "1") {
            CollectPPManager.getInstance().report(activity, UserInformation.getInstance().userId)
        }

        // The area is compared without regard to case, so "ru" and "RU" both enter this branch.
        if ("RU".equals(GlobalUserInformation.getArea(), ignoreCase = true)) {
            // Builds a PurchaseInfo from the reported role fields together with the current user's
            // login account and id, then hands it to the RU purchase popup handler.
            val purchaseInfo: PurchaseInfo = PurchaseInfo()
            purchaseInfo.roleId = roleId
            purchaseInfo.roleName = roleName
            purchaseInfo.roleLevel = roleLevel
            purchaseInfo.serverId = serverCode
            purchaseInfo.loginAccount = UserInformation.getInstance().loginAccount
            purchaseInfo.userId = UserInformation.getInstance().userId
            PopupManagerProvider.getInstance().handleRuPurchase(activity, purchaseInfo)
        }
    }

    /**
     * 处理自动登录失败的情况<br></br>
     * @param activity 上下文
     * @param statusCode 状态码
     * @param errorMsg 错误描述
     * @param callback 自动登录的回调
     */
    private fun handleAutoLoginFailed(activity: Activity,
                                      statusCode: Int,
                                      errorMsg: String,
                                      callback: SDKCallback) {
        // Does not call the callback itself. The login manager receives the activity, code,
        // message and callback and decides how to report the error.
        LogHelper.d(TAG, "handleAutoLoginFailed activity=$activity errorCode=$statusCode errorMsg=$errorMsg callback=$callback")
        LogHelper.w(TAG, "autoLogin failed! errorCode = $statusCode errorMsg=$errorMsg")
        AccountManager.getLoginManager().onLoginError(activity, statusCode, errorMsg, callback)
    }

    /**
     * 处理登录成功的情况<br></br>
     * @param statusCode 登录状态，成功或者失败
     * @param params 登录回调参数
     * @param callback 自动登录或者login登录的登录回调
     */
    private fun handleLoginSuccess(
        statusCode: Int, params: Map<String, String>, callback: SDKCallback?
    ) {
        LogHelper.d(TAG, "handleLoginSuccess statusCode=$statusCode params=$params callback=$callback")
        LogHelper.i(TAG, "login success! statusCode=$statusCode params=$params")

        // The registered LOGIN callback wins over the parameter, which is used only when that slot
        // is empty. The parameter may be null here.
        val cb: SDKCallback? = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.LOGIN) ?: callback
        AccountManager.onLoginSuccess(params, cb)
    }

    /**
     * 指定平台登录<br></br>
     * @param activity 上下文
     * @param userType 登录平台
     * @param callback login回调
     */
    private fun login(activity: Activity, userType: UserType, callback: SDKCallback) {
        // Uses the same success handling as auto-login. On failure, the error goes to the
        // registered LOGIN callback if one exists, and otherwise to the caller's callback.
        LogHelper.d(TAG, "login activity=$activity userType=$userType callback=$callback")

        // In this path the LOGIN callback is stored inside the coroutine, unlike switchAccount,
        // which stores it before launching.
        GlobalScope.launch(Dispatchers.Main) {
            SDKCallbackInstance.getInstance()
                .setCallback(SDKCallbackInstance.SDKCallbackType.LOGIN, wrapLoginSDKCallback(callback))

            // Passes a null third argument, whose meaning is set by AccountManager.loginPlatform.
            val result = AccountManager.loginPlatform(activity, userType, null)
            if (result.isSuccess()) {
                handleLoginSuccess(result.code, result.data!!, callback)
                return@launch
            }

            LogHelper.e(TAG, "login error! userType=${userType.name} errorMsg=${result.message}")
            val cb: SDKCallback? = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.LOGIN) ?: callback
            errorCallback(result.code, result.message, cb)
        }
    }

    /**
     * 注销接口，可传入指定平台进行注销<br></br>
     * @param context 上下文
     * @param userType 可选，注销平台
     * @param callback 注销回调
     */
    private fun logout(context: Context, userType: UserType?, callback: SDKCallback) {
        LogHelper.d(TAG, "logout context=$context userType=$userType callback=$callback")

        GlobalScope.launch(Dispatchers.Main) {
            // A null userType is passed through to platformLogout unchanged, and the logout result
            // object decides which callback path runs.
            val logoutResult = AccountManager.platformLogout(context, userType)
            if (logoutResult.isSuccess()) {
                callback.onResult(logoutResult.code, logoutResult.data)
                return@launch
            }

            errorCallback(logoutResult.code, logoutResult.message, callback)
        }
    }

    /**
     * 打开外链（使用WebView打开）<br></br>
     * @param activity 上下文
     * @param url 要打开的链接
     * @param ext  扩展链接打开参数
     *         OPEN_WEBVIEW_STYLE：打开样式，2为dialog打开，其他为普通WebView打开
     * @param callback 打开外链回调
     */
    private fun openLinkByWebView(activity: Activity,
                                  url: String,
                                  ext: Bundle?,
                                  callback: ShowViewCallback?) {
        LogHelper.d(TAG, "openLinkByWebView activity=$activity url=$url ext=$ext callback=$callback")

        // Null extras or a missing OPEN_WEBVIEW_STYLE key both give style 1. Only the value 2
        // opens the dialog.
        val openStyle = ext?.getInt("OPEN_WEBVIEW_STYLE", 1) ?: 1
        // Style 2 can only come from non-null extras, so the non-null assertion on ext inside this
        // branch always holds.
        if (openStyle == 2) {
            // Each icon and the toolbar are shown unless their HIDE key is true. The logo is the
            // exception: HIDE_SDK_ICON defaults to true, so it stays hidden unless the key is set
            // to false. Zoom sizes default to 0 for both orientations.
            val dialogParam = DialogWebViewParams.Builder()
                .setShowBackIcon(!ext!!.getBoolean("HIDE_BACK_ICON", false))
                .setShowCloseIcon(!ext.getBoolean("HIDE_CLOSE_ICON", false))
                .setShowLogo(!ext.getBoolean("HIDE_SDK_ICON", true))
                .setShowToolBar(!ext.getBoolean("HIDE_TOOL_BAR", false))
                .setZoomSizeForLandscape(ext.getFloat("ZOOM_SIZE_FOR_LANDSCAPE", 0f))
                .setZoomSizeForPortrait(ext.getFloat("ZOOM_SIZE_FOR_PORTRAIT", 0f))
                .build()
            CommonDialogWebView(activity, url, dialogParam).show()
        } else {
            // Any style other than 2 opens a regular web page, and the extras are not passed on.
            WebLauncher.openWebPageWithExtras(activity, url, null)
        }
    }

    /**
     * 切号登录<br></br>
     * @param activity 上下文
     * @param type 登录平台
     * @param callback 登录回调
     */
    private fun switchAccount(activity: Activity,
                              type: UserType,
                              callback: SDKCallback) {
        LogHelper.d(TAG, "switchAccount activity=$activity type=$type callback=$callback")

        // The wrapped callback is stored under LOGIN before the coroutine starts, so it is already
        // registered when the login result comes back.
        SDKCallbackInstance.getInstance()
            .setCallback(SDKCallbackInstance.SDKCallbackType.LOGIN, wrapLoginSDKCallback(callback))

        GlobalScope.launch(Dispatchers.Main) {
            val bundle = DataBundle()
            bundle.putStringData("USERTYPE", type.toString())
            // The platform goes into the bundle as the type's string form under USERTYPE, and
            // loginWithBundle reads it from there.
            val result = AccountManager.loginWithBundle(activity, bundle)
            if (result.isSuccess()) {
                // On success, result data is assumed non-null and goes straight to
                // AccountManager.onLoginSuccess with the registered callback, or the caller's
                // callback if the slot is empty.
                val cb: SDKCallback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.LOGIN) ?: callback
                AccountManager.onLoginSuccess(result.data!!, cb)
                return@launch
            }

            LogHelper.w(TAG, "login error! type=${type.name} statusCode=${result.code} errorMsg=${result.message}")
            // On failure, the callback receives the result code and a map holding only the error
            // message under msg.
            val resultMsg: HashMap<String, String> = HashMap<String, String>(4)
            resultMsg.put("msg", result.message)

            val cb: SDKCallback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.LOGIN) ?: callback
            // Failure calls onResult directly instead of errorCallback, so it bypasses whatever
            // formatting errorCallback applies.
            cb.onResult(result.code, resultMsg)
        }
    }
}
