/*
 * Builds the URLs of the SDK's web pages and starts WebViewActivity on them. URL building is
 * delegated to WebUrlParams: a Bundle of public params with the target page under "url" is turned
 * into a map by RequestEntity.obtain and rendered to a string by parseMap2URLString. When the page
 * must open logged in, that string is also wrapped as the "forward" of a signed dir-login link.
 * getUrlForType picks the builder from a WebType. The openers that start an activity themselves
 * all go through createWebIntent, which sets the bridge class, injection name, presenter, content
 * view and URL extras before adding the caller's extras.
 */
package com.lanrato.riversdk.web2

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.webveiew.WebViewActivity
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil.WebType
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.domain.DomainUrls
import com.lanrato.riversdk.globalutils.ResourceAdapters
import com.lanrato.riversdk.userdata.GlobalUserInformation

object WebLauncher : WebViewUtil() {
    /**
     * The same class path that createWebIntent sends as the bridge class, so getSupportList
     * reports the methods of the bridge the page is actually given.
     */
    private const val JS_METHOD_CLASS_PATH = "com.lanrato.riversdk.global.webview.model.GlobalJSMethod"

    /**
     * Read from the UI adapter on each access, so a content view class changed on the adapter is
     * used by the next page opened.
     */
    private val activityContentViewPath
        get() = ResourceAdapters.uiAdapter.getWebContentViewClass()

    /**
     * Opens url in the SDK web page, with extras (such as WEB_VIEW_ORIENTATION) for the page.
     */
    fun openWebView(activity: Activity, url: String, extras: Bundle?) {
        openWebPageWithExtras(activity, url, extras)
    }

    /** url with the SDK's public params added. */
    fun appendParams(url: String): String {
        return WebUrlParams.putPublicParams2URL(url)
    }

    /** url wrapped as the forward of the signed dir-login link (the page opens logged in). */
    fun appendLoginDir(url: String): String {
        return getDirLoginUrl(url)
    }

    /**
     * url wrapped as the forward of the signed dir-login link when a user is logged in, unchanged
     * otherwise; public params are not added again.
     */
    fun appendLoginParams(url: String): String {
        // When no user is logged in, the url comes back as is, with no dir-login wrapping.
        if (!UserInformation.getInstance().loginStatus) {
            return url
        }
        // Unlike appendLoginDir, the url becomes the forward directly, without going through
        // putPublicParams2URL first.
        return WebViewUtil.parseMap2URLString(WebUrlParams.getDirLoginParamsMap(url))
    }

    /** The bridge methods a page may call on sdkCtrl (sent to pages so they can check for one). */
    fun getSupportList(): ArrayList<String> {
        // A missing bridge class yields an empty list instead of an exception, so pages are told
        // no method is supported.
        val bridge = try {
            Class.forName(JS_METHOD_CLASS_PATH)
        } catch (e: ClassNotFoundException) {
            return ArrayList()
        }
        // Class.methods holds only public methods, inherited ones included. Only methods taking
        // exactly one String stay, and those declared on Object are dropped. The names are then
        // de-duplicated and sorted, so the list comes out in the same order on each call.
        return bridge.methods
            .filter { it.parameterTypes.size == 1 && it.parameterTypes[0] == String::class.java }
            .filter { it.declaringClass != Any::class.java && java.lang.reflect.Modifier.isPublic(it.modifiers) }
            .map { it.name }
            .distinct()
            .sorted()
            .toCollection(ArrayList())
    }

    /**
     * 打开webActivity，可附带额外的Intent参数
     */
    fun openWebView(
        activity: Activity?, webType: WebType?, bundle: Bundle?,
        otherBundle: Bundle?
    ) {
        // Both activity and webType must be non-null: the !! operators throw NullPointerException
        // before any URL is built. bundle only shapes the URL, while otherBundle becomes the
        // intent extras.
        openWebPageWithExtras(
            activity!!,
            getUrlForType(activity, webType!!, bundle),
            otherBundle
        )
    }

