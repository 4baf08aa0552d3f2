/*
 * Drives the purchase paths of ExternalPurchaseBusiness end to end. setUp starts a local SdkServer
 * and tearDown stops it. Each test lets the business, a purchase action chain or ResupplyPlugin
 * call that server, then checks what it received per endpoint through getReceived and what reached
 * the callbacks. Results come from other threads, so tests poll with LocalServer.await or use
 * awaitWorker as a barrier before asserting. The resupply tests fill and read the ResupplyStorage
 * tables directly through OrderDatabase.
 */
package com.lanrato.riversdk.basepurchase;

import static com.lanrato.riversdk.standin.LocalServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.lanrato.riversdk.TaskExecutor;
import com.lanrato.riversdk.actionchain.ActionChain;
import com.lanrato.riversdk.callback.ResultCallback2;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.externalpurchase.ExternalPurchaseBusiness;
import com.lanrato.riversdk.purchaseaction.ConsumeAction;
import com.lanrato.riversdk.purchaseaction.DeliverAsyncAction;
import com.lanrato.riversdk.purchaseaction.InAppPurchaseAction;
import com.lanrato.riversdk.purchaseaction.PurchaseFlow;
import com.lanrato.riversdk.purchasecallback.Callback;
import com.lanrato.riversdk.resupply2.ResupplyPlugin;
import com.lanrato.riversdk.resupplycallback.ResupplyCallback;
import com.lanrato.riversdk.resupplydb.OrderDatabase;
import com.lanrato.riversdk.resupplymodel.ResupplyInfo;
import com.lanrato.riversdk.resupplystorage.ResupplyStorage;
import com.lanrato.riversdk.resupplytask.BaseResupplyHandler;
import com.lanrato.riversdk.standin.LocalServer;
import com.lanrato.riversdk.standin.SdkServer;
import com.lanrato.riversdk.update.MsgParser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Purchases against the SDK server stand-in on 127.0.0.1, with Play Billing as it is under
 * Robolectric: no store on the device. Only the tests' own calls stand for a paid purchase.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseJobsTest {

    /**
     * Started in setUp and stopped in tearDown; getReceived lists the requests it got, per
     * endpoint path.
     */
    private SdkServer server;
    private Application app;
    /**
     * A real Activity built through Robolectric's lifecycle, because the order, purchase and
     * resupply calls take an Activity.
     */
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = LocalServer.start(app);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        LocalServer.stop(server);
    }

    /**
     * The one purchase request the tests use: product gem_100 for server s1 and role r1, with the
     * game's order id cp-1. purchaseJson and the SkuDetails below use the same product id.
     */
    private static PurchaseInfo gems() {
        PurchaseInfo info = new PurchaseInfo();
        info.setProductId("gem_100");
        info.setServerId("s1");
        info.setRoleId("r1");
        info.setCpOrderId("cp-1");
        return info;
    }

    /** The server's order for a purchase, made through the business. */
    private OrderInfo serverOrder(BasePurchaseBusiness business) throws Exception {
        // A one-element array lets the anonymous callback store the order. Only onSuccess fills
        // it, so after a failed order it stays null and await keeps polling.
        final OrderInfo[] order = {null};
        business.createSdkOrder(activity, gems(), null, null, new Callback<OrderInfo>() {
            public void onSuccess(OrderInfo o) { order[0] = o; }
            public void onFailure(int code, String msg) { }
            public void onError(int code, String msg, Map<String, Object> map) { }
            public void onCancel() { }
        });
        await(() -> order[0] != null);
        return order[0];
    }

    private static String purchaseJson(String storeOrderId, String transId) throws Exception {
        return new JSONObject().put("orderId", storeOrderId).put("productId", "gem_100")
                .put("purchaseToken", "token-" + storeOrderId).put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", 0).put("obfuscatedProfileId", transId).toString();
    }

    /**
     * Returns once a countdown handed to TaskExecutor's worker has run, and fails after ten
     * seconds. The tests call it after work that uses that worker, so that reads made afterwards
     * see its effects.
     */
    private static void awaitWorker() throws Exception {
        CountDownLatch latch = new CountDownLatch(1);
        TaskExecutor.getInstance().runOnWorkerThread(latch::countDown);
        assertTrue(latch.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void purchaseMakesTheServerOrderAndEndsUnpaidWithoutAStore() throws Exception {
        BasePurchaseBusiness business = new ExternalPurchaseBusiness();
        final List<Object[]> results = new ArrayList<>();
        PurchaseInfo info = gems();
        // Registers the game's purchase callback wrapped by MsgParser, as a game would. results
        // then holds the codes and params after the wrapper has changed them, which is what the
        // game sees.
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.PURCHASE,
                MsgParser.wrapPurchaseCallback(activity, info, -1, new SDKCallback() {
                    @Override
                    public void onResult(int statusCode, Map<String, String> params) {
                        results.add(new Object[]{statusCode, params});
                    }
                }));

        // The assertions show what happens: the server order goes out through
        // google_play/submitAsync, and the purchase then stops at the store connection.
        business.startPurchase(activity, info);

        await(() -> !results.isEmpty());
        // The first submitAsync request of this test carries the product id from gems().
        assertEquals("gem_100", server.getReceived("google_play/submitAsync").get(0).params.get("productId"));
        // The store connection fails (Play Billing's BILLING_UNAVAILABLE, 3): the init step's
        // 20000 reaches the game as a failure (0) with both codes in front of the text.
        assertEquals(0, results.get(0)[0]);
        Map<?, ?> params = (Map<?, ?>) results.get(0)[1];
        assertTrue(String.valueOf(params.get("msg")).startsWith("[20000][3]"));
        assertEquals("3", params.get("otherCode"));
        // Exactly one result reaches the game, so the failure ends the purchase without a second
        // callback.
        assertEquals(1, results.size());
    }

    @Test
    public void productQueryAnswersWithNoProductWithoutAStore() throws Exception {
        // answer[0] holds the status code and answer[1] the result map or message. await polls
        // answer[0], so each callback sets answer[1] first; when the wait ends, the message is
        // already there.
        final Object[] answer = new Object[2];
        new ExternalPurchaseBusiness().queryProductDetails(app, 1, Collections.singletonList("gem_100"),
                new ResultCallback2<Map<String, String>>() {
                    @Override
                    public void onSuccess(int statusCode, Map<String, String> result) {
                        answer[1] = result;
                        answer[0] = statusCode;
                    }

                    @Override
                    public void onFailure(int statusCode, String errorMsg) {
                        answer[1] = errorMsg;
                        answer[0] = statusCode;
                    }

                    @Override
                    public void onError(int statusCode, String errorMsg) {
                        answer[1] = errorMsg;
                        answer[0] = statusCode;
                    }
                });
        await(() -> answer[0] != null);
        // The store query's error (10004) with Play Billing's own code: no product comes back.
        assertEquals(10004, answer[0]);
        assertTrue(String.valueOf(answer[1]).startsWith("[-1]"));
    }

    @Test
    public void paidPurchaseIsDeliveredToTheServerAndThenConsumed() throws Exception {
        ExternalPurchaseBusiness business = new ExternalPurchaseBusiness();
        final List<Object[]> results = new ArrayList<>();
        // PurchaseFlow holds the state one purchase shares between its actions. The test sets
        // orderInfo and productDetails itself rather than running an order or product-query step,
        // so the chain can begin at the store payment.
        PurchaseFlow flow = new PurchaseFlow(activity, gems(), business, business.getBillingManager(), new SDKCallback() {
            @Override
            public void onResult(int statusCode, Map<String, String> params) {
                results.add(new Object[]{statusCode, params});
            }
        });
        flow.orderInfo = serverOrder(business);
        // The SkuDetails JSON follows Play Billing's format, where price_amount_micros 990000
        // means 0.99 in price_currency_code USD. toProductDetails converts it to the type the flow
        // uses.
        flow.productDetails = BasePurchaseBusiness.toProductDetails(new SkuDetails(new JSONObject()
                .put("productId", "gem_100").put("type", "inapp").put("price", "$0.99")
                .put("price_amount_micros", 990000).put("price_currency_code", "USD").toString()));
        // The actions are added as payment, delivery to the server, then consume, and
        // flow::succeed is given to the chain. The assertions below show that the payment and the
        // delivery both ran before the result arrived.
        ActionChain chain = new ActionChain(flow::succeed);
        chain.add(new InAppPurchaseAction(flow)).add(new DeliverAsyncAction(flow)).add(new ConsumeAction(flow));
        // start returns while the payment waits for the store's answer, which the test supplies
        // next.
        chain.start();

        // The test plays the store: the payment it opened comes back paid.
        String transId = flow.orderInfo.getTransId();
        // Calls the billing manager's listener as Play Billing would after a payment. Response
        // code 0 is Play Billing's OK, and the single purchase carries this order's transId as its
        // profile id.
        business.getBillingManager().onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(0).build(),
                Collections.singletonList(new Purchase(purchaseJson("GPA.0001-1", transId), "")));

        await(() -> !results.isEmpty());
        // The delivery request to google_play/callbackAsync must carry the SDK order id (transId)
        // and the store order id from the purchase JSON.
        SdkServer.Received delivery = server.getReceived("google_play/callbackAsync").get(0);
        assertEquals(transId, delivery.params.get("orderId"));
        assertEquals("GPA.0001-1", delivery.params.get("storeOrderId"));
        // Delivered; the consume went to the store, which is absent here.
        Map<?, ?> params = (Map<?, ?>) results.get(0)[1];
        assertEquals("ConsumeAction", params.get("purchaseStep"));
        assertEquals(20040, results.get(0)[0]);
        // The test reads the status from the OrderInfo the flow holds and expects 1.
        assertEquals(1, flow.orderInfo.getStatus());
    }

    @Test
    public void keptOrderIsDeliveredOnEnteringAServerAndRemoved() throws Exception {
        ExternalPurchaseBusiness business = new ExternalPurchaseBusiness();
        OrderInfo order = serverOrder(business);
        // The store record is built from the same JSON helper, so it points at this server order
        // through its profile id. It is marked CONSUMED before it is stored.
        StorePurchaseData paid = StorePurchaseData.fromGooglePlay(purchaseJson("GPA.0002-1", order.getTransId()), "");
        paid.setConsumeStatus(StorePurchaseData.CONSUMED);
        ResupplyStorage storage = new ResupplyStorage(app);
        // The order and its store record go straight into the resupply tables, as a previous
        // session would have left them.
        OrderDatabase.insertOrderInfo(storage, order);
        OrderDatabase.insertStorePurchaseData(storage, paid);

        // The awaitWorker after init waits out any worker work that init queued, before
        // onEnterServer starts the resupply.
        ResupplyPlugin.getInstance().init(app);
        awaitWorker();
        ResupplyPlugin.getInstance().onEnterServer(activity);

        // Both rows are gone once the resupply has finished with them: the order found by transId
        // and the store record found by store order id. The loop then looks for a delivery of this
        // order among the server's requests.
        await(() -> OrderDatabase.queryOrderInfo(storage, order.getTransId()) == null
                && OrderDatabase.queryStorePurchaseDataByOrderId(storage, "GPA.0002-1") == null);
        boolean delivered = false;
        // Any callbackAsync request with this orderId counts, so deliveries of other records don't
        // fail the check.
        for (SdkServer.Received r : server.getReceived("google_play/callbackAsync")) {
            delivered |= order.getTransId().equals(r.params.get("orderId"));
        }
        assertTrue(delivered);
    }

    @Test
    public void refusedDeliveryIsRetriedOnceMoreThenReported() throws Exception {
        new ExternalPurchaseBusiness();
        // The server never created this transId through submitAsync, and it refuses its delivery
        // with "no such order".
        OrderInfo unknown = new OrderInfo();
        unknown.setTransId("GPA.9999");
        unknown.setProductId("gem_100");
        unknown.setTimestamp(String.valueOf(System.currentTimeMillis()));
        // The store record points at GPA.9999 through its profile id, so the resupply delivers it
        // for the unknown order.
        final StorePurchaseData paid = StorePurchaseData.fromGooglePlay(purchaseJson("GPA.0003-1", "GPA.9999"), "");
        ResupplyStorage storage = new ResupplyStorage(app);
        OrderDatabase.insertOrderInfo(storage, unknown);
        ResupplyPlugin.getInstance().init(app);
        awaitWorker();

        final List<String> failures = new ArrayList<>();
        // addBatchTasksWithFactory gets one store record, and the factory builds its task. The
        // factory wraps BaseResupplyHandler with a callback that collects each failure message.
        ResupplyPlugin.getInstance().addBatchTasksWithFactory(Collections.singletonList(paid), true,
                (name, info) -> {
                    BaseResupplyHandler task = new BaseResupplyHandler(name, info);
                    task.setCallback(new ResupplyCallback<JSONObject>() {
                        public void onResupplyCancel() { }
                        // Called once per refused attempt, so the test waits for two entries: the
                        // first try and one retry.
                        public void onResupplyFailure(String error, ResupplyInfo resupplyInfo) { failures.add(error); }
                        public void onResupplySuccess(JSONObject result, ResupplyInfo resupplyInfo) { }
                    });
                    return task;
                });

        // Two failures, and two callbackAsync requests carrying GPA.9999: one retry after the
        // first refusal and no third try.
        await(() -> failures.size() == 2);
        int tries = 0;
        for (SdkServer.Received r : server.getReceived("google_play/callbackAsync")) {
            tries += "GPA.9999".equals(r.params.get("orderId")) ? 1 : 0;
        }
        assertEquals(2, tries);
        assertEquals("no such order", failures.get(1));
        // The status is read only after the worker barrier. The test expects -1 on the stored
        // order once both attempts were refused.
        awaitWorker();
        assertEquals(-1, OrderDatabase.queryOrderInfo(storage, "GPA.9999").getStatus());
    }
}
