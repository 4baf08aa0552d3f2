/*
 * Acts as the resupply factory: create() picks the first registered purchase handler whose filter
 * accepts a resupply's store data and wraps it in a ResupplyRetryHandler. Accepted resupplies stay
 * in pendingResupplies until their callback reports success. Role, uid and login account cached
 * from the ENTER_SERVER event fill in missing user and role fields, either at once in create() or
 * later for every pending entry when the event arrives. Lifecycle callbacks reset the cached role
 * on init, login, logout and destroy.
 */
package com.lanrato.riversdk.ooap

import com.lanrato.riversdk.resupplymodel.ResupplyInfo
import com.lanrato.riversdk.resupplytask.BaseResupplyHandler
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.purchase.model.OrderInfo
import com.lanrato.riversdk.data.RoleData
import com.lanrato.riversdk.purchasechain2.BasePurchaseHandler
import com.lanrato.riversdk.purchasechain2.PurchaseHandlerChain
import com.lanrato.riversdk.resupply.ResupplyRetryHandler
import com.lanrato.riversdk.resupply2.ResupplyPlugin
import com.lanrato.riversdk.eventbus.EventBus
import com.lanrato.riversdk.eventbus.EventListener2
import com.lanrato.riversdk.StringUtils
import com.lanrato.riversdk.resupplycallback.ResupplyCallback
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 补单工厂:为能处理该补单的支付处理器创建补单处理器,
 * 并在进服后为待补单的订单补全用户和角色信息
 */
object OoapManager : ResupplyPlugin.ResupplyFactory {

    /**
     * 支付处理器注册表
     */
    val filterRegistry: PurchaseHandlerChain = PurchaseHandlerChain()
    /**
     * Copy-on-write, so completePendingResupplies iterates over a snapshot while callbacks remove
     * entries.
     */
    private val pendingResupplies: MutableList<ResupplyInfo> = CopyOnWriteArrayList<ResupplyInfo>()
    private var roleData: RoleData? = null
    private var userId: String? = null
    /**
     * Unlike roleData, uid and loginAccount are not cleared by the lifecycle callbacks; they
     * change only on the next ENTER_SERVER event.
     */
    private var loginAccount: String? = null

    init {

        RiverSDKApplicationProxy.registerSDKLifecycleCallbacks(object : RiverSDKApplicationProxy.SDKLifecycleCallback {
            override fun onLogin() {
                // With roleData null, completeOrderInfo fills nothing until the next ENTER_SERVER
                // event.
                roleData = null
            }

            override fun onLogout() {
                roleData = null
            }

            override fun onDestroy() {
                roleData = null
            }

            override fun onInit() {
                roleData = null
            }

            override fun onEnterServer() {
            }
        })
        EventBus.register(object : EventListener2<RoleData>(eventType = "ENTER_SERVER") {
            override fun onReceive(t: RoleData) {
                roleData = t
                loginAccount = UserInformation.getInstance().loginAccount
                userId =UserInformation.getInstance().userId
                // Resupplies created before entering the server get the role data now.
                completePendingResupplies(roleData, userId, loginAccount)
            }
        })
    }

    /**
     * 找到能处理该补单的支付处理器,创建对应的补单处理器
     * @param name 补单处理器名
     */
    override fun create(name: String, resupplyInfo: ResupplyInfo): BaseResupplyHandler? {
        val context = RiverSDKApplicationProxy.getContext()
        // Handlers are checked in registry order and the first accepting one wins; if none
        // accepts, null is returned and nothing is added to the pending list.
        for (purchaseHandler: BasePurchaseHandler in filterRegistry.getHandlers()) {
            //有能处理该资源的handler
            if (purchaseHandler.getResupplyFilter().accept(context,resupplyInfo.storePurchaseData)) {
                // Added on each accepted call, so creating twice for the same resupply leaves two
                // entries, and a success removes only the first match.
                pendingResupplies.add(resupplyInfo)
                //订单缺少用户或角色信息时补全
                val orderInfo : OrderInfo = resupplyInfo.orderInfo
                completeOrderInfo(orderInfo, roleData, userId, loginAccount)
                //1个资源对应1个handler与其请求结果的监听
                val ooapResupplyCallback : OoapResupplyCallback = OoapResupplyCallback(purchaseHandler)
                return ResupplyRetryHandler(name,resupplyInfo,ooapResupplyCallback)
            }
        }
        return null
    }

     /**
     * 将数据修改到订单信息实体类
     */
    private fun completeOrderInfo(orderInfo: OrderInfo, roleData: RoleData?, uid: String?, loginAccount: String?) {
        LogHelper.d("OOAPManager", "completedOrderUserAndRoleInfo orderInfo=$orderInfo roleData=$roleData uid=$uid loginAccount=$loginAccount")
        // Fills only when role, uid and account are all known and the order lacks a uid or role
        // id; then all six fields are overwritten, e.g. an order with its uid set but an empty
        // roleId also gets its uid replaced.
        if (roleData != null && (!StringUtils.isEmpty(uid)) && (!StringUtils.isEmpty(loginAccount))) {
            if (StringUtils.isEmpty(orderInfo.getUid()) || StringUtils.isEmpty(orderInfo.getRoleId())) {
                orderInfo.setServerId(roleData.serverId)
                orderInfo.setRoleId(roleData.roleId)
                orderInfo.setRoleName(roleData.roleName)
                orderInfo.setRoleLevel(roleData.roleLevel)
                orderInfo.setUid(uid)
                orderInfo.setLoginAccount(loginAccount)
            }
        }
    }

    private fun completePendingResupplies(roleData: RoleData?, uid: String?, loginAccount: String?) {
        LogHelper.d("OOAPManager", "completedUserAndRoleInfoIfNeed roleData=$roleData uid=$uid loginAccount=$loginAccount")
        if (pendingResupplies.isEmpty()) {
            return
        }
        for (resupplyInfo: ResupplyInfo in pendingResupplies) {
            ResupplyPlugin.getInstance().attachRoleInfo(resupplyInfo.orderInfo, roleData, uid, loginAccount)
        }
    }

    /**
     * 包装支付处理器的补单回调,补单成功后把该补单从待补全列表中移除
     */
    class OoapResupplyCallback(private val handler: BasePurchaseHandler) : ResupplyCallback<JSONObject> {

        override fun onResupplySuccess(responseInfo: JSONObject?, resupplyInfo: ResupplyInfo) {
            // Only success removes the entry; after a failure or cancel it stays pending and still
            // receives role info on the next ENTER_SERVER event.
            pendingResupplies.remove(resupplyInfo)
            handler.onResupplySuccess(responseInfo, resupplyInfo)
        }

        override fun onResupplyFailure(errorMsg: String, resupplyInfo: ResupplyInfo) {
            handler.onResupplyFailure(errorMsg, resupplyInfo)
        }

        override fun onResupplyCancel() {
            handler.onResupplyCancel()
        }

    }
}
