/*
 * Assembles the parameter maps behind the SDK's web page URLs. getPublicParams collects device,
 * game, role and login fields from the SDK and user singletons into a fresh Bundle on every call.
 * Each page builder then puts its own keys on top, including the target page under "url", and
 * RequestEntity.obtain turns the bundle into a map. Pages that open logged in are rendered to a
 * string and nested as the "forward" of buildSignedBundle, which adds a signature over uid, login
 * token, game code, timestamp and secret key. Because a later put overwrites an earlier one, the
 * order of the puts decides which value each key ends with.
 */
package com.lanrato.riversdk.web2

import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.AppsInfo
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil
import com.lanrato.riversdk.domain.DomainUrls
import com.lanrato.riversdk.hostdr.HostDRManager
import com.lanrato.riversdk.sign.SignUtils
import com.lanrato.riversdk.userdata.GlobalUserInformation
import com.lanrato.riversdk.StringUtils
import com.lanrato.riversdk.util.TimeUtils

class WebUrlParams {

    companion object {

        fun getPublicParams(): Bundle {
            // Values are read from the singletons at call time, so bundles built before and after
            // login differ. The 24 is only an initial capacity.
            val params = Bundle(24)
            params.putString(
                "devicePlate",
                SDKInformation.getInstance().deviceModel
            )
            params.putString(
                "gameId",
                SDKInformation.getInstance().getConfigDataMap().getStringData(
                    "PRODUCTID"
                )
            )
            params.putString("serverId", UserInformation.getInstance().getServerId())
            params.putString("roleId", UserInformation.getInstance().getRoleId())
            params.putString(
                "roleName",
                UserInformation.getInstance().getRoleName()
            )
            params.putString(
                "roleLevel",
                UserInformation.getInstance().getRoleLevel()
            )
            params.putString(
                "zone",
                UserInformation.getInstance().getAppLanguage()
            )
            params.putString("country", SDKInformation.getInstance().getTimeZone())
            // Example: a login account "MVFN:abc" gives userName "abc", while loginAccount keeps
            // "MVFN:abc". replace removes every occurrence of the text, not only a leading one.
            val loginAccount: String = UserInformation.getInstance().getLoginAccount()
            params.putString("userName", loginAccount.replace("MVFN:", ""))
            params.putString("apps", AppsInfo.getInstance().getApps())
            params.putString("gpid", SDKInformation.getInstance().getAppId())
            params.putString("loginUID", UserInformation.getInstance().getUserId())
            params.putString(
                "loginSign",
                UserInformation.getInstance().getLoginToken()
            )
            params.putString(
                "loginTimestamp",
                UserInformation.getInstance().getLoginTimeStamp()
            )
            params.putString("loginAccount", loginAccount)
            params.putString(
                "userId",
                UserInformation.getInstance().getUserId()
            )
            params.putString(
                "sdkToken",
                SDKInformation.getInstance().getDataBundle().getStringData(
                    "RiverSDK.DeepLink"
                )
            )
            // A fresh timestamp is taken on each call, and several builders below put a newer
            // timeStamp over it.
            params.putString("timeStamp", TimeUtils.getTimeStamp())
            params.putString(
                "skinBrand",
                GlobalUserInformation.platformId
            )
            // 是否支持视频压缩
            params.putString(
                "isSupportVideoCompress",
                "1"
            )
            // 是否支持sdk诊断
            params.putString(
                "isSupportSdkDiagnosis",
                "1"
            )
            return params
        }

        /**
         * Re-read from UserInformation on every access, so it follows changes of the current user
         * type.
         */
        private val curUserTypeIndex: Int
            get() = UserInformation.getInstance().getCurUserType().getIndex()

        fun getRechargeParams(context: Context?, purchaseBundle: Bundle?): Map<String, String> {
            // A missing bundle, a missing key or a value of another type all give null. Because
            // the call is .let rather than ?.let, the block also runs when the bundle is null and
            // maps that case to null.
            val purchaseInfo: PurchaseInfo? = purchaseBundle?.getSerializable(
                "purchase_info"
            ).let {
                if (it is PurchaseInfo) {
                    it
                } else {
                    null
                }
            }
            // Targets the store pay page; getSelectRechargeParams below differs only in targeting
            // storeSelectUrl.
            return buildPurchaseParams(DomainUrls.storePayUrl, purchaseInfo).let { RequestEntity.obtain(it) }
        }

        fun getSelectRechargeParams(context: Context?, purchaseBundle: Bundle?): Map<String, String> {
            val purchaseInfo: PurchaseInfo? = purchaseBundle?.getSerializable(
                "purchase_info"
            ).let {
                if (it is PurchaseInfo) {
                    it
                } else {
                    null
                }
            }
            return RequestEntity.obtain(
                buildPurchaseParams(DomainUrls.storeSelectUrl, purchaseInfo)
            )
        }

        fun getFAQMap(): Map<String, String> {
            // The FAQ page gets public params, and its rendered URL becomes the forward of the
            // signed dir-login map, so the FAQ opens logged in. getFAQMapWithoutLogin stops before
            // this wrap.
            val bundle = getPublicParams()
            bundle.putString(
                "url",
                DomainUrls.faqUrl
            )
            val dirLoginUrl: String = WebViewUtil.parseMap2URLString(RequestEntity.obtain(bundle))
            return getDirLoginParamsMap(dirLoginUrl)
        }

        fun getFloatViewMenuMap(context: Context?, bundle: Bundle?): Map<String, String> {
            // getNotificationFunctionMap builds the same keys. Both put sdkToken again with the
            // value getPublicParams already holds, and they give "language" and "appLanguage" the
            // same value.
            val params = getPublicParams()
            params.putString("origin", "sdk")
            params.putString(
                "sdkToken",
                SDKInformation.getInstance().getDataBundle().getStringData(
                    "RiverSDK.DeepLink"
                )
            )
            params.putString(
                "gameCode",
                SDKInformation.getInstance().getConfigDataMap().getStringData(
                    "GAMECODE"
                )
            )
            val deviceModel: String? = SDKInformation.getInstance().getDeviceModel()
            params.putString("plat", deviceModel)
            var appLanguage: String? = UserInformation.getInstance().getAppLanguage()
            params.putString("language", appLanguage)
            appLanguage = UserInformation.getInstance().getAppLanguage()
            params.putString("appLanguage", appLanguage)
            params.putString(
                "cid",
                "sdk"
            )
            params.putString(
                "scid",
                "sdk"
            )
            // The target page comes from the caller's bundle, and a null bundle or a missing key
            // puts null here. The rendered URL is then wrapped in dir-login.
            params.putString("url", bundle?.getString("url"))

            //获取DirLogin链接
            val dirLoginUrl: String = WebViewUtil.parseMap2URLString(RequestEntity.obtain(params))
            return getDirLoginParamsMap(dirLoginUrl)
        }

        fun getNotificationFunctionMap(context: Context?, bundle: Bundle?): Map<String, String> {
            val params = getPublicParams()
            params.putString("origin", "sdk")
            params.putString(
                "sdkToken",
                SDKInformation.getInstance().getDataBundle().getStringData(
                    "RiverSDK.DeepLink"
                )
            )
            params.putString(
                "gameCode",
                SDKInformation.getInstance().getConfigDataMap().getStringData(
                    "GAMECODE"
                )
            )
            val deviceModel: String? = SDKInformation.getInstance().getDeviceModel()
            params.putString("plat", deviceModel)
            var appLanguage: String? = UserInformation.getInstance().getAppLanguage()
            params.putString("language", appLanguage)
            appLanguage = UserInformation.getInstance().getAppLanguage()
            params.putString("appLanguage", appLanguage)
            params.putString(
                "cid",
                "sdk"
            )
            params.putString(
                "scid",
                "sdk"
            )
            params.putString("url", bundle?.getString("url"))

            //获取DirLogin链接
            val dirLoginUrl: String = WebViewUtil.parseMap2URLString(RequestEntity.obtain(params))
            return getDirLoginParamsMap(dirLoginUrl)
        }

        fun getDirLoginParamsMap(forwardUrl: String): Map<String, String> {
            // The outer link points at the dir-login page, and forwardUrl travels inside it as
            // "forward".
            val bundle = buildSignedBundle(
                DomainUrls.dirLoginUrl,
                forwardUrl
            )

            return RequestEntity.obtain(bundle)
        }

        /**
         * Same signed bundle as getDirLoginParamsMap, but the outer link points at
         * completionUserInfoUrl.
         */
        fun getCompleteInfoParamsMap(forwardUrl: String): Map<String, String> {
            val bundle = buildSignedBundle(DomainUrls.completionUserInfoUrl, forwardUrl)
            return RequestEntity.obtain(bundle)
        }

        /**
         * 使用原始数据直装配Url
         */
        fun putParams2URL(url: String, params: Bundle?): String {
            // putAll runs after "url" is set, so a "url" entry in params replaces the given url.
            // For example, url "a" with params {url="b"} renders with "b" as the target.
            val data = Bundle()
            data.putString("url", url)
            if (params != null) {
                data.putAll(params)
            }
            return WebViewUtil.parseMap2URLString(RequestEntity.obtain(data))
        }

        /**
         * url加公共参数
         */
        fun putPublicParams2URL(url: String): String {
            val params = getPublicParams()
            params.putString("url", url)
            return WebViewUtil.parseMap2URLString(RequestEntity.obtain(params))
        }

        fun getWriterUserInfoMap(context: Context?): Map<String, String> {
            val params = getPublicParams()
            // The single timestamp read here is both signed and sent, replacing the one from
            // getPublicParams, so the value sent matches the value signed.
            val timeStamp: String? = TimeUtils.getTimeStamp()
            val loginAccount: String? = UserInformation.getInstance().getLoginAccount()
            // Signed input is loginAccount, then timeStamp, then PASSPORTKEY. Kotlin's + on a
            // nullable String writes the text "null" for a null part.
            val intoken = loginAccount + timeStamp + SDKInformation.getInstance().getConfigDataMap().getStringData(
                "PASSPORTKEY"
            )
            val token: String? = SignUtils.sign(intoken)
            params.putString("loginName", loginAccount)
            params.putString("token", token)
            params.putString("timeStamp", timeStamp)
            // "?" is appended to the profile page before it becomes the forward of the
            // complete-info link, not of the dir-login link.
            params.putString("url", DomainUrls.registProfileUrl + "?")

            val dirLoginUrl: String = WebViewUtil.parseMap2URLString(RequestEntity.obtain(params))
            return getCompleteInfoParamsMap(dirLoginUrl)
        }

        fun getUserCenterMap(host: String?): Map<String, String> {
            // The event is recorded on every call, including builds that never open a page, such
            // as getFindPwdUrl.
            RiverDataMonitor.getInstance().trackUserCenter("open")
            val param = getPublicParams()
            val userCenterTag: String? = GlobalUserInformation.loadSettings(
                RiverSDKApplicationProxy.getContext()
            ).userCenterTag
            // customTag is added only when the stored setting is non-empty; otherwise the key is
            // absent.
            if (StringUtils.isNotEmpty(userCenterTag)) {
                param.putString("customTag", userCenterTag)
            }
            // Overwrites the timestamp from getPublicParams with a newer one.
            param.putString("timeStamp", TimeUtils.getTimeStamp())
            param.putString("url", host)
            // The current user type index is sent as a decimal string, for example 4 becomes "4".
            param.putString("originUserType", curUserTypeIndex.toString())
            return RequestEntity.obtain(param)
        }

        /**
         * Same FAQ target as getFAQMap but without the signed dir-login wrap.
         */
        fun getFAQMapWithoutLogin(): Map<String, String> {
            val param = getPublicParams()
            param.putString("url", DomainUrls.faqUrl)
            return RequestEntity.obtain(param)
        }

        /**
         * 封装Purchase参数
         *
         * @param url
         * @param purchaseInfo
         * @return
         */
        private fun buildPurchaseParams(url: String?, purchaseInfo: PurchaseInfo?): Bundle {
            val params = getPublicParams()
            // With a null purchaseInfo, neither "url" nor any purchase field is put, which leaves
            // only the public params and timeStamp. With a PurchaseInfo, its serverId, roleId,
            // roleName and roleLevel overwrite the current user's values from getPublicParams.
            if (purchaseInfo != null) {
                params.putString("url", url)
                params.putString("productId", purchaseInfo.getProductId())
                params.putString("serverId", purchaseInfo.getServerId())
                params.putString("roleId", purchaseInfo.getRoleId())
                params.putString("roleName", purchaseInfo.getRoleName())
                params.putString("roleLevel", purchaseInfo.getRoleLevel())
                params.putString("cpOrderId", purchaseInfo.getCpOrderId())
                params.putString("cpProductId", purchaseInfo.getCpProductId())
                params.putString("remark", purchaseInfo.getRemark())
                params.putString(
                    "tagCurrency",
                    purchaseInfo.getTagCurrency()
                )
                params.putString("tagMoney", purchaseInfo.getTagMoney())
                params.putString(
                    "productDesc",
                    purchaseInfo.getProductDesc()
                )
            }
            params.putString("timeStamp", TimeUtils.getTimeStamp())
            return params
        }

        /**
         * 组装已签名的公共参数
         */
        private fun buildSignedBundle(dir: String?, forwardUrl: String?): Bundle {
            var forwardUrl = forwardUrl
            // The host is swapped only for a non-empty forward. An empty or null forward skips
            // this and also the "forward" key below.
            if (StringUtils.isNotEmpty(forwardUrl)) {
                forwardUrl = HostDRManager.getInstance().replaceWebLink2BrandHost(forwardUrl)
            }
            val infoMap = SDKInformation.getInstance().getConfigDataMap()
            val productId: String? = infoMap.getStringData("PRODUCTID")
            val gameCode: String? = infoMap.getStringData("GAMECODE")
            val secretKey: String? = infoMap.getStringData("SECRETKEY")
            val zone: String? = UserInformation.getInstance().getAppLanguage()
            val serverId: String? = UserInformation.getInstance().getServerId()
            val timestamp: String? = TimeUtils.getTimeStamp()
            val loginName: String? = UserInformation.getInstance().getLoginAccount()
            val uid: String? = UserInformation.getInstance().getUserId()
            val loginToken: String? = UserInformation.getInstance().getLoginToken()
            val passportKey: String? = infoMap.getStringData("PASSPORTKEY")
            val params = Bundle(16)
            // The signature input is, in order, uid, loginToken, gameCode, timestamp and
            // secretKey. The secret key goes only into the signature and is never put in the
            // bundle. A null part shows up as the text "null" in the joined string.
            val token: String? = SignUtils.sign(uid + loginToken + gameCode + timestamp + secretKey)
            // Here "url" is the outer page (dir-login or complete-info), and the page to reach
            // travels as "forward".
            params.putString("url", dir)
            params.putString("loginName", loginName)
            params.putString("loginToken", loginToken)
            params.putString("uid", uid)
            params.putString("sign", token)
            params.putString("timeStamp", timestamp)
            params.putString("zone", zone)
            params.putString("serverId", serverId)
            params.putString("gameId", productId)
            params.putString("gameCode", gameCode)
            // The forward is the host-replaced value from above. A null or empty forward leaves no
            // "forward" key, so the link points at the outer page alone.
            if (StringUtils.isNotEmpty(forwardUrl)) {
                params.putString("forward", forwardUrl)
            }
            return params
        }

        const val USER_TYPE_0 = 0
        const val USER_TYPE_1 = 1
        const val USER_TYPE_2 = 2
        const val USER_TYPE_4 = 4
        const val USER_TYPE_5 = 5
        const val USER_TYPE_6 = 6
        const val USER_TYPE_7 = 7
        const val USER_TYPE_9 = 9
    }
}