    fun openWebPage(
        activity: Activity, webType: WebType, bundle: Bundle?
    ) {
        // The bundle here only feeds the URL builder; no extras reach the activity.
        openWebPageWithExtras(activity, getUrlForType(activity, webType, bundle), null)
    }

    /**
     * 打开公共的WebActivity页面
     *
     * @param activity
     * @param url      即将打开的url
     */
    fun openPublicWebPage(activity: Activity, url: String) {
        // getDirLoginUrl adds the public params to the page url and wraps it as the forward of a
        // signed dir-login link.
        val url2Open = getDirLoginUrl(url)
        openWebPageWithExtras(activity, url2Open, null)
    }

    /**
     * 获取(忘记密码)的链接
     *
     * @return
     */
    fun getFindPwdUrl(): String {
        // The find-password page is built as a user-center map, so it also records a user-center
        // "open" event and carries originUserType, even though nothing is opened here.
        return WebViewUtil.parseMap2URLString(
            WebUrlParams.getUserCenterMap(
                DomainUrls.findPwdUrl
            )
        )
    }

    /**
     * Public params with the install-service page as "url"; getPublicParamsPageUrl below differs
     * only in targeting dmaServiceUrl.
     */
    fun getPublicParamsUrl(): String {
        val bundle = WebUrlParams.getPublicParams()
        bundle.putString("url", DomainUrls.installServiceUrl)
        return WebViewUtil.parseMap2URLString(RequestEntity.obtain(bundle))
    }

    /**
     * 获取带公共参数和皮肤品牌的链接
     *
     * @return
     */
    fun getSkinBrandedUrl(): String {
        // getPublicParams already holds skinBrand with this same value, so this put overwrites it
        // with an equal one.
        val bundle = WebUrlParams.getPublicParams()
        bundle.putString("url", DomainUrls.privacyUrl)
        bundle.putString("skinBrand", GlobalUserInformation.platformId)
        return WebViewUtil.parseMap2URLString(RequestEntity.obtain(bundle))
    }

    /**
     * 获取带公共参数和皮肤品牌的链接
     *
     * @return
     */
    fun getSkinBrandedPublicUrl(): String {
        // Same build as getSkinBrandedUrl, but targeting servicePrivacyUrl.
        val bundle = WebUrlParams.getPublicParams()
        bundle.putString("url", DomainUrls.servicePrivacyUrl)
        bundle.putString("skinBrand", GlobalUserInformation.platformId)
        return WebViewUtil.parseMap2URLString(RequestEntity.obtain(bundle))
    }

    /**
     * This and getAlternateUrl return the domain URLs as they are, with no public params and no
     * login wrapping, unlike the other getters here.
     */
    fun getDirectUrl(): String {
        return DomainUrls.vgmPrivacyUrl
    }

    fun getAlternateUrl(): String {
        return DomainUrls.vgmServiceUrl
    }

    /**
     * 打开选择支付网页
     *
     * @param activity
     */
    fun openSelectRecharge(activity: Activity, purchaseInfo: PurchaseInfo?) {
        // The same bundle serves twice. getSelectRechargeParams reads "purchase_info" from it to
        // fill the URL, and it is also passed as intent extras, so WebViewActivity receives the
        // PurchaseInfo too. A null purchaseInfo is stored as null, and the URL then carries no
        // purchase fields.
        val startActivityIntentExtras = Bundle(4)
        startActivityIntentExtras.putSerializable("purchase_info", purchaseInfo)
        startWebActivity(
            activity,
            getUrlForType(activity, WebType.SELECT_RECHARGE, startActivityIntentExtras),
            activityContentViewPath,
            startActivityIntentExtras
        )
    }

    /**
     * 以指定内容视图打开WebViewActivity
     *
     * @param activity
     */
    fun startWebActivity(
        activity: Activity,
        url: String,
        contentViewPath: String,
        startActivityIntentExtras: Bundle?
    ) {
        val intent = createWebIntent(
            activity, url, contentViewPath, startActivityIntentExtras
        )
        activity.startActivity(intent)
    }

