/*
 * Runs the account flows of AccountManager, LoginPresenter and GlobalBindManager against a local
 * SdkServer started for each test. It checks the results, what the server received per endpoint,
 * and what GlobalLoginDao and UserInformation hold afterwards. Suspending calls are launched on
 * the main dispatcher by run and polled with LocalServer.await until they finish. Verification
 * codes are read back with server.codeFor. events collects the EventBus events of one type for the
 * logout and account-switch checks.
 */
package com.lanrato.riversdk.bind

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.lanrato.riversdk.Base64Encoder
import com.lanrato.riversdk.DeviceInfo
import com.lanrato.riversdk.SignUtils2
import com.lanrato.riversdk.callback.ResultCallback2
import com.lanrato.riversdk.core.activity.ProxyActivity
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.model.DataBundle
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.domain.DomainUrls
import com.lanrato.riversdk.event.Event
import com.lanrato.riversdk.eventbus.EventBus
import com.lanrato.riversdk.eventbus.EventListener2
import com.lanrato.riversdk.globallogin.GlobalLoginDao
import com.lanrato.riversdk.login.LoginCacheManager
import com.lanrato.riversdk.presenter.LoginPresenter
import com.lanrato.riversdk.response.ApiResponse
import com.lanrato.riversdk.settings.CloudSettingsMgr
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
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowContextImpl

