/*
 * Exercises GlobalSDKApi's web page jobs against a local SdkServer, with a fresh Robolectric
 * activity for each test. Several tests take the Intent the SDK started, open it as a
 * WebViewActivity and call the page's sdkCtrl JavaScript interface directly with a method name and
 * a JSON argument. Account flows go through LoginPresenter and AccountManager, launched in
 * coroutines on Dispatchers.Main. Every asynchronous wait goes through LocalServer.await. The
 * shared callback records show and dismiss events in viewEvents, in the order they happen.
 */
package com.lanrato.riversdk.global

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.lanrato.riversdk.bind.AccountManager
import com.lanrato.riversdk.core.callback.ShowViewCallback
import com.lanrato.riversdk.response.ApiResponse
import com.lanrato.riversdk.callback.ResultCallback2
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.model.DataBundle
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.webveiew.WebViewActivity
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod
import com.lanrato.riversdk.dialog2.DialogWebViewParams
import com.lanrato.riversdk.domain.DomainUrls
import com.lanrato.riversdk.global.webview.view.CommonDialogWebView
import com.lanrato.riversdk.global.webview.view.GlobalWebContentView
import com.lanrato.riversdk.globallogin.GlobalLoginDao
import com.lanrato.riversdk.login.LoginCacheManager
import com.lanrato.riversdk.presenter.LoginPresenter
import com.lanrato.riversdk.standin.LocalServer
import com.lanrato.riversdk.standin.SdkServer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The SDK's web page jobs through GlobalSDKApi: links, user center, FAQ, local FAQ; the pages' log
 * uploads (support page, logo taps) and the user center's migrate-code switch.
 */
@RunWith(RobolectricTestRunner::class)
class WebApiJobsTest {

