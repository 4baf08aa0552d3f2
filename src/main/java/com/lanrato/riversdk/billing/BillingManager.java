package com.lanrato.riversdk.billing;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseIntArray;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingConfig;
import com.android.billingclient.api.BillingConfigResponseListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.GetBillingConfigParams;
import com.android.billingclient.api.InAppMessageResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.purchasecallback.Callback;
import com.lanrato.riversdk.GooglePlayUtils;
import com.lanrato.riversdk.StringUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 谷歌支付管理类，负责与谷歌通信实现谷歌支付
 */
public class BillingManager implements PurchasesUpdatedListener {
    private static final String TAG = "BillingManagerV6";

    // 服务初始化标签
    private static final String INIT_TASK_TAG = "INIT_TASK";
    // 查询订阅是否支持的标签
    private static final String SUBS_SUPPORT_TAG_NAME = "SUBS_SUPPORT_TAG";
    // 查询历史订单标签
    private static final String QUERY_PURCHASE_TASK_TAG = "QUERY_PURCHASE_TASK";
    // 查询商品标签
    private static final String QUERY_PRODUCT_TASK_TAG = "QUERY_PRODUCT_TASK";
    // 查询商品列表标签
    private static final String QUERY_PRODUCT_LIST_TAG = "QUERY_PRODUCTLIST_TAG";
    // 支付流程标签
    private static final String LAUNCH_FLOW_TASK_TAG = "LAUNCH_FLOW_TASK";
    // 消耗标签
    private static final String CONSUME_TASK_TAG = "CONSUME_TASK";
    // 确认标签
    private static final String ACKNOWLEDGE_TAG_NAME = "ACKNOWLEDGE_TAG";
    // 显示应用内消息标签
    private static final String SHOW_IN_APP_MESSAGES_TAG = "SHOW_IN_APP_MESSAGES_TAG";
    // 获取商店当前配置标签
    private static final String BILLING_CONFIG_TAG = "GET_BILLING_CONFIG_TAG";

    /**
     * Response code produced inside this class rather than by the billing library. It is used only
     * by INTERNAL_ERROR_RESULT and isRetryableError. isRetryableError treats it as retryable, and
     * RETRY_LIMITS has no entry for it, so it gets the default limit of one retry.
     */
    private static final int INTERNAL_ERROR_CODE = -101;

    /**
     * Value handed to Callback<Integer>.onSuccess when init or the subscription check succeeds; no
     * other success value is ever sent to those listeners.
     */
    private static final int SUCCESS_CODE = 1;

    /**
     * Maximum retries per (task tag, response code) pair, read by shouldRetry. Codes with no entry
     * fall back to a limit of 1.
     */
    private static final SparseIntArray RETRY_LIMITS = new SparseIntArray();