/** The login jobs through AccountManager against the SDK server stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {

    private lateinit var server: SdkServer
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        LocalServer.giveNetwork(app)
        server = LocalServer.start(app)
        // UserInformation and LoginCacheManager are initialised with the application before each
        // test, so every login below finds them ready.
        UserInformation.getInstance().init(app)
        LoginCacheManager.init(app)
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        LocalServer.stop(server)
    }

    /**
     * Launches block on the main dispatcher and polls until it has stored its value. Comparing by
     * identity with NONE tells "not finished" apart from any real result, so a block that returns
     * null still ends the wait.
     */
    private fun <T> run(block: suspend () -> T): T {
        var result: Any? = NONE
        GlobalScope.launch(Dispatchers.Main) { result = block() }
        LocalServer.await { result !== NONE }
        @Suppress("UNCHECKED_CAST")
        return result as T
    }

    /**
     * Builds a DataBundle of string entries; the login calls below read USERTYPE and the LOGIN_*
     * keys from it.
     */
    private fun bundle(vararg pairs: Pair<String, String>) = DataBundle().apply { pairs.forEach { putStringData(it.first, it.second) } }

    /**
     * Returns the live list that the registered listener appends to. Call it before the action
     * under test, because only events posted after registration are collected.
     */
    private fun events(type: String): MutableList<Event> {
        val got = mutableListOf<Event>()
        EventBus.register(object : EventListener2<Event>(eventType = type) {
            override fun onReceive(t: Event) {
                got.add(t)
            }
        })
        return got
    }

    @Test
    fun guestLoginIsRememberedForTheNextAutoLogin() {
        val guest = run { AccountManager.loginPlatform(activity, UserType.ANYNOMOUS_TYPE, null) }
        assertEquals(guest.message, 1, guest.code)
        assertEquals(UserType.ANYNOMOUS_TYPE.toString(), GlobalLoginDao.getUserType(activity))

        val again = run { AccountManager.autoLogin(activity) }
        assertEquals(again.message, 1, again.code)
        assertEquals(guest.data!!["UID"], again.data!!["UID"])
        // Both the guest login and the auto login went through direct_login, and they yield the
        // same UID.
        assertEquals(2, server.getReceived("direct_login").size)
    }

    @Test
    fun registerThenAccountLoginAndAnEmptyPasswordIsRefused() {
        val registered = arrayOfNulls<Any>(2)
        // registered keeps the status and the new UID, and the later password login must return
        // that same UID.
        LoginPresenter().register(activity, "neo", "secret1", object : ResultCallback2<Map<String, String>> {
            override fun onSuccess(statusCode: Int, result: Map<String, String>) { registered[0] = statusCode; registered[1] = result["UID"] }
            override fun onFailure(statusCode: Int, errorMsg: String) { registered[0] = statusCode }
            override fun onError(statusCode: Int, errorMsg: String) { registered[0] = statusCode }
        })
        LocalServer.await { registered[0] != null }
        assertEquals(1, registered[0])

        // An empty password gives code 0. The next login, with the registered password, still
        // succeeds.
        val empty = run { AccountManager.loginWithBundle(activity, bundle("USERTYPE" to "NORMAL_TYPE", "LOGIN_USERNAME" to "neo", "LOGIN_PWD" to "")) }
        assertEquals(0, empty.code)

        val login = run { AccountManager.loginWithBundle(activity, bundle("USERTYPE" to "NORMAL_TYPE", "LOGIN_USERNAME" to "neo", "LOGIN_PWD" to "secret1")) }
        assertEquals(login.message, 1, login.code)
        assertEquals(registered[1], login.data!!["UID"])
        // After the account login, GlobalLoginDao holds the username that was used.
        assertEquals("neo", GlobalLoginDao.getUsername(activity))
    }

    @Test
    fun emailCodeLoginIsKeptByTheServerForAutoLogin() {
        val sent = arrayOfNulls<Int>(1)
        LoginPresenter().sendVerifyCode(activity, UserType.EMAIL_TYPE, bundle("LOGIN_PLATFORM_ACCOUNT" to "neo@example.com"),
            object : ResultCallback2<Map<String, String>> {
                override fun onSuccess(statusCode: Int, result: Map<String, String>) { sent[0] = statusCode }
                override fun onFailure(statusCode: Int, errorMsg: String) { sent[0] = statusCode }
                override fun onError(statusCode: Int, errorMsg: String) { sent[0] = statusCode }
            })
        LocalServer.await { sent[0] != null }
        assertEquals(1, sent[0])

        val email = run {
            AccountManager.loginWithBundle(activity, bundle("USERTYPE" to "EMAIL_TYPE",
                "LOGIN_PLATFORM_ACCOUNT" to "neo@example.com", "LOGIN_VERIFY_CODE" to server.codeFor("neo@example.com")))
        }
        assertEquals(email.message, 1, email.code)

        val auto = run { AccountManager.autoLogin(activity) }
        assertEquals(auto.message, 1, auto.code)
        assertEquals(email.data!!["UID"], auto.data!!["UID"])
        // Here the auto login goes once through auto_login_v2/sdk_login, not through direct_login
        // as after a guest login.
        assertEquals(1, server.getReceived("auto_login_v2/sdk_login").size)
        // This device has no Widevine id, so the server knows it by its hashed Android id.
        assertEquals(activity.packageName + "_" + SignUtils2.sign(DeviceInfo.getAndroidId(activity)),
            server.getReceived("auto_login_v2/sdk_login")[0].params["autoLoginId"])
    }

    @Test
    fun phoneCodeRequestAndLogin() {
        val sent = arrayOfNulls<Int>(1)
        // The phone number and area code go in one bundle, which is reused for the login once
        // USERTYPE and the code are added.
        val phone = bundle("LOGIN_PLATFORM_ACCOUNT" to "5550100", "LOGIN_AREA_CODE" to "1")
        LoginPresenter().sendVerifyCode(activity, UserType.PHONE_TYPE, phone, object : ResultCallback2<Map<String, String>> {
            override fun onSuccess(statusCode: Int, result: Map<String, String>) { sent[0] = statusCode }
            override fun onFailure(statusCode: Int, errorMsg: String) { sent[0] = statusCode }
            override fun onError(statusCode: Int, errorMsg: String) { sent[0] = statusCode }
        })
        LocalServer.await { sent[0] != null }
        assertEquals(1, sent[0])
        // The area code reaches phone_login/send_ebl as phoneCode.
        assertEquals("1", server.getReceived("phone_login/send_ebl")[0].params["phoneCode"])

        phone.putStringData("USERTYPE", "PHONE_TYPE")
        phone.putStringData("LOGIN_VERIFY_CODE", server.codeFor("5550100"))
        val login = run { AccountManager.loginWithBundle(activity, phone) }
        assertEquals(login.message, 1, login.code)
    }

    @Test
    fun googleSignInWithoutACredentialProviderAnswersWithAnError() {
        // This Robolectric's credential service never answers; a device without one is what is meant.
        Shadow.extract<ShadowContextImpl>(activity.application.baseContext).setSystemService("credential", null)
        val google = run { AccountManager.loginPlatform(activity, UserType.GOOGLE_TYPE, null) }
        // Any code but 1 passes, as long as it comes with a non-empty message; the point is that
        // an error is returned.
        assertNotEquals(1, google.code)
        assertTrue(google.message, google.message.isNotEmpty())
    }

    @Test
    fun bindOnTheWebAndUnbind() {
        run { AccountManager.loginPlatform(activity, UserType.ANYNOMOUS_TYPE, null) }
        server.putSetting("fbLoginType", "2")
        CloudSettingsMgr.init(activity.application, DomainUrls.sdkStartupUrl)
        // The test waits until the settings fetched from the server read loginMode 2, so the bind
        // below runs with that setting in place.
        LocalServer.await { CloudSettingsMgr.getFacebookSettings(activity).loginMode == 2 }

        var bound: ApiResponse? = null
        // loginAndCheckBind does not return until the browser's answer comes back. It is launched
        // without run, so the test can drive ProxyActivity in the meantime.
        GlobalScope.launch(Dispatchers.Main) { bound = GlobalBindManager.loginAndCheckBind(activity, UserType.FACEBOOK_TYPE) }
        var proxyIntent: Intent? = null
        // The bind starts ProxyActivity, and the test polls Robolectric's record of started
        // activities for that intent.
        LocalServer.await { proxyIntent = shadowOf(activity).nextStartedActivity; proxyIntent != null }
        val proxy = Robolectric.buildActivity(ProxyActivity::class.java, proxyIntent).setup()
        // The browser comes back through the deep link with the web server's answer.
        val answer = """{"result":1,"msg":"bound","data":{"IS_BIND_FB":"1","FB_NAME":"Neo"}}"""
        // The answer is Base64-encoded and then URL-encoded into the data parameter. newIntent
        // delivers it to the ProxyActivity already running, and the waiting bind then completes.
        proxy.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("riversdkproxy://riversdk_fb?data=" + Uri.encode(Base64Encoder.encode(answer.toByteArray())))))
        LocalServer.await { bound != null }
        assertEquals(bound!!.message, 1, bound!!.code)
        assertEquals("1", bound!!.data!!["IS_BIND_FB"])

        val unbound = run { GlobalBindManager.unbindPlatform(activity, UserType.FACEBOOK_TYPE) }
        assertEquals(unbound.message, 1, unbound.code)
        // Unbinding makes exactly one facebook/sdk_unbind request.
        assertEquals(1, server.getReceived("facebook/sdk_unbind").size)
    }

    @Test
    fun logoutClearsTheUser() {
        // Registered before the login, so the single logout event is caught.
        val logouts = events(AccountManager.EVENT_LOGOUT)
        run { AccountManager.loginPlatform(activity, UserType.ANYNOMOUS_TYPE, null) }
        assertTrue(UserInformation.getInstance().userId.isNotEmpty())

        val out = run { AccountManager.platformLogout(activity, null) }
        assertEquals(out.message, 1, out.code)
        // Logout empties the user id and stores NULL_TYPE as the user type.
        assertEquals("", UserInformation.getInstance().userId)
        assertEquals(UserType.NULL_TYPE.toString(), GlobalLoginDao.getUserType(activity))
        assertEquals(1, logouts.size)
    }

    @Test
    fun switchAccountReportsTheNewUser() {
        val switches = events(AccountManager.EVENT_SWITCH_ACCOUNT)
        val guest = run { AccountManager.loginPlatform(activity, UserType.ANYNOMOUS_TYPE, null) }
        val email = bundle("USERTYPE" to "EMAIL_TYPE", "LOGIN_PLATFORM_ACCOUNT" to "trinity@example.com",
            "LOGIN_VERIFY_CODE" to server.codeFor("trinity@example.com"))
        val switched = run { AccountManager.loginWithBundle(activity, email) }
        assertEquals(switched.message, 1, switched.code)
        // An email login while a guest is logged in switches accounts. The UID changes and
        // isUidChanged is "1". single() requires exactly one switch event, and that event must
        // carry the new UID.
        assertNotEquals(guest.data!!["UID"], switched.data!!["UID"])
        assertEquals("1", switched.data!!["isUidChanged"])
        assertEquals(switched.data!!["UID"], switches.single().data["UID"])
    }

    /**
     * NONE is a private marker object that run uses to mean "no result yet".
     */
    private companion object {
        val NONE = Any()
    }
}