    /**
     * 获取已经登录的进入WebView业务首页的链接
     *
     * @param forwardUrl
     * @return
     */
    fun getDirLoginUrl(forwardUrl: String): String {
        // Two steps: public params are added to the page url first, and that whole result becomes
        // the forward of the signed dir-login map. The login params (uid, sign, timeStamp and so
        // on) sit on the outer link.
        val fullUrl = buildPublicUrl(forwardUrl)
        val dirLoginUrl = WebViewUtil.parseMap2URLString(WebUrlParams.getDirLoginParamsMap(fullUrl))
        return dirLoginUrl
    }

    /**
     * 返回带 sdk 公共参数的链接
     *
     * @param forwardUrl 即将打开的url
     * @return String
     */
    fun buildPublicUrl(forwardUrl: String): String {
        return WebUrlParams.putPublicParams2URL(forwardUrl)
    }

    /**
     * 获取抛出去包含参数的FAQ链接
     */
    fun getFAQUrl(
        context: Context?,
        webType: WebType,
        bundle: Bundle?
    ): String {
        // Only the FAQ type is handled, and every other type returns the empty string. Unlike the
        // FAQ case in getUrlForType, this link is not wrapped in dir-login.
        var url = ""
        when (webType) {
            WebType.FAQ -> {
                val faqMap = WebUrlParams.getFAQMapWithoutLogin()
                url = WebViewUtil.parseMap2URLString(faqMap)
            }
            else -> {}
        }
        return url
    }

    /**
     * 获取默认链接
     */
    fun getDefaultUrl(): String {
        // An empty page url still goes through buildPublicUrl, so the dir-login forward carries
        // the public params with an empty "url" entry.
        return getDirLoginUrl("")
    }

    /**
     * 打开WebViewActivity，可附带额外的Intent参数
     *
     * @param activity
     * @param url
     */
    fun openWebPageWithExtras(
        activity: Activity,
        url: String,
        startActivityIntentExtras: Bundle?
    ) {
        // Every opener that doesn't wait for a result ends here, using the content view class from
        // the UI adapter.
        startWebActivity(
            activity, url, activityContentViewPath, startActivityIntentExtras
        )
    }

    fun openWebPageForResult(activity: Activity, url: String, requestCode: Int) {
        // The page's result comes back to this activity's onActivityResult with this requestCode.
        // No extras are passed.
        openWebPageForResultWithPath(
            activity, url, activityContentViewPath, null, requestCode
        )
    }

    fun getPublicParamsPageUrl(): String {
        val bundle = WebUrlParams.getPublicParams()
        bundle.putString(
            "url",
            DomainUrls.dmaServiceUrl
        )
        return WebViewUtil.parseMap2URLString(RequestEntity.obtain(bundle))
    }

    /**
     * 在startActivityForResult 后接收返回结果
     *
     * @param activity
     * @param url
     * @param requestCode
     */
    fun openWebPageForResultWithPath(
        activity: Activity, url: String, contentViewPath: String,
        startActivityIntentExtras: Bundle?, requestCode: Int
    ) {
        LogHelper.i(
            WebViewUtil.TAG,
            "openWebViewForResult requestCode = $requestCode"
        )
        val intent = createWebIntent(
            activity, url, contentViewPath, startActivityIntentExtras
        )
        activity.startActivityForResult(intent, requestCode)
    }

    /**
     * 使用原始数据装配url
     */
    fun buildUrlWithParams(forwardUrl: String, params: Bundle?): String {
        // Raw assembly: unlike putPublicParams2URL, no public params are added, only forwardUrl
        // under "url" plus the given entries.
        return WebUrlParams.putParams2URL(forwardUrl, params)
    }