    static {
        // Response code -1 may be retried twice, so a task that keeps failing with it is attempted
        // up to three times before the failure is reported.
        RETRY_LIMITS.put(-1, 2);
        // Response code -3 gets a single retry, the same as the default used for codes without an
        // entry.
        RETRY_LIMITS.put(-3, 1);
    }
    /**
     * Fed to onQueryProductsResult by queryInventory when retry is requested but the client is
     * null, so that case goes through the normal retry path. Its non-empty debug message becomes
     * the failure text, giving "[-101]An internal error occurred.".
     */
    private static final BillingResult INTERNAL_ERROR_RESULT = BillingResult.newBuilder().setResponseCode(INTERNAL_ERROR_CODE).setDebugMessage("An internal error occurred.").build();
    public static final BillingResult PRODUCT_UNAVAILABLE_RESULT = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE).setDebugMessage("Requested product is not available for purchase.").build();
    private static final BillingResult DISCONNECTED_RESULT = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED).setDebugMessage("Service connection is disconnected.").build();
    /** 谷歌应用key，用于校验支付签名 */
    private String publicKey = "";
    /**
     * SkuDetails or ProductDetails passed to the latest launchPurchaseFlow. handlePurchase
     * compares every incoming purchase against its product id, so a second launch before the first
     * completes changes what the first purchase is checked against. destroy sets it back to null.
     */
    private Object productDetails;

    /**
     * Purchase callback of the latest launchPurchaseFlow. onPurchasesUpdated drops every update
     * while this is null, including purchases that arrive before any launch or after destroy.
     */
    Callback<Purchase> listener;
    /**
     * Built lazily by init, executeServiceRequest or areSubscriptionsSupported2, always with this
     * object as the purchases-updated listener. It is null after destroy, and most tasks check for
     * that before use and report a failure instead.
     */
    BillingClient billingClient;
    /**
     * Application context from the latest call that supplied one. It is used for localized error
     * lookups, for retries, and by getBillingConfig, which takes no context of its own.
     */
    private Context context;
    /**
     * Task most recently handed to executeServiceRequest or startConnection. onPurchasesUpdated
     * retries a failed purchase only while this is still the launch-flow task, so any request
     * issued after a launch turns that retry off.
     */
    private TaskRunnable currentTask = null;
    /**
     * Current connection attempt. startConnection replaces it whenever no setup is in progress,
     * marking the old one invalid first. isServiceConnected reads its connected flag.
     */
    private ServiceConnection serviceConnection;
    /**
     * Retry counts keyed by (task tag, response code). Keys are per tag, not per task instance, so
     * tasks running together under one tag draw on one count. The per-purchase consume tasks of a
     * batch are one such group.
     */
    private final Map<Pair<String, Integer>, Integer> retryCounts = new HashMap<>();

    /**
     * 判断订阅功能是否可用
     */
    @Deprecated
    private boolean areSubscriptionsSupported2() {
        // Builds a client on demand. With neither a client nor a context there is nothing to ask,
        // so the answer is false.
        if (billingClient == null) {
            if (context == null) {
                return false;
            }

            billingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases()
                .setListener(this)
                .build();
        }
        // isFeatureSupported answers synchronously on whatever client exists; only an OK response
        // counts as supported, and any other code is logged and gives false.
        BillingResult billingResult =
                billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            LogHelper.w(TAG, "areSubscriptionsSupported() got an error response: "
                    + billingResult.getResponseCode());
        }
        return billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    /**
     * 支付结果回调触发
     *
     * @param billingResult 购买返回的结果
     * @param purchases     购买的商品列表
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        LogHelper.d(TAG, "Purchase Updated. Response code: " + billingResult.getResponseCode());
        LogHelper.d(TAG, "Purchase Updated. Response msg: " + billingResult.getDebugMessage());
        LogHelper.d(TAG, "Purchase Updated. purchases list: " + StringUtils.toLogString(purchases));

        // Updates are reported only to the purchase listener set by launchPurchaseFlow; without
        // one they are logged and dropped.
        if (listener == null) {
            return;
        }

        // A retryable failure of the purchase flow relaunches it through retryTaskIfNeeded, but
        // only while the launch task is still the current task. Once the retry budget for that tag
        // and code is spent, the failure falls through to the listener below.
        if (currentTask != null && "LAUNCH_FLOW_TASK".equals(currentTask.getTag()) && retryTaskIfNeeded(currentTask, billingResult)) {
            return;
        }
        // 支付结果是成功的
        if (isResultOk(billingResult)) {
            // An OK result with a null or empty purchase list is still reported as failure 10005,
            // using the localized billing error text.
            if (purchases == null || purchases.size() == 0) {
                // BillingResult正常，但是订单列表为空
                LogHelper.w(TAG, "Purchase Updated. billingResult is failed!!! purchases list is empty!!!");
                listener.onFailure(10005, getLocalizedError("r1_gp_billing_exception"));
            } else {
                // 成功的订单列表
                for (Purchase purchase : purchases) {
                    // Each purchase is checked and reported on its own, so one update can produce
                    // several listener callbacks, successes and failures mixed.
                    handlePurchase(purchase);
                }
            }
        } else {
            // The failure text prefers the library's debug message and falls back to
            // BillingError.describe of the code. For example, code 1 with an empty debug message
            // becomes "[1]" followed by the described text.
            String msg = StringUtils.isNotEmpty(billingResult.getDebugMessage()) ? billingResult.getDebugMessage() : BillingError.describe(billingResult.getResponseCode());
            String logmsg = "[" + billingResult.getResponseCode() + "]" + msg;
            LogHelper.w(TAG, "Purchase Updated. billingResult is failed!!! msg=" + logmsg);
            listener.onFailure(10005, logmsg);
        }
    }

    private boolean isServiceConnected() {
        // True only between a successful setup and the next disconnect report. A null connection
        // counts as not connected, which makes executeServiceRequest reconnect.
        return serviceConnection != null && serviceConnection.connected;
    }

    public void querySubscriptionPurchases(Context context, Callback<List<Purchase>> listener) {
        queryPurchases(context,BillingClient.ProductType.SUBS, listener);
    }

    /**
     * Marking the old connection invalid makes its pending setup callback discard its queued
     * tasks, and stops it from running further queued tasks if it is in the middle of running
     * them.
     */
    private void invalidateServiceConnection() {
        if (serviceConnection != null) {
            serviceConnection.markInvalid();
            serviceConnection = null;
        }
    }

    public void queryInAppPurchases(Context context, Callback<List<Purchase>> listener) {
        queryPurchases(context,BillingClient.ProductType.INAPP, listener);
    }

    /**
     * 查询itemType商品的历史订单
     */
    private void queryPurchases(Context context, final String itemType, final Callback<List<Purchase>> listener) {
        LogHelper.i(TAG, context, itemType, listener);

        // A null context keeps the previously stored one, which retries and getBillingConfig will
        // keep using.
        if (context != null) {
            this.context = context.getApplicationContext();
        }

        // The task reports through onQueryPurchasesFinished, which applies the retry rules before
        // the listener hears anything.
        QueryPurchasesTask queryPurchaseTask = new QueryPurchasesTask(QUERY_PURCHASE_TASK_TAG, listener, itemType);
        executeServiceRequest(context, queryPurchaseTask);
    }

    /**
     * 初始化billingClient
     */
    public void init(final Context context, String publicKey, final Callback<Integer> listener) {

        // Setup is skipped when a client exists, the last connection is still connected and the
        // library reports ready. The listener then succeeds at once and the passed public key is
        // not stored.
        if (billingClient != null && isServiceConnected() && billingClient.isReady()) {
            LogHelper.d(TAG, "Already setup.");
            listener.onSuccess(SUCCESS_CODE);
            return;
        }

        LogHelper.d(TAG, "Creating Billing client.");

        if (context == null) {
            LogHelper.e(TAG, "init failed!!! context is null");
            // getLocalizedError(null) always returns the built-in fallback text, because an empty
            // resource name is never looked up.
            listener.onFailure(10003, getLocalizedError(null));
            return;
        }

        // Only the application context is stored in the field, so the manager never keeps the
        // caller's activity there.
        this.context = context.getApplicationContext();
        this.publicKey = publicKey;

        // A new client replaces any earlier one here, including a client that exists but is not
        // connected.
        billingClient = BillingClient.newBuilder(this.context)
            .enablePendingPurchases()
            .setListener(this)
            .build();

        LogHelper.d(TAG, "Starting setup.");
        // startConnection is called directly because InitTask reads the setup result that
        // onBillingSetupFinished places in params just before running it.
        InitTask initTask = new InitTask(INIT_TASK_TAG, listener, context);
        startConnection(initTask);
    }

    /**
     * 消费商品
     *
     * @param context   上下文信息
     * @param purchases 要消费的商品列表
     * @param listener  消费结果回调 {consume_fail_map:key - Purchase,values - BillingError, consume_succ_list:List<Purchase>}
     */
    public void consumePurchases(Context context, List<Purchase> purchases, Callback<Map<String, Object>> listener) {
        LogHelper.i(TAG, context, purchases, listener);
        if (context != null) {
            this.context = context.getApplicationContext();
        }

        // 消费失败map
        Map<Purchase, BillingError> failMap = new HashMap<Purchase, BillingError>();
        // 消费成功列表
        List<Purchase> succList = new ArrayList<>();

        // This map, failMap and succList are shared by every per-purchase task of the batch. The
        // two keys are added only when the result of the last purchase arrives.
        Map<String, Object> consumeResult = new HashMap<>();

        // Each purchase gets its own task, and only the entry at the last index is flagged
        // lastone. An empty list starts no task, so the listener is never called.
        for (int i = 0; i < purchases.size(); i++) {
            consumeNextPurchase(context,
                    purchases.get(i),
                    failMap,
                    succList,
                    consumeResult,
                    i == purchases.size() - 1,
                    listener);
        }
    }

    /**
     * Diagnostics are logged only for BILLING_UNAVAILABLE, where the Play services state and the
     * Play Store and services versions help explain a setup failure.
     */
    private void logPlayServicesStatus(Context context, int code) {
        if (code == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
            LogHelper.d(TAG, "google play service is " + isGooglePlayServicesAvailable2(context)
                    + "，谷歌商店版本=" + GooglePlayUtils.getPlayStoreVersion(context)
                    + "，谷歌服务版本=" + GooglePlayUtils.getGmsVersion(context));
        }
    }

    private boolean isGooglePlayServicesAvailable2(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    /**
     * Routes a task to a connection in one of three ways. With no client, it runs the task at
     * once, and the task's own null check reports failure. It joins a connection whose setup is
     * still pending. Otherwise it discards the old connection and starts a new one whose setup
     * callback will run the task.
     */
    private void startConnection(final TaskRunnable task) {
        // 当前任务设置
        currentTask = task;
        // With no client, InitTask instead sees null params and reports an init error.
        if (billingClient == null) {
            LogHelper.d(TAG, "startServiceConnection failed because the billClient is null!!!. the next task is " + task.getTag());
            if (currentTask != null) {
                currentTask.run();
            }
        } else if (serviceConnection != null && serviceConnection.isSettingUp()) {
            // A connection is being set up: the task waits for it with the tasks before it (a
            // batch consume or acknowledge queues one task per purchase).
            serviceConnection.addTask(task);
        } else {
            // The old connection is invalidated first, so a late setup callback from it cannot
            // also run its queued tasks.
            invalidateServiceConnection();
            serviceConnection = new ServiceConnection(task);
            // 开始链接
            billingClient.startConnection(serviceConnection);
        }
    }

    /**
     * 消耗下一个交易，如果交易为空则结束消耗
     */
    private void consumeNextPurchase(final Context context,
                                     final Purchase purchase,
                                     final Map<Purchase, BillingError> failMap,
                                     final List<Purchase> succList,
                                     final Map<String, Object> consumeResult,
                                     final boolean lastone,
                                     final Callback<Map<String, Object>> listener) {
        LogHelper.d(TAG, "Start consume purchase flow.............");
        LogHelper.d(TAG, "Consume purchase flow. purchase:" + StringUtils.toLogString(purchase));
        // A null entry reports failure 10006 to the listener at once and is added to neither
        // collection. If it is the last entry, no combined map is sent.
        if (purchase == null) {
            LogHelper.d(TAG, "Consume purchase flow. purchase is null!!!!");
            onConsumeAllResult(null, null, null, failMap, succList, consumeResult, lastone, listener);
        } else {
            // 每个交易单独创建任务，以便各自按任务标签重试
            ConsumeAllTask consumeAllTask = new ConsumeAllTask(CONSUME_TASK_TAG,
                    purchase,
                    failMap,
                    succList,
                    consumeResult,
                    lastone,
                    listener);
            // The task's result reaches onConsumeAllResult through ConsumeAllTaskListener,
            // carrying the shared collections and the lastone flag.
            executeServiceRequest(context, consumeAllTask);
        }
    }

    /**
     * 处理支付成功的交易：校验商品ID与签名后回调上层
     */
    private void handlePurchase(Purchase purchase) {
        // Only the first product id of the purchase is compared. The stored details always come
        // from the most recent launchPurchaseFlow.
        String purchaseProductId = purchase.getProducts().get(0);
        Object details = this.productDetails;
        // A stored object of neither type yields an empty id, which fails the comparison for any
        // purchase whose product id is not empty.
        String detailsProductId = details instanceof ProductDetails ? ((ProductDetails) details).getProductId()
                : details instanceof SkuDetails ? ((SkuDetails) details).getSku() : "";
        // On a mismatch the purchase is not delivered; the listener gets failure 10005 with the
        // PRODUCT_MISMATCH message and the signature is not checked.
        if (!purchaseProductId.equals(detailsProductId)) {
            LogHelper.w(TAG, "handlePurchase purchase result purchaseSku not equals inAppProductDetails sku!!!");
            listener.onFailure(10005, PurchaseError.PRODUCT_MISMATCH.getMessage());
            return;
        }

        // The signature is checked only after the product id matches. With no public key
        // configured this check always passes.
        if (!verifyPurchaseSignature(purchase.getOriginalJson(), purchase.getSignature())) {
            String msg = "Got a purchase: " + purchase + "; but signature is bad; please rechecked your RSA_KEY!!!";
            LogHelper.w(TAG, msg);
            listener.onFailure(10005, msg);
            return;
        }

        LogHelper.i(TAG, "Purchase Updated. onSuccess!!!");
        listener.onSuccess(purchase);
    }

    /**
     * 消费单个商品
     *
     * @param purchase 待消耗交易
     */
    public void consumePurchase(final Context context,
                                final Purchase purchase,
                                final Callback<Purchase> listener) {
        LogHelper.d(TAG, "Start consume purchase flow.............");
        LogHelper.d(TAG, "Consume purchase flow. purchase:" + StringUtils.toLogString(purchase));
        // A null purchase goes to onConsumeSingleResult, which reports failure 10006 without
        // contacting the service.
        if (purchase == null) {
            LogHelper.d(TAG, "Consume purchase flow. purchase is null!!!!");
            onConsumeSingleResult(null, null, null, listener);
            return;
        }

        if (context != null) {
            this.context = context.getApplicationContext();
        }

        ConsumeTask consumeTask = new ConsumeTask(CONSUME_TASK_TAG, purchase, listener);
        executeServiceRequest(context, consumeTask);
    }

    /**
     * 查询商品详情信息
     */
    public<T> void queryProducts(Context context,
                               final List<String> productIds,
                               final String itemType,
                               final Callback<List<T>> listener) {
        LogHelper.i(TAG,context,productIds,itemType,listener);
        if (context != null) {
            this.context = context.getApplicationContext();
        }

        // QueryInventoryTask calls queryInventory with retry=false, so a null client fails at
        // once. Error results returned by the store are still retried in onQueryProductsResult.
        QueryInventoryTask queryProductTask = new QueryInventoryTask(QUERY_PRODUCT_TASK_TAG, productIds, itemType, listener);
        executeServiceRequest(context, queryProductTask);
    }

    /**
     * 异步查询itemType类型的历史订单
     */
    private void queryPurchasesAsync(final TaskRunnable task, String itemType, final Callback<List<Purchase>> listener) {
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
            .setProductType(itemType)
            .build();

        // The task is passed through so that onQueryPurchasesFinished can re-run the whole query
        // on a retryable failure.
        billingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                onQueryPurchasesFinished(task, billingResult, purchases, listener);
            }
        });
    }

    private void onQueryPurchasesFinished(TaskRunnable task, BillingResult result, List<Purchase> list, Callback<List<Purchase>> listener) {
        LogHelper.i(TAG, "onQueryPurchasesFinished result=" + StringUtils.toLogString(result));
        // A null result fails with 10004 without consulting the retry rules.
        if (result == null) {
            LogHelper.e(TAG, "onQueryPurchasesFinished result is null!");
            listener.onFailure(10004, getLocalizedError("r1_gp_query_exception"));
            return;
        } else {
            LogHelper.d(TAG, "Query Purchases Finished Response code:" + result.getResponseCode());
            LogHelper.d(TAG, "Query Purchases Finished Response msg:" + result.getDebugMessage());
            LogHelper.d(TAG, "Query Purchases Finished purchases:" + StringUtils.toLogString(list));
        }

        // The listener hears nothing while a retry is pending; the re-run task calls back here
        // again.
        if (!retryTaskIfNeeded(task, result)) {
            if (isResultOk(result)) {
                if (list == null || list.isEmpty()) {
                    // A null or empty list becomes a new empty list, so the success callback never
                    // receives null.
                    listener.onSuccess(new ArrayList<>(0));
                } else {
                    listener.onSuccess(list);
                }
            } else {
                // Same message rule as purchase failures: the debug message if present, otherwise
                // BillingError.describe, prefixed with the code in brackets.
                String msg = StringUtils.isNotEmpty(result.getDebugMessage()) ? result.getDebugMessage() : BillingError.describe(result.getResponseCode());
                String logmsg = "[" + result.getResponseCode() + "]" + msg;
                LogHelper.w(TAG, "onQueryPurchasesFinished failed!!!msg=" + logmsg);
                listener.onFailure(10004, logmsg);
            }
        }
    }

    /**
     * 完成消费流程后回调到上层监听
     */
    final void onConsumeAllResult(BillingResult result,
                                  TaskRunnable task,
                                  Purchase purchase,
                                  Map<Purchase, BillingError> failMap,
                                  final List<Purchase> succList,
                                  final Map<String, Object> consumeResult,
                                  final boolean lastone,
                                  final Callback<Map<String, Object>> listener) {
        LogHelper.i(TAG, result, purchase, failMap, succList, consumeResult, Boolean.valueOf(lastone), listener);
        // A null purchase (from a null list entry) or a null result is reported as failure 10006
        // at once. There is no retry, and failMap and succList are left untouched.
        if (purchase == null || result == null) {
            LogHelper.e(TAG, "Consume purchase failed!!!! the BillingResult or Purchase is null!!!");
            listener.onFailure(10006, getLocalizedError("r1_gp_consume_exception"));
            return;
        }

        // While a retry is pending this purchase is not recorded yet; the re-run task will call
        // back here with the same collections.
        if (retryTaskIfNeeded(task, result)) {
            return;
        }

        // Failures are collected rather than reported, so one bad purchase does not stop the
        // batch. The overall callback is onSuccess even if every purchase failed.
        if (isResultOk(result)) {
            succList.add(purchase);
        } else {
            failMap.put(purchase, BillingError.fromResponseCode(result.getResponseCode()));
        }
        // The combined map is sent once, when the result for the task flagged last arrives. The
        // lists placed in it are the same objects the other tasks of the batch add to.
        if (lastone) {
            consumeResult.put("consume_fail_map", failMap);
            consumeResult.put("consume_succ_list", succList);
            listener.onSuccess(consumeResult);
        }
    }

    final void onConsumeSingleResult(BillingResult result,
                                     TaskRunnable task,
                                     Purchase purchase,
                                     final Callback<Purchase> listener) {
        LogHelper.i(TAG, result, purchase, listener);
        // Null purchase or result fails with 10006 without retry, matching the batch path.
        if (purchase == null || result == null) {
            LogHelper.e(TAG, "Consume purchase failed!!!! the BillingResult or Purchase is null!!!");
            listener.onFailure(10006, getLocalizedError("r1_gp_consume_exception"));
            return;
        }

        if (retryTaskIfNeeded(task, result)) {
            return;
        }

        // On failure, the code from BillingError.fromResponseCode is used both as the callback
        // code and as the bracketed prefix of the message.
        if (isResultOk(result)) {
            listener.onSuccess(purchase);
        } else {
            BillingError error = BillingError.fromResponseCode(result.getResponseCode());
            String msg = "[" + error.getCode() + "]" + error.getMessage();

            listener.onFailure(error.getCode(), msg);
        }
    }

    /**
     * 构建商品详情查询参数列表
     */
    private List<QueryProductDetailsParams.Product> buildProductList(List<String> productIds, String itemType) {
        // Every id gets the same product type, so one query never mixes subscription and one-time
        // products.
        List<QueryProductDetailsParams.Product> outList = new ArrayList<>();
        for (String productId : productIds) {
            outList.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(itemType)
                .build());
        }
        return outList;
    }

    /**
     * 判断billingResult结果是否正确
     */
    public boolean isResultOk(BillingResult billingResult) {
        // Null counts as not OK, so callers can pass results straight from library callbacks.
        return billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    /**
     * 查询商品结果处理，SkuDetails与ProductDetails两种查询共用，所以用了泛型进行适配
     */
    private <T> void onQueryProductsResult(Context context,
                                           TaskRunnable task,
                                           List<String> productIds,
                                           String itemType,
                                           BillingResult inAppResult,
                                           List<T> inAppProductDetailsList,
                                           final Callback<List<T>> listener) {
        LogHelper.d(TAG, "Query ProductDetails finished. Response code: " +
                (inAppResult == null ? "null" : inAppResult.getResponseCode()));
        LogHelper.d(TAG, "Query ProductDetails finished. Response msg: " +
                (inAppResult == null ? "null" : inAppResult.getDebugMessage()));
        LogHelper.d(TAG, "Query ProductDetails finished. skuDetailsList: " + StringUtils.toLogString(inAppProductDetailsList));

        // Without a listener the result is only logged, and no retry is attempted either.
        if (listener == null) {
            return;
        }

        // A null result fails with 10004 and is never retried.
        if (inAppResult == null) {
            LogHelper.e(TAG, "onProductDetailsResponse result is null!");
            listener.onFailure(10004, getLocalizedError("r1_gp_query_exception"));
            return;
        }

        // Retry is checked before the OK test, so a retryable error re-runs the task and reports
        // nothing now.
        if (retryTaskIfNeeded(task, inAppResult)) {
            return;
        }

        if (!isResultOk(inAppResult)) {
            String msg = StringUtils.isNotEmpty(inAppResult.getDebugMessage()) ? inAppResult.getDebugMessage() : BillingError.describe(inAppResult.getResponseCode());
            String logmsg = "[" + inAppResult.getResponseCode() + "]" + msg;
            LogHelper.e(TAG, "queryProductDetails failed!!!msg=" + logmsg);
            listener.onFailure(10004, logmsg);
            return;
        }

        // An OK result with no details means none of the requested ids exist for this type. It is
        // reported as failure 10004, with the ITEM_UNAVAILABLE code in brackets ahead of the
        // localized text.
        if (inAppProductDetailsList == null || inAppProductDetailsList.isEmpty()) {
            LogHelper.e(TAG, "queryProductDetails success!! but not found the productIds！！！");
            LogHelper.e(TAG,"queryProductDetails itemType=" + itemType);
            LogHelper.e(TAG,"queryProductDetails skuList=" + StringUtils.toLogString(productIds));
            listener.onFailure(10004, "[" + BillingClient.BillingResponseCode.ITEM_UNAVAILABLE + "]" + getLocalizedError("r1_gp_product_id_not_exists"));
        } else {
            listener.onSuccess(inAppProductDetailsList);
        }
    }

    /**
     * 触发支付
     *
     * @param gpProductDetails SkuDetails或ProductDetails对象
     * @param oldSku        升级或降级的旧sku
     * @param gameOrderId   作为ObfuscatedProfileId传给谷歌
     * @param accountId     作为ObfuscatedAccountId传给谷歌
     */
    public void launchPurchaseFlow(final Activity activity,
                                   final Object gpProductDetails,
                                   String oldSku,
                                   final String gameOrderId,
                                   final String accountId,
                                   final Callback<Purchase> listener) {
        LogHelper.d(TAG, "Start launching in-app purchase flow.............");
        LogHelper.d(TAG, "Launching in-app purchase flow. activity:" + activity);
        LogHelper.d(TAG, "Launching in-app purchase flow. productDetails:" + StringUtils.toLogString(gpProductDetails));
        LogHelper.d(TAG, "Launching in-app purchase flow. oldSku:" + StringUtils.toLogString(oldSku));
        LogHelper.d(TAG, "Launching in-app purchase flow. orderId:" + StringUtils.toLogString(gameOrderId));
        LogHelper.d(TAG, "Launching in-app purchase flow. accountId:" + StringUtils.toLogString(accountId));
        LogHelper.d(TAG, "Launching in-app purchase flow. listener:" + listener);

        // activity must not be null; its application context replaces the stored one.
        context = activity.getApplicationContext();

        // Stored before the flow starts so that onPurchasesUpdated and handlePurchase can use them
        // when the asynchronous purchase result arrives.
        this.listener = listener;
        this.productDetails = gpProductDetails;

        // 创建LaunchFlowTask，以便失败时按任务标签重试
        LaunchFlowTask task = new LaunchFlowTask(LAUNCH_FLOW_TASK_TAG, oldSku, gpProductDetails, activity, accountId, gameOrderId);
        // The result of launchBillingFlow itself is not inspected here; the purchase outcome
        // arrives later through onPurchasesUpdated.
        executeServiceRequest(context, task);
    }

    /**
     * 确认单个商品
     */
    public void acknowledgePurchase(final Context context,
                                    final Purchase purchase,
                                    final Callback<Purchase> listener) {
        LogHelper.d(TAG, "Start acknowledge purchase flow.............");
        LogHelper.d(TAG, "acknowledge purchase flow. purchase:" + StringUtils.toLogString(purchase));
        // A null purchase goes to onAcknowledgeResult, which reports failure 10008 without
        // contacting the service.
        if (purchase == null) {
            LogHelper.d(TAG, "acknowledge purchase flow. purchase is null!!!!");
            onAcknowledgeResult(null, null, null, listener);
            return;
        }

        if (context != null) {
            this.context = context.getApplicationContext();
        }

        // 创建AcknowledgeTask，以便失败时按任务标签重试
        AcknowledgeTask acknowledgeTask = new AcknowledgeTask(ACKNOWLEDGE_TAG_NAME, purchase, listener);
        executeServiceRequest(context, acknowledgeTask);
    }

    /**
     * 完成确认流程后回调到上层监听
     */
    private void onAcknowledgeResult(BillingResult result, TaskRunnable task, Purchase purchase, final Callback<Purchase> listener) {
        LogHelper.i(TAG, result, purchase, listener);
        // Null purchase or result fails with 10008 at once and is never retried.
        if (purchase == null || result == null) {
            LogHelper.e(TAG, "acknowledge purchase failed!!!! the BillingResult or Purchase is null!!!");
            listener.onFailure(10008, getLocalizedError("r1_gp_acknowledge_exception"));
            return;
        }

        // A retryable failure re-runs the acknowledge task and the listener waits for that
        // attempt's result.
        if (retryTaskIfNeeded(task, result)) {
            return;
        }

        // Success hands back the same purchase. Failure uses the code and message mapped by
        // BillingError.fromResponseCode.
        if (isResultOk(result)) {
            listener.onSuccess(purchase);
        } else {
            BillingError error = BillingError.fromResponseCode(result.getResponseCode());
            String msg = "[" + error.getCode() + "]" + error.getMessage();
            listener.onFailure(error.getCode(), msg);
        }
    }

    /**
     * 批量确认商品
     */
    public void acknowledgePurchases(Context context,
                                     List<Purchase> purchases,
                                     Callback<Map<String, Object>> listener) {
        LogHelper.i(TAG, context, purchases, listener);
        if (context != null) {
            this.context = context.getApplicationContext();
        }
        // 确认失败map
        Map<Purchase, BillingError> failMap = new HashMap<Purchase, BillingError>();
        // 确认成功列表
        List<Purchase> succList = new ArrayList<>();

        // Results are stored under the same keys as the consume batch, consume_fail_map and
        // consume_succ_list.
        Map<String, Object> result = new HashMap<>();

        // As with consumption, only the last index is flagged lastone, and an empty list never
        // calls the listener.
        for (int i = 0; i < purchases.size(); i++) {
            acknowledgeNextPurchase(context,
                    purchases.get(i),
                    failMap,
                    succList,
                    result,
                    i == purchases.size() - 1,
                    listener);
        }
    }

    /**
     * 确认下一个商品，如果商品为空则结束确认返回给上层
     */
    private void acknowledgeNextPurchase(final Context context,
                                         final Purchase purchase,
                                         final Map<Purchase, BillingError> failMap,
                                         final List<Purchase> succList,
                                         final Map<String, Object> result,
                                         final boolean lastone,
                                         final Callback<Map<String, Object>> listener) {
        LogHelper.d(TAG, "Start acknowledge purchase flow.............");
        LogHelper.d(TAG, "Acknowledge purchase flow. purchase:" + StringUtils.toLogString(purchase));
        // A null entry reports failure 10008 at once and is recorded in neither collection.
        if (purchase == null) {
            LogHelper.d(TAG, "Acknowledge purchase flow. purchase is null!!!!");
            onAcknowledgeAllResult(null, null, null, failMap, succList, result, lastone, listener);
            return;
        }

        // 创建AcknowledgeAllTask，以便失败时按任务标签重试
        AcknowledgeAllTask acknowledgeAllTask = new AcknowledgeAllTask(ACKNOWLEDGE_TAG_NAME, purchase, failMap, succList, result, lastone, listener);
        // The task's result reaches onAcknowledgeAllResult through AcknowledgeAllTaskListener with
        // the shared collections.
        executeServiceRequest(context, acknowledgeAllTask);
    }

    /**
     * 完成确认流程后回调到上层监听
     */
    final void onAcknowledgeAllResult(BillingResult result,
                                      TaskRunnable task,
                                      Purchase purchase,
                                      Map<Purchase, BillingError> failMap,
                                      final List<Purchase> succList,
                                      final Map<String, Object> result2,
                                      final boolean lastone,
                                      final Callback<Map<String, Object>> listener) {
        LogHelper.i(TAG, result, purchase, failMap, succList, result2, Boolean.valueOf(lastone), listener);
        // Null purchase or result fails with 10008 at once, without retry.
        if (purchase == null || result == null) {
            LogHelper.e(TAG, "Acknowledge purchase failed!!!! the BillingResult or Purchase is null!!!");
            listener.onFailure(10008, getLocalizedError("r1_gp_acknowledge_exception"));
            return;
        }

        // A pending retry leaves this purchase unrecorded until the re-run reports.
        if (retryTaskIfNeeded(task, result)) {
            return;
        }

        // Each outcome is merged into the shared lists; the batch callback is onSuccess even when
        // every acknowledgement failed.
        if (isResultOk(result)) {
            succList.add(purchase);
        } else {
            failMap.put(purchase, BillingError.fromResponseCode(result.getResponseCode()));
        }
        if (lastone) {
            // Key names are shared with the consume batch, so callers read both batch results the
            // same way.
            result2.put("consume_fail_map", failMap);
            result2.put("consume_succ_list", succList);

            listener.onSuccess(result2);
        }
    }

    /**
     * 是否支持订阅
     */
    public void isSubscriptionsSupported(Context context, final Callback<Integer> listener) {
        if (context != null) {
            this.context = context.getApplicationContext();
        }

        // The task asks isFeatureSupported once it runs and retries retryable failures itself
        // before reporting 10011.
        SubscriptionsSupportTask subscriptionsSupportTask = new SubscriptionsSupportTask(SUBS_SUPPORT_TAG_NAME, listener);
        executeServiceRequest(context, subscriptionsSupportTask);
    }

    /**
     * 查询商品列表，失败时按重试机制重试，仍未成功则回调失败。
     */
    public void querySkuDetailsList(
            final Context context,
            final String itemType,
            final List<String> ids,
            final Callback<List<SkuDetails>> listener) {
        if (context != null) {
            this.context = context.getApplicationContext();
        }

        // Unlike queryProducts, this task passes retry=true, so even a null client becomes a
        // retryable internal error instead of an immediate failure.
        QueryInventoryWithRetryTask queryInventoryWithRetryTask =
                new QueryInventoryWithRetryTask(QUERY_PRODUCT_LIST_TAG, ids, itemType, listener);
        executeServiceRequest(context, queryInventoryWithRetryTask);
    }

    /**
     * 获取谷歌商店配置
     */
    public void getBillingConfig(Callback<BillingConfig> listener) {
        LogHelper.d(TAG, "Start getBillingConfig.............");

        // Uses the stored context, so the client can be rebuilt here only if an earlier call
        // supplied one. The config result itself is never retried.
        BillingConfigTask task = new BillingConfigTask(BILLING_CONFIG_TAG, listener);
        executeServiceRequest(context, task);
    }

    /**
     * 显示应用内消息，当前不支持
     */
    public void showInAppMessages(Activity activity,
                                  final Callback<InAppMessageResult> listener) {
        LogHelper.d(TAG, "Start showInAppMessages.............");

        // Always fails with 10009 without touching the billing client.
        listener.onFailure(10009, "Not supported");
    }

    /**
     * 执行任务：服务已连接则直接执行，否则先连接服务，连接完成后再执行
     */
    private void executeServiceRequest(Context context, TaskRunnable runnable) {
        LogHelper.i(TAG, "executeServiceRequest context = " + StringUtils.toLogString(context)
                + " isServiceConnected = " + isServiceConnected()
                + " billingClient.isReady = " + (billingClient == null ? "false" : billingClient.isReady()));

        LogHelper.i(TAG, "executeServiceRequest runnable = " + (runnable == null ? "NULL" : runnable.getTag()));

        // Recorded before anything runs; onPurchasesUpdated compares against it to decide whether
        // a purchase failure may be retried.
        currentTask = runnable;

        // All three must hold: a non-null client, the library's ready flag, and this manager's
        // connected flag from the last setup. Otherwise the task waits for a connection.
        if (billingClient != null && billingClient.isReady() && isServiceConnected()) {
            runnable.run();
        } else {
            // 若billingClient为空则先创建，然后连接服务，连接完成后执行任务
            if (billingClient == null && context != null) {
                billingClient = BillingClient.newBuilder(context)
                    .enablePendingPurchases()
                    .setListener(this)
                    .build();
            }
            startConnection(runnable);
        }
    }

    //判断google支付结果验证值是否合法，未配置key时不校验
    private boolean verifyPurchaseSignature(String signedData, String signature) {
        // With no key configured every signature is accepted.
        if (StringUtils.isEmpty(publicKey)) {
            return true;
        }

        try {
            // SignatureVerifier.verify decides validity; an IOException from it counts as a bad
            // signature and the purchase is reported as a failure.
            return SignatureVerifier.verify(publicKey, signedData, signature);
        } catch (IOException e) {
            e.printStackTrace();
            LogHelper.e(TAG, "Got an exception trying to validate a purchase: " + e);
            return false;
        }
    }

    //最后销毁BillingClient
    public void destroy() {
        LogHelper.d(TAG, "Destroying the manager.");
        // Retry counts and the current task are dropped so a later request starts with a fresh
        // retry budget and no launch-flow retry.
        retryCounts.clear();
        currentTask = null;
        // Invalidating the connection makes a setup still in progress discard its queued tasks
        // instead of running them.
        invalidateServiceConnection();

        publicKey = "";

        if (productDetails != null ) {
            productDetails = null;
        }

        if (listener != null ) {
            listener = null;
        }

        if (billingClient != null) {
            // endConnection is called before the field is cleared. Later requests rebuild a client
            // only when a context reaches executeServiceRequest.
            billingClient.endConnection();
        }

        billingClient = null;
        context = null;
    }

    /**
     * Base of every queued request. The tag groups retry counts and lets onPurchasesUpdated
     * recognise the launch flow. params receives the setup result just before ServiceConnection
     * runs the task.
     */
    abstract class TaskRunnable {
        private String tag;
        /**
         * Only InitTask reads params. The other tasks run the same way whether setup succeeded or
         * failed, and rely on the result of their own billing call.
         */
        public Object params;

        public TaskRunnable(String tag) {
            this.tag = tag;
        }

        /**
         * Retries call this again on the same instance, so each run must start its request afresh
         * from the task's fields.
         */
        public abstract void run();

        public String getTag() {
            return tag;
        }

        public void setParams(Object params) {
            this.params = params;
        }
    }

    /**
     * Holds everything needed to open the purchase screen, so a retry can reopen it with the same
     * activity, product and ids.
     */
    class LaunchFlowTask extends TaskRunnable {

        private final String oldSku;
        private final Object productDetails;
        private final Activity activity;
        private final String accountId;
        private final String orderId;

        LaunchFlowTask(String tag, String oldSku, Object gpProductDetails, Activity activity, String accountId, String gameOrderId) {
            super(tag);
            this.oldSku = oldSku;
            this.productDetails = gpProductDetails;
            this.activity = activity;
            this.accountId = accountId;
            this.orderId = gameOrderId;
        }

        @Override
        public void run() {
            // Failures here go to the manager's purchase listener, since this task has no listener
            // of its own.
            if (billingClient == null) {
                LogHelper.e(TAG, "launchPurchaseFlow billingClient is null!");
                listener.onFailure(10005, getLocalizedError("r1_gp_billing_exception"));
                return;
            }

            LogHelper.d(TAG, "Launching in-app purchase flow. Replace old SKU? " + (oldSku != null));

            if (productDetails instanceof SkuDetails) {
                billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder()
                        .setSkuDetails((SkuDetails)this.productDetails)
                        .setObfuscatedAccountId(accountId)
                        .setObfuscatedProfileId(orderId)
                        .build());
            } else if (productDetails instanceof ProductDetails) {
                BillingFlowParams.ProductDetailsParams productDetailsParams =
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                // 要购买的产品的详细信息的对象。
                                .setProductDetails((ProductDetails) this.productDetails)
                                .build();
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(Collections.singletonList(productDetailsParams))
                        .setObfuscatedAccountId(accountId)
                        .setObfuscatedProfileId(orderId)
                        .build();
                billingClient.launchBillingFlow(activity, billingFlowParams);
            } else {
                // Any other object cannot start a flow and fails with 10005.
                LogHelper.e(TAG, "launchPurchaseFlow productDetails invalid!");
                listener.onFailure(10005, getLocalizedError("r1_gp_billing_exception"));
            }
        }
    }

    /**
     * 处理交易消耗
     */
    class ConsumeTask extends TaskRunnable {

        private final Purchase purchase;
        private final Callback listener;

        ConsumeTask(String tag,
                    Purchase purchase,
                    Callback listener) {
            super(tag);
            this.purchase = purchase;
            this.listener = listener;
        }

        @Override
        public void run() {
            if (billingClient == null) {
                LogHelper.e(TAG, "consumeAsync billingClient is null!");
                listener.onFailure(10006, getLocalizedError("r1_gp_consume_exception"));
                return;
            }
            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

            // The task is passed twice: as the typed owner whose fields the listener reads, and as
            // the TaskRunnable a retry will re-run.
            billingClient.consumeAsync(consumeParams, new ConsumeTaskListener(this, this));
        }

        class ConsumeTaskListener implements ConsumeResponseListener {
            private final ConsumeTask task;
            private final TaskRunnable taskRunnable;

            ConsumeTaskListener(ConsumeTask task, TaskRunnable taskRunnable) {
                this.task = task;
                this.taskRunnable = taskRunnable;
            }

            @Override
            public void onConsumeResponse(BillingResult result, String purchaseToken) {
                LogHelper.d(TAG, "Consume Purchase：" + task.purchase.getOriginalJson());
                LogHelper.d(TAG, "Consume Purchase finished. Response code: " +
                        (result == null ? "null" : result.getResponseCode()));
                LogHelper.d(TAG, "Consume Purchase finished. Response msg: " +
                        (result == null ? "null" : result.getDebugMessage()));

                // Routes through onConsumeSingleResult, which applies the retry rules before
                // telling the listener.
                onConsumeSingleResult(result, taskRunnable, task.purchase, task.listener);
            }
        }
    }

    /**
     * 批量消耗中单个交易的消耗任务，先检查billingClient是否为空，再发起消耗
     */
    class ConsumeAllTask extends TaskRunnable {

        private final Purchase purchase;
        private final Map failMap;
        private final List succList;
        /**
         * True only for the task built from the final list entry; it decides which result sends
         * the combined map.
         */
        private final boolean lastone;
        private final Map consumeResult;
        private final Callback listener;

        ConsumeAllTask(String tag,
                       Purchase purchase,
                       Map failMap,
                       List succList,
                       Map consumeResult,
                       boolean lastone,
                       Callback listener) {
            super(tag);
            this.purchase = purchase;
            this.failMap = failMap;
            this.succList = succList;
            this.consumeResult = consumeResult;
            this.lastone = lastone;
            this.listener = listener;
        }

        @Override
        public void run() {
            if (billingClient == null) {
                LogHelper.e(TAG, "consumeAsync billingClient is null!");
                listener.onFailure(10006, getLocalizedError("r1_gp_consume_exception"));
                return;
            }

            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

            // 需要重试时在消耗结果回调中处理
            billingClient.consumeAsync(consumeParams, new ConsumeAllTaskListener(this, this));
        }

        class ConsumeAllTaskListener implements ConsumeResponseListener {
            private final ConsumeAllTask task;
            private final TaskRunnable taskRunnable;

            ConsumeAllTaskListener(ConsumeAllTask task, TaskRunnable taskRunnable) {
                this.task = task;
                this.taskRunnable = taskRunnable;
            }

            @Override
            public void onConsumeResponse(BillingResult result, String purchaseToken) {
                LogHelper.d(TAG, "Consume Purchase：" + task.purchase.getOriginalJson());
                LogHelper.d(TAG, "Consume Purchase finished. Response code: " +
                        (result == null ? "null" : result.getResponseCode()));
                LogHelper.d(TAG, "Consume Purchase finished. Response msg: " +
                        (result == null ? "null" : result.getDebugMessage()));

                // Hands the shared collections on so this outcome is merged with the other
                // purchases of the batch.
                onConsumeAllResult(result, taskRunnable, task.purchase, task.failMap, task.succList, task.consumeResult, task.lastone, task.listener);
            }
        }
    }

    /**
     * 查询历史订单的任务
     */
    class QueryPurchasesTask extends TaskRunnable {
        private final String itemType;
        private final Callback listener;

        QueryPurchasesTask(String tag,
                           Callback listener,
                           String itemType) {
            super(tag);
            this.listener = listener;
            this.itemType = itemType;
        }

        @Override
        public void run() {
            if (billingClient == null) {
                LogHelper.e(TAG, "queryPurchases billingClient is null!");
                listener.onFailure(10004, getLocalizedError("r1_gp_query_exception"));
                return;
            }

            // Passes itself along so a retry re-runs the whole purchase query.
            queryPurchasesAsync(this, itemType, listener);
        }
    }

    class QueryInventoryTask extends TaskRunnable {
        private final List productIds;
        /**
         * queryIds carries the product type passed in as itemType.
         */
        private final String queryIds;
        private final Callback listener;

        QueryInventoryTask(String tag,
                           List productIds,
                           String queryIds,
                           Callback listener) {
            super(tag);
            this.productIds = productIds;
            this.queryIds = queryIds;
            this.listener = listener;
        }

        @Override
        public void run() {
            // With retry=false, a null client fails at once instead of taking the retry path.
            queryInventory(this, false, productIds, queryIds, listener);
        }
    }

    /**
     * 首先判断查询类型，如果是订阅则通过 querySkuDetailsAsync 查询订阅商品；如果不是订阅再判断 PRODUCT_DETAILS 是否支持，
     * 不支持则通过 querySkuDetailsAsync 查询，支持则通过 queryProductDetailsAsync 查询。
     * billingClient为空时，retry为true则按内部错误结果走重试流程，否则直接回调失败。
     */
    final void queryInventory(
            TaskRunnable task,
            boolean retry,
            final List<String> productIds,
            final String itemType,
            final Callback listener) {
        if (billingClient == null) {
            LogHelper.e(TAG, "queryInventory billingClient is null!");
            if (retry) {
                // With retry set, the internal error gets one retry under the default limit. The
                // re-run goes through executeServiceRequest, which builds a client if a context is
                // stored. If the client is still null, the second pass fails with "[-101]An
                // internal error occurred.".
                onQueryProductsResult(context, task, productIds, itemType, INTERNAL_ERROR_RESULT, null, listener);
            } else {
                listener.onFailure(10004, getLocalizedError("r1_gp_query_exception"));
            }
            return;
        }

        // Subscriptions are always queried through SkuDetails, so the listener receives SkuDetails
        // objects.
        if (Objects.equals(itemType, BillingClient.ProductType.SUBS)) {
            // 订阅商品通过SkuDetails查询
            SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(productIds).setType(BillingClient.ProductType.SUBS).build();
            billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(
                        BillingResult inAppResult,
                        List<SkuDetails> skuDetailsList) {
                    onQueryProductsResult(context, task, productIds, itemType, inAppResult, skuDetailsList, listener);
                }
            });
        } else if(billingClient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS).getResponseCode() == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
            // 不支持PRODUCT_DETAILS时，通过SkuDetails查询应用内商品
            LogHelper.e(TAG,"queryInventory FEATURE_NOT_SUPPORTED PRODUCT_DETAILS");
            // The fallback always queries INAPP, whatever itemType was passed.
            SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(productIds).setType(BillingClient.ProductType.INAPP).build();
            billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult inAppResult, List<SkuDetails> skuDetailsList) {
                    onQueryProductsResult(context, task, productIds, itemType, inAppResult, skuDetailsList, listener);
                }
            });
        } else {
            // This branch yields ProductDetails while the others yield SkuDetails, so the raw
            // listener receives whichever type the chosen branch produces.
            QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(buildProductList(productIds, itemType))
                .build();
            billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(
                        BillingResult inAppResult,
                        List<ProductDetails> skuDetailsList) {
                    onQueryProductsResult(context, task, productIds, itemType, inAppResult, skuDetailsList, listener);
                }
            });
        }
    }

    class InitTask extends TaskRunnable {
        private final Callback listener;

        /**
         * The caller's original context, used only to log Play services status after a failed
         * setup.
         */
        private final Context context;

        InitTask(String tag,
                 Callback listener,
                 Context context) {
            super(tag);
            this.listener = listener;
            this.context = context;
        }

        @Override
        public void run() {
            BillingResult billingResponse = (BillingResult)params;
            // null params means the task ran without a setup result; startConnection does this
            // when there is no client.
            if (billingResponse == null) {
                LogHelper.e(TAG, "startServiceConnection billingResult is null!!!");
                listener.onFailure(10003, getLocalizedError("r1_gp_init_exception"));
                return;
            }

            if (isResultOk(billingResponse)) {
                LogHelper.e(TAG, "startServiceConnection success!!!");
                listener.onSuccess(SUCCESS_CODE);
            } else {
                // The message here always comes from BillingError.describe; the debug message is
                // only logged by the connection.
                String msg = BillingError.describe(billingResponse.getResponseCode());
                String logmsg = "[" + billingResponse.getResponseCode() + "]" + msg;
                LogHelper.e(TAG, "startServiceConnection failed!!! msg=" + logmsg);
                // A retryable setup failure re-runs this task through executeServiceRequest, which
                // starts a new connection. The listener is told only when retries are spent or the
                // code is not retryable.
                if (retryTaskIfNeeded(this, billingResponse)) {
                    return;
                }

                listener.onFailure(10003, logmsg);
                // Status is logged after the failure callback, and only for BILLING_UNAVAILABLE.
                logPlayServicesStatus(context, billingResponse.getResponseCode());
            }
        }
    }

    class BillingConfigTask extends TaskRunnable {
        private final Callback listener;

        BillingConfigTask(String tag,
                          Callback listener) {
            super(tag);
            this.listener = listener;
        }

        @Override
        public void run() {
            if (billingClient == null) {
                LogHelper.e(TAG, "getBillingConfig billingClient is null!");
                listener.onFailure(10010, getLocalizedError(""));
                return;
            }

            GetBillingConfigParams billingConfigParams = GetBillingConfigParams.newBuilder().build();
            // There is no retry here: every result goes straight to the listener.
            billingClient.getBillingConfigAsync(billingConfigParams, new BillingConfigTaskListener(this));
        }

        class BillingConfigTaskListener implements BillingConfigResponseListener {
            private final BillingConfigTask task;

            BillingConfigTaskListener(BillingConfigTask task) {
                this.task = task;
            }

            @Override
            public void onBillingConfigResponse(
                    BillingResult billingResult,
                    BillingConfig billingConfig) {
                LogHelper.w(TAG, "onBillingConfigResponse response: " + billingResult.getResponseCode() + " msg:" + billingResult.getDebugMessage());
                // OK passes the config on; any other code fails with 10010 and the text from
                // BillingError.describe.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    task.listener.onSuccess(billingConfig);
                } else {
                    String msg = BillingError.describe(billingResult.getResponseCode());
                    String logmsg = "[" + billingResult.getResponseCode() + "]" + msg;
                    LogHelper.e(TAG, "getBillingConfig failed!!! msg=" + logmsg);
                    task.listener.onFailure(10010, logmsg);
                }
            }
        }
    }

    class QueryInventoryWithRetryTask extends TaskRunnable {
        private final List productIds;
        private final String queryIds;
        private final Callback listener;

        QueryInventoryWithRetryTask(String tag,
                                    List productIds,
                                    String queryIds,
                                    Callback listener) {
            super(tag);
            this.productIds = productIds;
            this.queryIds = queryIds;
            this.listener = listener;
            }

        @Override
        public void run() {
            // With retry=true, a null client goes through the retry path instead of failing at
            // once.
            queryInventory(this, true, productIds, queryIds, listener);
        }
    }

    class SubscriptionsSupportTask extends TaskRunnable {
        private final Callback listener;

        SubscriptionsSupportTask(String tag,
                                 Callback listener) {
            super(tag);
            this.listener = listener;
        }

        @Override
        public void run() {
            if (billingClient == null) {
                LogHelper.e(TAG, "isSubscriptionsSupported billingClient is null!");
                listener.onFailure(10011, getLocalizedError(""));
                return;
            }

            // isFeatureSupported answers synchronously, so no response listener is needed.
            BillingResult billingResult = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
            if (billingResult == null) {
                LogHelper.e(TAG, "isSubscriptionsSupported return billingResult is null!!!");
                listener.onFailure(10011, getLocalizedError(""));
                return;
            }

            LogHelper.w(TAG, "isSubscriptionsSupported response: " + billingResult.getResponseCode() + " msg:" + billingResult.getDebugMessage());
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                listener.onSuccess(SUCCESS_CODE);
            } else {
                String msg = BillingError.describe(billingResult.getResponseCode());
                String logmsg = "[" + billingResult.getResponseCode() + "]" + msg;
                LogHelper.e(TAG, "isSubscriptionsSupported failed!!! msg=" + logmsg);

                // Retryable codes re-run the check through executeServiceRequest; the listener
                // hears 10011 only after that.
                if (retryTaskIfNeeded(this, billingResult)) {
                    return;
                }

                listener.onFailure(10011, logmsg);
            }
        }
    }

    class AcknowledgeAllTask extends TaskRunnable {

        private final Purchase purchase;
        private final Map failMap;
        private final List succList;
        private final boolean lastOne;
        private final Map ackResult;
        private final Callback listener;

        AcknowledgeAllTask(String tag,
                           Purchase purchase,
                           Map failMap,
                           List succList,
                           Map consumeResult,
                           boolean lastOne,
                           Callback listener) {
            super(tag);
            this.purchase = purchase;
            this.failMap = failMap;
            this.succList = succList;
            // The batch result map arrives as consumeResult and is stored as ackResult; it is the
            // map created by acknowledgePurchases.
            this.ackResult = consumeResult;
            this.lastOne = lastOne;
            this.listener = listener;
        }

        @Override
        public void run() {
            if (billingClient == null) {
                LogHelper.e(TAG, "acknowledgeAsync billingClient is null!");
                listener.onFailure(10008, getLocalizedError("r1_gp_acknowledge_exception"));
                return;
            }
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();

            // The same object is passed twice: as typed owner and as the task a retry re-runs.
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgeAllTaskListener(this, this));
        }

        class AcknowledgeAllTaskListener implements AcknowledgePurchaseResponseListener {
            private final AcknowledgeAllTask task;
            private final TaskRunnable taskRunnable;

            AcknowledgeAllTaskListener(AcknowledgeAllTask task, TaskRunnable taskRunnable) {
                this.task = task;
                this.taskRunnable = taskRunnable;
            }

            @Override
            public void onAcknowledgePurchaseResponse(BillingResult result) {
                LogHelper.d(TAG, "Acknowledge Purchase：" + task.purchase.getOriginalJson());
                LogHelper.d(TAG, "Acknowledge Purchase finished. Response code: " +
                        (result == null ? "null" : result.getResponseCode()));
                LogHelper.d(TAG, "Acknowledge Purchase finished. Response msg: " +
                        (result == null ? "null" : result.getDebugMessage()));

                // Merges this purchase's outcome into the batch lists, with retry handled first.
                onAcknowledgeAllResult(
                        result,
                        taskRunnable,
                        task.purchase,
                        task.failMap,
                        task.succList,
                        task.ackResult,
                        task.lastOne,
                        task.listener);
            }
        }
    }

    /**
     * 处理单个交易的确认，先检查billingClient是否为空，再发起确认
     */
    class AcknowledgeTask extends TaskRunnable {

        private final Purchase purchase;
        private final Callback listener;

        AcknowledgeTask(String tag,
                        Purchase purchase,
                        Callback listener) {
            super(tag);
            this.purchase = purchase;
            this.listener = listener;
        }

        /**
         * 执行确认操作，onAcknowledgePurchaseResponse会接收确认结果
         */
        @Override
        public void run() {
            if (billingClient == null) {
                LogHelper.e(TAG, "acknowledgeAsync billingClient is null!");
                listener.onFailure(10008, getLocalizedError("r1_gp_acknowledge_exception"));
                return;
            }
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgeTaskListener(this, this));
        }

        class AcknowledgeTaskListener implements AcknowledgePurchaseResponseListener {
            private final AcknowledgeTask task;
            private final TaskRunnable taskRunnable;

            AcknowledgeTaskListener(AcknowledgeTask task, TaskRunnable taskRunnable) {
                this.task = task;
                this.taskRunnable = taskRunnable;
            }

            /**
             * 基于onAcknowledgePurchaseResponse执行确认结果，去执行确认结果回调
             */
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult result) {
                LogHelper.d(TAG, "acknowledge Purchase：" + task.purchase.getOriginalJson());
                LogHelper.d(TAG, "acknowledge Purchase finished. Response code: " +
                        (result == null ? "null" : result.getResponseCode()));
                LogHelper.d(TAG, "acknowledge Purchase finished. Response msg: " +
                        (result == null ? "null" : result.getDebugMessage()));

                // onAcknowledgeResult applies the retry rules before reporting to the task's
                // listener.
                onAcknowledgeResult(result, taskRunnable, task.purchase, task.listener);
            }
        }
    }

    /**
     * 计费服务连接监听，连接完成后执行等待中的任务
     */
    private class ServiceConnection implements BillingClientStateListener {
        private static final String TAG = "BillingServiceConn";
        /**
         * Set from the setup outcome and cleared on disconnect; read through isServiceConnected.
         */
        private volatile boolean connected;
        /**
         * Cleared by markInvalid when the manager replaces or drops this connection. An invalid
         * connection runs no more queued tasks.
         */
        private volatile boolean valid = true;
        /**
         * Set when the setup callback arrives, successful or not. Until then the connection counts
         * as setting up and collects tasks.
         */
        private volatile boolean setupFinished;
        /**
         * Tasks waiting for the setup result, in arrival order; additions and the final copy
         * happen under this object's lock.
         */
        private final List<TaskRunnable> tasks = new ArrayList<>();

        public ServiceConnection(TaskRunnable runnable) {
            this.tasks.add(runnable);
        }

        boolean isSettingUp() {
            // Only a valid connection still awaiting its setup callback accepts more tasks;
            // otherwise startConnection opens a new connection.
            return valid && !setupFinished;
        }

        synchronized void addTask(TaskRunnable runnable) {
            tasks.add(runnable);
        }

        /**
         * 与计费服务连接断开时调用
         */
        @Override
        public void onBillingServiceDisconnected() {
            LogHelper.w(TAG,this + " onBillingServiceDisconnected");
            // Only the flag changes here. The next request sees it through isServiceConnected and
            // reconnects.
            connected = false;
        }

        /**
         * 处理连接结果：
         * 1.如果连接已失效，则丢弃等待中的任务
         * 2.根据连接结果更新connected
         * 3.把连接结果作为参数交给等待中的任务并执行
         */
        @Override
        public void onBillingSetupFinished(BillingResult setupResponse) {

            LogHelper.d(TAG, this + " Setup finished. Response code: " +
                    (setupResponse == null ? "null" : setupResponse.getResponseCode()));
            LogHelper.d(TAG, this + " Setup finished. Response debugMsg: " +
                    (setupResponse == null ? "null" : setupResponse.getDebugMessage()));

            // Marked finished before the validity check, so startConnection stops queueing onto
            // this connection in either case.
            setupFinished = true;
            if (!valid) {
                synchronized (this) {
                    // A replaced connection drops its tasks; they are neither run nor reported.
                    tasks.clear();
                }
                LogHelper.w(TAG, this + " curr connection is invalid!!!");
                return;
            }

            // 链接成功
            if (isResultOk(setupResponse)) {
                LogHelper.d(TAG, this + " Setup successful. Continue the next step.");
                connected = true;
            } else {
                LogHelper.d(TAG, this + " Setup Failed.");
                connected = false;
            }

            List<TaskRunnable> waiting;
            synchronized (this) {
                // The queue is copied and cleared under the lock, then run outside it, so tasks
                // never run while the lock is held.
                waiting = new ArrayList<>(tasks);
                tasks.clear();
            }
            for (TaskRunnable currTask : waiting) {
                // Checked before each task because a task's run can replace this connection, for
                // example when a retry goes through startConnection.
                if (!valid) {
                    break;
                }
                LogHelper.d(TAG,this + " notifySetupResult. the next task is " + currTask.getTag());
                // Every waiting task receives the same setup result, whether or not setup
                // succeeded.
                currTask.setParams(setupResponse);
                currTask.run();
            }
        }

        void markInvalid() {
            LogHelper.w(TAG, this + " markInvalid");
            valid = false;
        }
    }

    /**
     * 根据资源名获取本地化的错误文案
     */
    private String getLocalizedError(String resName) {
        // An empty resource name or a null context returns the fallback text without a lookup.
        if (TextUtils.isEmpty(resName) || context == null) {
            return "Error during purchase";
        }
        String error;
        try {
            // Any exception from the lookup also yields the fallback text.
            error = ResourceUtils.getString(context, resName);
        } catch (Exception e) {
            LogHelper.exception(TAG, e);
            e.printStackTrace();
            error = "Error during purchase";
        }
        return error;
    }

    /**
     * 是否为可重试的错误码
     */
    private boolean isRetryableError(BillingResult billingResult) {
        if (billingResult != null) {
            int responseCode = billingResult.getResponseCode();
            // Only the internal error code, service timeout and service disconnected count as
            // retryable; every other failure is reported at once.
            return responseCode == INTERNAL_ERROR_CODE
                    || responseCode == BillingClient.BillingResponseCode.SERVICE_TIMEOUT
                    || responseCode == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED;
        }
        return false;
    }

    private void clearRetries(String tag) {
        // Removal through the iterator avoids changing the map while its keys are being iterated.
        java.util.Iterator<Pair<String, Integer>> keys = retryCounts.keySet().iterator();
        while (keys.hasNext()) {
            // Every response code recorded for this tag is removed, not only the one that just
            // ended.
            if (tag.equals(keys.next().first)) {
                keys.remove();
            }
        }
    }

    private void recordRetry(String key, int val) {
        // Pair equality compares both members, so each (tag, code) combination has its own count.
        Pair<String, Integer> extraCondition = new Pair<>(key, val);
        if (!retryCounts.containsKey(extraCondition)) {
            retryCounts.put(extraCondition, 1);
        } else {
            int count = retryCounts.get(extraCondition);
            retryCounts.put(extraCondition, count + 1);
        }
    }

    /**
     * 是否应该重试
     */
    private boolean shouldRetry(BillingResult billingResult, String tag) {
        if (billingResult == null) {
            return false;
        }
        // A retry is allowed when the code is retryable and its (tag, code) count is below the
        // limit. Example: CONSUME_TASK failing with -1 three times in a row. First failure: no
        // count, so retry and the count becomes 1. Second: 1 < 2, so retry and the count becomes
        // 2. Third: 2 < 2 is false, so the failure is reported.
        Pair<String, Integer> extraCondition = new Pair(tag, billingResult.getResponseCode());
        return isRetryableError(billingResult) && (
                !this.retryCounts.containsKey(extraCondition)
                        || retryCounts.get(extraCondition)
                        < RETRY_LIMITS.get(billingResult.getResponseCode(), 1));
    }

    /**
     * 重试任务
     */
    private boolean retryTaskIfNeeded(TaskRunnable currTask, BillingResult responseCode) {
        // Without a task there is nothing to re-run, so the caller reports the result directly.
        if (currTask == null) {
            return false;
        }
        if (!shouldRetry(responseCode, currTask.getTag())) {
            // The task is done (or out of retries): later tasks of this kind get their own budget.
            clearRetries(currTask.getTag());
            return false;
        }
        // The count is recorded before the re-run, so the next failure of this tag and code sees
        // it.
        recordRetry(currTask.getTag(), responseCode.getResponseCode());

        LogHelper.w(TAG,"[" + currTask.getTag() + "]" + " meet " + responseCode.getDebugMessage() + " error! , retry 1 time.");
        // The re-run uses the stored context and goes through executeServiceRequest, which
        // reconnects first if the connection is down. Returning true tells the caller to stay
        // silent until the re-run reports.
        BillingManager.this.executeServiceRequest(context, currTask);
        return true;
    }
}
