/*
 * Runs the game's store purchases and cleans up purchases the store still holds. init stores the
 * application context and key, connects the BillingManager and, once connected, sorts held
 * purchases: it consumes those already delivered, queues the rest on ResupplyPlugin, and sends
 * out-of-app ones through OoapManager first. startPurchase hands a checked request to the
 * subclass's purchase. A store purchase is built by startGooglePurchase as an ActionChain of
 * PurchaseAction steps that share one PurchaseFlow. Server calls go through requestUtils, and
 * their answers come back through OrderIdCallback and DeliverCallback, which adapt them to the
 * store-side Callback type.
 */
package com.lanrato.riversdk.basepurchase;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.InAppMessageResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.lanrato.riversdk.actionchain.ActionChain;
import com.lanrato.riversdk.billing.BillingManager;
import com.lanrato.riversdk.billing.DeliverResult;
import com.lanrato.riversdk.callback.ResultCallback2;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo.Platform;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.dao.OrderDataStore;
import com.lanrato.riversdk.ooap.OoapManager;
import com.lanrato.riversdk.purchase.PurchaseRequestUtils;
import com.lanrato.riversdk.purchaseaction.ConsumeAction;
import com.lanrato.riversdk.purchaseaction.DeliverAction;
import com.lanrato.riversdk.purchaseaction.GetOrderIdAction;
import com.lanrato.riversdk.purchaseaction.InAppPurchaseAction;
import com.lanrato.riversdk.purchaseaction.InitAction;
import com.lanrato.riversdk.purchaseaction.PurchaseFlow;
import com.lanrato.riversdk.purchaseaction.QueryAction;
import com.lanrato.riversdk.purchasecallback.Callback;
import com.lanrato.riversdk.purchasehandler.PurchaseHandler;
import com.lanrato.riversdk.purchasehelper.OrderInfoMapper;
import com.lanrato.riversdk.purchasehelper.PopupManagerProvider;
import com.lanrato.riversdk.resupply2.ResupplyPlugin;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A purchase business: the game's purchase through the store (Google Play Billing) and the SDK's
 * server. A store purchase runs as a chain of steps: server order, store connection, product,
 * payment, server delivery, consume. Subclasses choose the server paths (requestUtils) and what
 * happens before the store (third-party payment). Each business registers itself, by its
 * purchase mode, as the deliverer of kept purchases (resupply).
 */
public abstract class BasePurchaseBusiness implements PurchaseHandler {

    private static final String TAG = "BasePurchaseBusiness";

    /**
     * Nothing in this class assigns it, yet queryThirdPaymentStatus, createSdkOrder, deliver and
     * both getDeliver methods dereference it, so it has to be set before any of them runs.
     */
    protected PurchaseRequestUtils requestUtils;
    /**
     * One order store and one BillingManager per business instance; the purchase flow and the
     * init-time cleanup both work on these same objects.
     */
    protected final OrderDataStore purchaseDao = new OrderDataStore();
    protected final BillingManager billingManager = new BillingManager();
    /**
     * Starts as the empty string and init turns a null key into the empty string, so getPublicKey
     * never returns null.
     */
    private String publicKey = "";
    /**
     * Set only by init; queryUnfinishedPurchases and consumeDelivered pass it to the billing
     * manager, so they depend on init having run.
     */
    private Context context;

    public BasePurchaseBusiness() {
        // Registration happens in the base constructor, so it runs before any subclass constructor
        // body and before the subclass has set its own fields.
        PopupManagerProvider.register(this);
    }

    /**
     * "1" for the in-game business, "2" for the external one (OrderInfoMapper.isNewMode).
     */
    public String getPurchaseMode() {
        // Subclasses override this to return their own mode; the base value is "1".
        return "1";
    }

    public OrderDataStore getOrderDataStore() {
        return purchaseDao;
    }

    public BillingManager getBillingManager() {
        return billingManager;
    }

    public String getPublicKey() {
        return publicKey;
    }