    private lateinit var server: SdkServer
    private lateinit var activity: Activity
    private val api = GlobalSDKApi()
    private val viewEvents = mutableListOf<String>()
    private val callback = object : ShowViewCallback() {
        override fun onViewShow() {
            viewEvents.add("show")
        }

        override fun onViewDismiss() {
            viewEvents.add("dismiss")
        }
    }

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        LocalServer.giveNetwork(app)
        server = LocalServer.start(app)
        UserInformation.getInstance().init(app)
        LoginCacheManager.init(app)
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        LocalServer.stop(server)
    }

    private fun nextPage(): Intent {
        // nextStartedActivity removes the intent it returns, so each call reads the next one. A
        // missing intent fails at the component read below.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, intent.component!!.className)
        return intent
    }

    private fun open(page: Intent) = Robolectric.buildActivity(WebViewActivity::class.java, page).setup().get()

    /**
     * The shadow web view gives back the object registered under "sdkCtrl". Casting it to
     * SDKJSMethod lets a test call invoke as page script would.
     */
    private fun sdkCtrl(page: WebViewActivity) = shadowOf(page.contentView.sdkWebView).getJavascriptInterface("sdkCtrl") as SDKJSMethod

    /** The user center page, as the SDK opens it for the logged-in player. */
    private fun userCenter(): Intent {
        // The user center is always opened here with the privacy switch set to 1.
        GlobalLoginDao.setPrivacySwitch(activity, 1)
        api.sqSDKPresentUserCenterView(activity, callback)
        var page: Intent? = null
        // The page opens asynchronously, so the test polls until an intent has been started and
        // keeps that one.
        LocalServer.await { page = shadowOf(activity).nextStartedActivity; page != null }
        return page!!
    }

    @Test
    fun linkOpensInBrowserDialogOrWebPageAsTheCallerAsks() {
        // With no extras and no callback, the link goes to an ACTION_VIEW intent. The SDK appends
        // a query, hence the "?" right after the path.
        api.sqSDKOpenLink(activity, "https://game.example/event", null, null)
        val browser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertTrue(browser.dataString!!.startsWith("https://game.example/event?"))

        // OPEN_WEBVIEW_STYLE 2 opens the link in a CommonDialogWebView instead of an activity.
        api.sqSDKOpenLink(activity, "https://game.example/event", Bundle().apply { putInt("OPEN_WEBVIEW_STYLE", 2) }, callback)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is CommonDialogWebView && dialog.isShowing)
        dialog.dismiss()
        // Showing and then dismissing the dialog must reach the callback as "show" then "dismiss",
        // each once.
        assertEquals(listOf("show", "dismiss"), viewEvents)

        // A dialog with no link is not shown: the game hears nothing and the web view goes back once.
        viewEvents.clear()
        val empty = CommonDialogWebView(activity, "", DialogWebViewParams.Builder().build())
        empty.show()
        assertTrue(!empty.isShowing && viewEvents.isEmpty())

        // With a callback but no style extra, the link opens in WebViewActivity with
        // GlobalWebContentView as its content.
        api.sqSDKOpenLink(activity, "https://game.example/event", null, callback)
        val page = nextPage()
        assertEquals(GlobalWebContentView::class.java.name, page.getStringExtra("CONTENT_VIEW_PATH"))
        assertTrue(page.getStringExtra("URL")!!.startsWith("https://game.example/event?"))
    }

    @Test
    fun faqAndLocalFaqOpenInTheWebPage() {
        api.sqSDKPresentFAQView(activity, null)
        assertTrue(nextPage().getStringExtra("URL")!!.startsWith(DomainUrls.faqUrl!!))

        api.sqSDKPresentLocalFAQView(activity, null)
        // The local FAQ is a bundled asset page, with no query appended.
        assertEquals("file:///android_asset/faq/mus/en-US/index.html", nextPage().getStringExtra("URL"))
    }

    @Test
    fun userCenterOpensForALoggedInPlayer() {
        var registered: Int? = null
        // Registration makes the account exist on the server; the callback records a status code
        // whichever way registration ends.
        LoginPresenter().register(activity, "neo", "secret1", object : ResultCallback2<Map<String, String>> {
            override fun onSuccess(statusCode: Int, result: Map<String, String>) { registered = statusCode }
            override fun onFailure(statusCode: Int, errorMsg: String) { registered = statusCode }
            override fun onError(statusCode: Int, errorMsg: String) { registered = statusCode }
        })
        LocalServer.await { registered != null }
        var login: ApiResponse? = null
        val account = DataBundle().apply {
            putStringData("USERTYPE", "NORMAL_TYPE")
            putStringData("LOGIN_USERNAME", "neo")
            putStringData("LOGIN_PWD", "secret1")
        }
        // Logs in with the username and password from the DataBundle; the test waits for a
        // non-null response and then checks the stored login status.
        GlobalScope.launch(Dispatchers.Main) { login = AccountManager.loginWithBundle(activity, account) }
        LocalServer.await { login != null }
        assertTrue(UserInformation.getInstance().loginStatus)

        val page = userCenter()
        assertEquals(WebViewActivity::class.java.name, page.component!!.className)
        // The user center is a hash-routed page: its parameters follow "#/home?".
        val url = page.getStringExtra("URL")!!
        // Surrounding loginUID with "&" on both sides checks the whole user id as a middle
        // parameter, not a prefix of a longer value.
        assertTrue(url, url.contains("#/home?") && url.contains("&loginUID=" + UserInformation.getInstance().userId + "&"))
        assertTrue(url, url.contains("userName=neo"))
    }

    @Test
    fun supportPageUploadsTheLogForItsWorkOrder() {
        api.sqSDKPresentFAQView(activity, null)
        // uploadLog takes feedbackId, uploadId and token; the assertion below expects feedbackId
        // to be sent as uploadRelateId.
        sdkCtrl(open(nextPage())).invoke("uploadLog", """{"feedbackId":"fb7","uploadId":"up7","token":"tk7"}""")
        LocalServer.await { server.getReceived("td/upload").isNotEmpty() }
        val upload = server.getReceived("td/upload")[0].params
        assertEquals(listOf("fb7", "up7", "tk7"), listOf(upload["uploadRelateId"], upload["uploadId"], upload["token"]))
    }

    @Test
    fun fiveLogoTapsUploadTheSalvagedLogAndDeleteIt() {
        api.sqSDKPresentFAQView(activity, null)
        val page = open(nextPage())
        val logo = page.findViewById<View>(ResourceUtils.getResourceId(page, "iv_sdk_icon"))
        // Five clicks on the page's logo trigger the log upload.
        repeat(5) { logo.performClick() }
        LocalServer.await { server.getReceived("td/upload").isNotEmpty() }
        // The uploaded file is looked up under cacheDir/river_log by the fileName the upload sent.
        // Waiting until it no longer exists shows that the upload is followed by deletion.
        val salvaged = File(File(page.cacheDir, "river_log"), server.getReceived("td/upload")[0].params["fileName"]!!)
        LocalServer.await { !salvaged.exists() }
    }

    @Test
    fun userCenterSwitchesToTheMigrateCodesUser() {
        var guest: ApiResponse? = null
        // A guest login comes first, so there is a current user whose UID must differ from the
        // account switched to.
        GlobalScope.launch(Dispatchers.Main) { guest = AccountManager.loginPlatform(activity, UserType.ANYNOMOUS_TYPE, null) }
        LocalServer.await { guest != null }
        val heard = mutableListOf<Map<String, String>>()
        api.sqSDKSetSwitchAccountCallback(object : SDKCallback() {
            // Each result is stored as a copy of params with the status code added under "code".
            override fun onResult(statusCode: Int, params: Map<String, String>) { heard.add(params + ("code" to "$statusCode")) }
        })

        // switchAccount is called with type "mg", extend "MG-7" and pw "pw7" through the user
        // center page's sdkCtrl.
        sdkCtrl(open(userCenter())).invoke("switchAccount", """{"callback":"onSwitch","type":"mg","extend":"MG-7","pw":"pw7"}""")
        LocalServer.await { heard.isNotEmpty() }
        assertEquals("1", heard[0]["code"])
        // The switched account's UID must differ from the guest's and become the current userId.
        assertNotEquals(guest!!.data!!["UID"], heard[0]["UID"])
        assertEquals(heard[0]["UID"], UserInformation.getInstance().userId)
    }
}