    /**
     * 新建webIntent
     *
     * @param activity
     * @param url
     */
    fun createWebIntent(
        activity: Activity?,
        url: String,
        contentViewPath: String,
        bundle: Bundle?
    ): Intent {
        // The fixed extras name the bridge class, the JS injection name, the presenter class, the
        // content view and the URL that WebViewActivity is started with.
        val intent = Intent(activity, WebViewActivity::class.java)
        //传递JS工具类的类路径
        intent.putExtra(
            "JS_METHOD_CLASS_PATH",
            "com.lanrato.riversdk.global.webview.model.GlobalJSMethod"
        )
        //传递JS对象的注入名称
        intent.putExtra("INJECT_OBJECT_NAME", "sdkCtrl")
        //WebViewActivity的Presenter的类路径
        intent.putExtra(
            "ACTIVITY_PRESENTER_CLASS_PATH",
            "com.lanrato.riversdk.global.webview.presenter.WVActivityPresenter"
        )
        //设置内容视图
        intent.putExtra("CONTENT_VIEW_PATH", contentViewPath)
        //设置Url
        intent.putExtra("URL", url)
        // putExtras runs last, so a caller's bundle holding a key such as "URL" or
        // "CONTENT_VIEW_PATH" replaces the value set above. For example, extras with URL="b" open
        // "b" instead of url.
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        return intent
    }

    /**
     * 根据类型打开对应的 webview 页面
     * @param activity
     */
    fun openWebViewByType(activity: Activity?, webType: WebType, bundle: Bundle?) {
        val url = getUrlForType(activity, webType, bundle)
        // This path hands the URL to WebViewUtil.openUrl and does not go through createWebIntent.
        WebViewUtil.openUrl(activity, url)
    }

    /**
     * 根据类型获取对应的 webview 的 url
     * @param context
     * @param webType
     * @param bundle
     * @return
     */
    fun getUrlForType(context: Context?, webType: WebType, bundle: Bundle?): String {
        // Types without a branch fall into else and return the empty string, which callers then
        // open as is. FAQ, NOTIFICATION_FUNCTION and FLOATVIEW_MENU come back wrapped in
        // dir-login. ACCOUNT and the two recharge types carry public params without that wrap.
        // WRITE_USER_INFO is wrapped in the complete-info link instead.
        var url: String = ""
        when (webType) {
            WebType.FAQ -> {
                val faqMap = WebUrlParams.getFAQMap()
                url = WebViewUtil.parseMap2URLString(faqMap)
            }
            WebType.ACCOUNT -> {
                url = WebViewUtil.parseMap2URLString(
                    WebUrlParams.getUserCenterMap(ResourceAdapters.uiAdapter.getUserCenterUrl())
                )
            }
            WebType.RECHARGE -> {
                val rechargeMap =
                    WebUrlParams.getRechargeParams(context, bundle)
                url = WebViewUtil.parseMap2URLString(rechargeMap)
            }
            WebType.SELECT_RECHARGE -> {
                val selectMap =
                    WebUrlParams.getSelectRechargeParams(context, bundle)
                url = WebViewUtil.parseMap2URLString(selectMap)
            }
            WebType.NOTIFICATION_FUNCTION -> url = WebViewUtil.parseMap2URLString(
                WebUrlParams.getNotificationFunctionMap(context, bundle)
            )
            WebType.FLOATVIEW_MENU -> url = WebViewUtil.parseMap2URLString(
                WebUrlParams.getFloatViewMenuMap(context, bundle)
            )
            WebType.WRITE_USER_INFO -> url = WebViewUtil.parseMap2URLString(
                WebUrlParams.getWriterUserInfoMap(context)
            )
            else -> {}
        }
        return url
    }

    /**
     * 根据类型打开对应的 webview 页面（支持onActivityResult）
     * @param activity
     */
    fun openWebPageForResultByType(
        activity: Activity, webType: WebType, urlBundle: Bundle?,
        requestCode: Int
    ) {
        // The URL is resolved against this activity before opening, so a type without a branch
        // opens the empty string and waits for a result on requestCode.
        val url = getUrlForType(activity, webType, urlBundle)
        openWebPageForResult(activity, url, requestCode)
    }
}