    /**
     * Connects to the store and looks at the purchases it still holds (paid, not consumed): those
     * whose order the server already delivered are consumed now; the others go to the resupply
     * queue, to be delivered when the player enters a server. Purchases made outside the game's
     * purchase flow get their orders from the out-of-app handlers (OoapManager) first.
     */
    public void init(Context context, String publicKey) {
        // Logs only whether a key was given, never the key itself.
        LogHelper.d(TAG, "init context=" + context + " publicKey set=" + (publicKey != null && !publicKey.isEmpty()));
        // Keeps the application context instead of the passed one, so a passed Activity is not
        // held after it ends; a null context stays null.
        this.context = context == null ? null : context.getApplicationContext();
        this.publicKey = publicKey == null ? "" : publicKey;
        // Failures of the connection are only logged by LogCallback; the scan of held purchases
        // starts only after a successful connection.
        billingManager.init(this.context, this.publicKey, new LogCallback<Integer>("init") {
            @Override
            public void onSuccess(Integer code) {
                queryUnfinishedPurchases();
            }
        });
    }

    private void queryUnfinishedPurchases() {
        billingManager.queryInAppPurchases(context, new LogCallback<List<Purchase>>("queryInAppPurchases") {
            @Override
            public void onSuccess(List<Purchase> purchases) {
                List<StorePurchaseData> unfinished = new ArrayList<>();
                List<StorePurchaseData> outOfApp = new ArrayList<>();
                List<Purchase> delivered = new ArrayList<>();
                for (Purchase purchase : purchases) {
                    // Each held purchase is rebuilt from its original JSON and signature, and
                    // purchases that fail isValid are dropped from all three lists.
                    StorePurchaseData data = StorePurchaseData.fromGooglePlay(purchase.getOriginalJson(), purchase.getSignature());
                    if (!data.isValid()) {
                        continue;
                    }
                    // An empty developer payload goes to the out-of-app list only when
                    // ResupplyPlugin also says it cannot set one for this purchase; otherwise it
                    // falls through with its empty payload to the order lookup below.
                    if (isEmpty(data.getDeveloperPayload()) && !ResupplyPlugin.getInstance().canSetDeveloperPayload(data)) {
                        // Bought outside the game's purchase flow (Play Points, promotions...).
                        outOfApp.add(data);
                        continue;
                    }
                    // The developer payload is used as the trans id of the SDK order. For example,
                    // an order with status 1 or higher sends the purchase to be consumed, while
                    // status 0 or no order at all sends it to the resupply queue.
                    OrderInfo order = ResupplyPlugin.getInstance().getOrderInfoByTransId(data.getDeveloperPayload());
                    if (order != null && order.getStatus() >= 1) {
                        delivered.add(purchase);
                    } else {
                        unfinished.add(data);
                    }
                }
                LogHelper.i(TAG, "store purchases: " + delivered.size() + " delivered, " + unfinished.size() + " to deliver");
                // The unfinished list is passed even when it is empty.
                ResupplyPlugin.getInstance().addBatchTasksDispatch(unfinished, false);
                if (!outOfApp.isEmpty()) {
                    // Out-of-app purchases are handed to the filter registry with an empty
                    // PurchaseInfo before they are queued, with OoapManager as the task factory.
                    OoapManager.INSTANCE.getFilterRegistry().dispatchPurchases(outOfApp, new PurchaseInfo());
                    ResupplyPlugin.getInstance().addBatchTasksWithFactory(outOfApp, false, OoapManager.INSTANCE);
                }
                if (!delivered.isEmpty()) {
                    consumeDelivered(delivered);
                }
            }
        });
    }

    /**
     * Consumes purchases the server has delivered; each consumed one leaves the resupply database.
     */
    private void consumeDelivered(List<Purchase> delivered) {
        // The billing manager reports per-purchase outcomes in a map; only the purchases listed
        // under "consume_succ_list" are handled below.
        billingManager.consumePurchases(context, delivered, new LogCallback<Map<String, Object>>("consumePurchases") {
            @Override
            public void onSuccess(Map<String, Object> result) {
                Object succ = result.get("consume_succ_list");
                if (!(succ instanceof List)) {
                    // A missing or non-list entry means nothing is removed. Purchases left
                    // unconsumed stay in the store and are sorted again by the next init.
                    return;
                }
                for (Object item : (List<?>) succ) {
                    // Items are taken to be the same Purchase objects that were passed in.
                    Purchase purchase = (Purchase) item;
                    StorePurchaseData data = StorePurchaseData.fromGooglePlay(purchase.getOriginalJson(), purchase.getSignature());
                    // The purchase is marked consumed before ResupplyPlugin removes its order and
                    // purchase data.
                    data.setConsumeStatus(StorePurchaseData.CONSUMED);
                    ResupplyPlugin.getInstance().removeOrderAndPurchaseData(data);
                }
            }
        });
    }

    /**
     * The game's purchase, answered through the purchase callback the caller set
     * (SDKCallbackInstance PURCHASE).
     */
    public void startPurchase(Activity activity, PurchaseInfo purchaseInfo) {
        // The callback may be null; callbackWithCodeAndMessage then only logs.
        SDKCallback callback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.PURCHASE);
        if (activity == null || purchaseInfo == null) {
            // Reports result code 0 with the error text "[20000]...". When purchaseInfo is null,
            // the params hold only msg and purchaseStep.
            callbackWithCodeAndMessage(purchaseInfo, 0, "[" + 20000 + "]no activity or purchase", callback);
            return;
        }
        purchase(activity, purchaseInfo, callback);
    }

    public abstract void purchase(Activity activity, PurchaseInfo purchaseInfo, SDKCallback callback);

    public abstract void contactCS(Activity activity);

    public abstract void showChooseRechargeModeDialog(Activity activity, PurchaseInfo purchaseInfo, SDKCallback callback);

    public abstract String getPurchaseViewClassPath();

    /**
     * Asks the server whether third-party payment is open for this player; the answer is kept for
     * the next purchase.
     */
    public void queryThirdPaymentStatus(final Activity activity, final PurchaseInfo purchaseInfo) {
        // The stored flag is true on any success answer, whatever the JSON holds, and false on
        // both failure and error. Only an error is also reported as a payment_error event.
        requestUtils.getThirdPaymentStatus(activity, purchaseInfo, new ResultCallback2<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject result) {
                purchaseDao.setThirdPaymentStatus(activity, true);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                purchaseDao.setThirdPaymentStatus(activity, false);
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                purchaseDao.setThirdPaymentStatus(activity, false);
                PaymentErrorReporter.reportError(purchaseInfo, statusCode, errorMsg);
            }
        });
    }

    /**
     * Completes the purchase with the player and store: user id and account of the signed-in
     * player, the store this build sells through, the default channel source "0".
     */
    protected void checkBeforePurchase(Activity activity, PurchaseInfo purchaseInfo) {
        UserInformation user = UserInformation.getInstance();
        // Fields the caller already set are kept; only null or empty ones are filled.
        if (isEmpty(purchaseInfo.getUserId())) {
            purchaseInfo.setUserId(user.getUserId());
        }
        if (isEmpty(purchaseInfo.getLoginAccount())) {
            purchaseInfo.setLoginAccount(user.getLoginAccount());
        }
        if (isEmpty(purchaseInfo.getChannelSource())) {
            purchaseInfo.setChannelSource("0");
        }
        // Unlike the fields above, the platform is always overwritten with the build's publish
        // store.
        purchaseInfo.setPlatform(SDKInformation.getInstance().getPublishStore());
    }

    /**
     * A purchase the player chose the store for on the third-party payment page.
     */
    protected boolean isThirdPaymentPurchase(PurchaseInfo purchaseInfo) {
        // Null-safe; only the exact channel source "thirdPage" counts.
        return purchaseInfo != null && "thirdPage".equals(purchaseInfo.getChannelSource());
    }

    protected Collection<Platform> getSupportedPlatforms() {
        // Google Play is the only platform; the returned set cannot be modified.
        return Collections.unmodifiableSet(EnumSet.of(Platform.GOOGLEPLAY));
    }

    /**
     * The store purchase: its steps run as one chain, its one result goes to the purchase callback.
     */
    protected void startGooglePurchase(Activity activity, PurchaseInfo purchaseInfo) {
        SDKCallback callback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.PURCHASE);
        // The single PurchaseFlow is given to every action and to the completion runnable, so it
        // is the state the steps share and the one place the result is sent from.
        final PurchaseFlow flow = new PurchaseFlow(activity, purchaseInfo, this, billingManager, callback);
        ActionChain chain = new ActionChain(new Runnable() {
            @Override
            public void run() {
                flow.succeed();
            }
        });
        // The steps come from createPurchaseActions, so a subclass can change them by overriding
        // it. The chain is started only after every step has been added.
        for (com.lanrato.riversdk.purchaseaction.PurchaseAction action : createPurchaseActions(flow)) {
            chain.add(action);
        }
        chain.start();
    }

    /**
     * The steps of a store purchase, in order. The server order comes first (product details are
     * written to it once the store gave them), so an order exists for every payment the store
     * takes.
     */
    protected List<com.lanrato.riversdk.purchaseaction.PurchaseAction> createPurchaseActions(PurchaseFlow flow) {
        // An override that changes the steps should keep GetOrderIdAction ahead of
        // InAppPurchaseAction, so the rule that an order exists for every payment still holds.
        List<com.lanrato.riversdk.purchaseaction.PurchaseAction> actions = new ArrayList<>();
        actions.add(new GetOrderIdAction(flow));
        actions.add(new InitAction(flow));
        actions.add(new QueryAction(flow));
        actions.add(new InAppPurchaseAction(flow));
        actions.add(new DeliverAction(flow));
        actions.add(new ConsumeAction(flow));
        return actions;
    }

    protected void callbackWithCodeAndMessage(PurchaseInfo purchaseInfo, int code, String msg, SDKCallback callback) {
        if (callback == null) {
            LogHelper.w(TAG, "callbackWithCodeAndMessage no callback code=" + code + " msg=" + msg);
            return;
        }
        // Values from PurchaseInfo may be null; HashMap stores them as null rather than leaving
        // the key out.
        Map<String, String> params = new HashMap<>();
        params.put("msg", msg == null ? "" : msg);
        // This path never knows which step failed, so purchaseStep is always "unknown".
        params.put("purchaseStep", "unknown");
        if (purchaseInfo != null) {
            params.put("productId", purchaseInfo.getProductId());
            params.put("cpOrderId", purchaseInfo.getCpOrderId());
            params.put("channelSource", purchaseInfo.getChannelSource());
            params.put("activityId", purchaseInfo.getActivityId());
            params.put("tcaActionId", purchaseInfo.getTcaActionId());
            params.put("deepLinkId", purchaseInfo.getDeepLinkId());
        }
        callback.onResult(code, params);
    }

    protected PurchaseInfo toPurchaseInfo(OrderInfo orderInfo) {
        return OrderInfoMapper.toPurchaseInfo(orderInfo);
    }

    public void createSdkOrder(Activity activity, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails,
                               Bundle ext, Callback<OrderInfo> listener) {
        // OrderIdCallback turns the server's order id into an OrderInfo for listener, or reports a
        // failure when no id comes back.
        requestUtils.requestServerGetOrderId(activity, purchaseInfo, productDetails, ext,
                new OrderIdCallback(purchaseInfo, productDetails, listener));
    }

    public void deliver(Activity activity, PurchaseInfo purchaseInfo, StorePurchaseData storePurchaseData,
                        Bundle ext, Callback<DeliverResult> listener) {
        requestUtils.requestServerDeliver(activity, purchaseInfo, storePurchaseData, ext, new DeliverCallback(listener));
    }

    public Map<String, String> getDeliverParams(PurchaseInfo purchaseInfo, StorePurchaseData storePurchaseData, Bundle ext) {
        return requestUtils.getDeliverParams(purchaseInfo, storePurchaseData, ext);
    }

    @Override
    public Map<String, String> getDeliverParams(OrderInfo orderInfo, StorePurchaseData storePurchaseData) {
        // The PurchaseHandler form: the stored order is mapped back to a PurchaseInfo and no ext
        // bundle is passed.
        return getDeliverParams(toPurchaseInfo(orderInfo), storePurchaseData, null);
    }

    public String getDeliverURL(Platform platform) {
        return requestUtils.getDeliverURL(platform);
    }

    @Override
    public String getDeliverURL(Platform platform, String channelSource) {
        return requestUtils.getDeliverURL(platform, channelSource);
    }

    /**
     * The store's details of products, each as JSON by product id. With no store the answer
     * holds none.
     */
    public void queryProductDetails(Context context, int purchaseType, List<String> productIds,
                                    final ResultCallback2<Map<String, String>> callback) {
        // Only purchaseType 2 queries subscriptions; every other value, including 0 and 1, queries
        // one-time products.
        String type = purchaseType == 2 ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP;
        billingManager.queryProducts(context, productIds, type, new LogCallback<List<Object>>("queryProducts") {
            @Override
            public void onSuccess(List<Object> list) {
                Map<String, String> result = new HashMap<>();
                // Items that are neither ProductDetails nor SkuDetails are skipped. Two items with
                // the same product id leave only the later one in the map. An empty store answer
                // still succeeds, with an empty map.
                for (Object item : list) {
                    PurchaseProductDetails details = toProductDetails(item);
                    if (details != null) {
                        result.put(details.getProductId(), toJson(details));
                    }
                }
                // Success is always reported with status code 1.
                callback.onSuccess(1, result);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // Each failure is logged by LogCallback first, then forwarded; onError drops the
                // extra map because ResultCallback2 has no slot for it.
                super.onFailure(errorCode, msg);
                callback.onFailure(errorCode, msg);
            }

            @Override
            public void onError(int errorCode, String msg, Map<String, Object> map) {
                super.onError(errorCode, msg, map);
                callback.onError(errorCode, msg);
            }
        });
    }

    /**
     * Shows the store's messages for the player (e.g. a payment that needs attention).
     */
    public void showPurchaseMessage(Activity activity) {
        billingManager.showInAppMessages(activity, new LogCallback<InAppMessageResult>("showInAppMessages") {
            @Override
            public void onSuccess(InAppMessageResult result) {
                // The result may be null, so it is checked before its response code is read.
                LogHelper.i(TAG, "showInAppMessages response=" + (result == null ? "null" : result.getResponseCode()));
            }
        });
    }

    private static String toJson(PurchaseProductDetails d) {
        try {
            // org.json's put with a null value leaves the key out, so unset fields are simply
            // missing. priceAmountMicros is written as the string held in PurchaseProductDetails,
            // not as a number.
            return new JSONObject()
                    .put("productId", d.getProductId())
                    .put("productType", d.getProductType())
                    .put("price", d.getPrice())
                    .put("priceAmountMicros", d.getPriceMicros())
                    .put("priceCurrencyCode", d.getCurrencyCode())
                    .put("title", d.getTitle())
                    .put("description", d.getDescription())
                    .toString();
        } catch (Exception e) {
            // Any failure while building the JSON gives an empty JSON object instead of throwing.
            return "{}";
        }
    }

    /**
     * A Play Billing ProductDetails or SkuDetails as a store-neutral product; null for anything else.
     */
    public static PurchaseProductDetails toProductDetails(Object storeDetails) {
        // The result object is created before the type check but is returned only for the two
        // store types.
        PurchaseProductDetails details = new PurchaseProductDetails(Platform.GOOGLEPLAY);
        if (storeDetails instanceof ProductDetails) {
            ProductDetails p = (ProductDetails) storeDetails;
            details.setProductId(p.getProductId());
            details.setProductType(p.getProductType());
            details.setTitle(p.getTitle());
            details.setDescription(p.getDescription());
            ProductDetails.OneTimePurchaseOfferDetails offer = p.getOneTimePurchaseOfferDetails();
            // Subscription ProductDetails carry no one-time offer, so their price, micros and
            // currency stay unset.
            if (offer != null) {
                details.setPriceMicros(String.valueOf(offer.getPriceAmountMicros()));
                details.setCurrencyCode(offer.getPriceCurrencyCode());
                details.setPrice(offer.getFormattedPrice());
            }
        } else if (storeDetails instanceof SkuDetails) {
            SkuDetails s = (SkuDetails) storeDetails;
            details.setProductId(s.getSku());
            details.setProductType(s.getType());
            details.setTitle(s.getTitle());
            details.setDescription(s.getDescription());
            // Micros are millionths of the currency unit; for example, a price of 0.99 is 990000
            // and is stored as the string "990000".
            details.setPriceMicros(String.valueOf(s.getPriceAmountMicros()));
            details.setCurrencyCode(s.getPriceCurrencyCode());
            details.setPrice(s.getPrice());
        } else {
            return null;
        }
        // The original store object is kept on the result for steps that need the store's own
        // type.
        details.setStoreDetails(storeDetails);
        return details;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /**
     * A store listener that logs failures; subclasses handle success.
     */
    private abstract static class LogCallback<T> implements Callback<T> {
        /**
         * A label for log lines, such as "queryProducts", so each call's failures can be told
         * apart.
         */
        private final String what;

        LogCallback(String what) {
            this.what = what;
        }

        @Override
        public void onFailure(int errorCode, String msg) {
            LogHelper.w(TAG, what + " failed " + errorCode + " " + msg);
        }

        @Override
        public void onError(int errorCode, String msg, Map<String, Object> map) {
            LogHelper.w(TAG, what + " error " + errorCode + " " + msg);
        }

        @Override
        public void onCancel() {
            LogHelper.w(TAG, what + " canceled");
        }
    }

    /**
     * The server's order id for a purchase, made into the SDK order (its trans id is the order id).
     */
    public static class OrderIdCallback implements ResultCallback2<String> {
        private final PurchaseInfo purchaseInfo;
        private final PurchaseProductDetails productDetails;
        private final Callback<OrderInfo> listener;

        public OrderIdCallback(PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails, Callback<OrderInfo> listener) {
            this.purchaseInfo = purchaseInfo;
            this.productDetails = productDetails;
            this.listener = listener;
        }

        @Override
        public void onSuccess(int statusCode, String orderId) {
            // With no listener the answer is dropped.
            if (listener == null) {
                return;
            }
            if (orderId == null || orderId.isEmpty()) {
                // A success with a null or empty order id is turned into a failure with code 0.
                listener.onFailure(0, "the server gave no order id");
                return;
            }
            // The SDK order is built from the server id together with the purchase and product it
            // was requested for.
            listener.onSuccess(OrderInfoMapper.buildOrderInfo(orderId, purchaseInfo, productDetails));
        }

        @Override
        public void onFailure(int statusCode, String errorMsg) {
            if (listener != null) {
                listener.onFailure(statusCode, errorMsg);
            }
        }

        @Override
        public void onError(int statusCode, String errorMsg) {
            if (listener != null) {
                // The status code is put in front of the text; for example, 500 with "timeout"
                // becomes "[500]timeout". No extra map is passed.
                listener.onError(statusCode, "[" + statusCode + "]" + errorMsg, null);
            }
        }
    }

    /**
     * The server's answer to a delivery.
     */
    public static class DeliverCallback implements ResultCallback2<StorePurchaseData> {
        private final Callback<DeliverResult> listener;

        public DeliverCallback(Callback<DeliverResult> listener) {
            this.listener = listener;
        }

        @Override
        public void onSuccess(int statusCode, StorePurchaseData result) {
            if (listener != null) {
                // The server's status code is not passed on, and the result carries no JSON data.
                listener.onSuccess(new DeliverResult(result, null));
            }
        }

        @Override
        public void onFailure(int statusCode, String errorMsg) {
            if (listener != null) {
                listener.onFailure(statusCode, errorMsg);
            }
        }

        @Override
        public void onError(int statusCode, String errorMsg) {
            if (listener != null) {
                // Errors get the same "[code]" text prefix as in OrderIdCallback.
                listener.onError(statusCode, "[" + statusCode + "]" + errorMsg, null);
            }
        }
    }
}
