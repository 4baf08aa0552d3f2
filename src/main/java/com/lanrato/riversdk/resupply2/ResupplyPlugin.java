/*
 * Keeps store purchase records and game order records in two in-memory maps mirrored to
 * ResupplyStorage through OrderDatabase, and turns each undelivered purchase into a resupply
 * handler that is queued and delivered. init must run first, because every database call passes
 * the storage it creates. It then loads both caches, queues pending deliveries and trims stored
 * orders on a worker thread. Most public methods hop to TaskExecutor's worker thread and call a
 * matching Sync method that edits the cache first and the database second. dispatchTask pulls
 * handlers from the deque one at a time; reDeliver maps the server result onto order status,
 * requeues or finishes the handler, posts its callback to the main thread, then dispatches the
 * next one.
 */
package com.lanrato.riversdk.resupply2;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.resupplymodel.ResupplyInfo;
import com.lanrato.riversdk.resupplymodel.ServerResult;
import com.lanrato.riversdk.resupplytask.BaseResupplyHandler;
import com.lanrato.riversdk.resupplytask.DirectDeliverTask;
import com.lanrato.riversdk.resupplydb.OrderDatabase;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.data.RoleData;
import com.lanrato.riversdk.purchasehelper.OrderInfoMapper;
import com.lanrato.riversdk.purchasehelper.PopupManagerProvider;
import com.lanrato.riversdk.StringUtils;
import com.lanrato.riversdk.TaskExecutor;
import com.lanrato.riversdk.resupplycallback.ContactServiceAction;
import com.lanrato.riversdk.resupplycallback.DialogListener;
import com.lanrato.riversdk.resupplycallback.ResupplyCallback;
import com.lanrato.riversdk.resupplystorage.ResupplyStorage;
import com.lanrato.riversdk.purchasehandler.PurchaseHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingDeque;

import org.json.JSONObject;

/**
 * Order records are keyed by trans id and purchase records by origin MD5. A purchase's developer
 * payload holds the trans id of its order, and that is how the two are joined throughout this
 * class.
 */
public class ResupplyPlugin {

    private static final String LOG_TAG = "ResupplyPlugin";

    /**
     * Size at which putOrderInfoInMemory trims orderCache, and also the row count trimOrderStorage
     * keeps in storage; with 27 stored orders, 7 are deleted.
     */
    private static final int MAX_CACHED_ORDERS = 20;

    /**
     * Passed to queryOrderInfoList when init seeds orderCache.
     */
    private static final int QUERY_LIMIT = 15;

    /**
     * Upper bound on status -1 entries evicted by one trimOrderCache pass.
     */
    private static final int MAX_REMOVE_BATCH = 10;

    /**
     * A failed retryable handler is requeued while its getRetryCount() is below this: at a count
     * of 0 or 1 it goes back to the end of the queue, and at 2 it is finished.
     */
    private static final int RETRY_LIMIT = 2;

    /**
     * 15 days in milliseconds, 1,296,000,000, which fits in int before widening to long;
     * isPendingOrderExpired compares purchase age against it.
     */
    private static final long EXPIRY_MILLIS = 15 * 24 * 60 * 60 * 1000;

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile ResupplyPlugin instance;

    /**
     * Held only around trimOrderCache, so two threads hitting the size limit together do not trim
     * at once.
     */
    private final Object lock = new Object();

    /**
     * Pending handlers. dispatchTask takes from the front, retries go to the back, and
     * user-confirmed resupplies from addResupplyTask jump to the front.
     */
    private final Deque<BaseResupplyHandler> taskQueue = new LinkedBlockingDeque<>();

    /**
     * Handlers whose deliver call is in progress; reDeliver adds before and removes after, and
     * dispatchTask skips a polled handler found here.
     */
    private final Queue<BaseResupplyHandler> runningTasks = new ConcurrentLinkedQueue<>();

    /**
     * Order records keyed by trans id. It holds only a subset of stored orders, so
     * getOrderInfoByTransId falls back to the database.
     */
    private final Map<String, OrderInfo> orderCache = new ConcurrentHashMap<>(32);

    /**
     * Purchase records keyed by origin MD5. Every entry is treated as possibly undelivered and
     * turned into a handler by enqueuePendingDeliveries.
     */
    private final Map<String, StorePurchaseData> purchaseDataCache = new ConcurrentHashMap<>();

    /**
     * Created by init and null before it.
     */
    private ResupplyStorage storage;
    
    /**
     * The unsynchronized read avoids locking once the instance is built, and the second check
     * inside the lock stops two threads from each creating one.
     */
    public static ResupplyPlugin getInstance() {
        if (instance == null) {
            synchronized (ResupplyPlugin.class) {
                if (instance == null) {
                    instance = new ResupplyPlugin();
                }
            }
        }
        return instance;
    }

    private ResupplyPlugin() {

    }

    private boolean isTaskQueueEmpty() {
        return taskQueue.isEmpty();
    }

    /**
     * Storage is created on the calling thread so it exists before the worker runnable runs.
     * Purchases load before orders, then pending deliveries are queued but not dispatched;
     * onEnterServer or a later add starts delivery.
     */
    public void init(Context context) {
        LogHelper.d(LOG_TAG, "init context=" + context);
        storage = new ResupplyStorage(context);
        TaskExecutor.getInstance().runOnWorkerThread(new Runnable() {

            @Override
            public void run() {
                loadPurchaseDataCache();
                loadOrderCache();
                // A null factory makes createDeliverTask use DEFAULT_FACTORY.
                enqueuePendingDeliveries((ResupplyFactory) null);
                trimOrderStorage();
            }
        });

    }

    /**
     * Seeds orderCache from storage; a null or empty result leaves the cache as is, and a later
     * entry with the same trans id overwrites an earlier one.
     */
    private void loadOrderCache() {
        if (storage != null) {
            List<OrderInfo> orderInfoList = storage.queryOrderInfoList(QUERY_LIMIT);
            if (orderInfoList != null && orderInfoList.size() != 0) {
                for (OrderInfo orderInfo : orderInfoList) {
                    orderCache.put(orderInfo.getTransId(), orderInfo);
                }
            }
        }
    }

    /**
     * Seeds purchaseDataCache from storage, keyed by origin MD5, so duplicates of one purchase
     * collapse to the last one loaded.
     */
    private void loadPurchaseDataCache() {
        if (storage != null) {
            List<StorePurchaseData> purchaseDataList = storage.queryStorePurchaseDataList();

            if (purchaseDataList != null && !purchaseDataList.isEmpty()) {
                for (StorePurchaseData data : purchaseDataList) {
                    purchaseDataCache.put(data.getOriginMD5(), data);
                }
            }
        }
    }

    /**
     * Deletes the excess over MAX_CACHED_ORDERS: 27 counted rows give 7 deletions, and 20 or fewer
     * give none. It needs storage set by init.
     */
    private void trimOrderStorage() {
        int count = (int) storage.countOrders(-1);
        if (count > MAX_CACHED_ORDERS) {
            storage.deleteOrders(-1, "0", count - MAX_CACHED_ORDERS);
        }
    }

    /**
     * Cleans delivered-and-consumed records first so they are not turned into handlers, then
     * builds a handler for every remaining cached purchase. addDeliverTask drops handlers already
     * queued, and nothing is dispatched here.
     */
    private void enqueuePendingDeliveries(ResupplyFactory factory) {

        clearConsumedInvalidData();

        if (!purchaseDataCache.isEmpty()) {
            for (Map.Entry<String, StorePurchaseData> entry : purchaseDataCache.entrySet()) {
                addDeliverTask(entry.getValue(), factory);
            }
        }
    }

    /**
     * Removes a purchase and its order when the order's status is 1 or more, the purchase is
     * consumed and the order's consume status is "0". Removing while iterating works because
     * ConcurrentHashMap iterators are weakly consistent and do not throw
     * ConcurrentModificationException.
     */
    private void clearConsumedInvalidData() {
        if (purchaseDataCache.isEmpty()) {
            return;
        }
        for (Map.Entry<String, StorePurchaseData> entry : purchaseDataCache.entrySet()) {
            StorePurchaseData data = entry.getValue();
            String extraInfo = data.getDeveloperPayload();
            // The developer payload carries the order's trans id; an empty payload yields null and
            // the entry is kept.
            OrderInfo orderInfo = getOrderInfoByTransId(extraInfo);
            if (orderInfo != null) {
                if (orderInfo.getStatus() >= 1) {
                    if (data.isConsumed() && "0".equals(orderInfo.getConsumeStatus())) {
                        removeOrderAndDataSync(data);
                    }
                }
            }
        }
    }

    /**
     * Runs the save on the worker thread, where null or invalid data is ignored.
     */
    public void saveStorePurchaseData(final StorePurchaseData storePurchaseData) {
        LogHelper.d(LOG_TAG, "saveStorePurchaseData storePurchaseData=" + storePurchaseData);
        TaskExecutor.getInstance().runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                saveStorePurchaseDataSync(storePurchaseData);
            }
        });
    }

    /**
     * Cache first, then database; the cache put replaces any entry with the same origin MD5.
     */
    private void saveStorePurchaseDataSync(StorePurchaseData storePurchaseData) {
        LogHelper.d(LOG_TAG, "saveStorePurchaseDataSync storePurchaseData=" + storePurchaseData);
        if (storePurchaseData == null || !storePurchaseData.isValid()) {
            return;
        }
        purchaseDataCache.put(storePurchaseData.getOriginMD5(), storePurchaseData);
        OrderDatabase.insertStorePurchaseData(storage, storePurchaseData);
    }

    /**
     * The cache key is the origin MD5, while the database row is found by order id and purchase
     * token.
     */
    private void removeStorePurchaseDataSync(StorePurchaseData storePurchaseData) {
        LogHelper.d(LOG_TAG, "removeStorePurchaseDataSync storePurchaseData=" + storePurchaseData);
        purchaseDataCache.remove(storePurchaseData.getOriginMD5());
        OrderDatabase.deleteStorePurchaseData(storage, storePurchaseData.getOrderId(), storePurchaseData.getPurchaseToken());
    }

    /**
     * Sets the payload on the cached instance, which may be a different object from the argument,
     * and on the stored row.
     */
    private void saveStorePurchaseDataPayload(StorePurchaseData storePurchaseData, String payload) {
        if (purchaseDataCache.get(storePurchaseData.getOriginMD5()) != null) {
            purchaseDataCache.get(storePurchaseData.getOriginMD5()).setDeveloperPayload(payload);
        }
        OrderDatabase.updateDeveloperPayload(storage, storePurchaseData.getOrderId(), storePurchaseData.getPurchaseToken(), payload);
    }

    /**
     * A purchase already cached under its origin MD5 is ignored entirely, so repeat calls neither
     * resave nor redispatch. Otherwise it is saved, handlers are rebuilt for all cached purchases
     * rather than only this one, and one dispatch starts.
     */
    public void addTask(final StorePurchaseData storePurchaseData) {
        LogHelper.d(LOG_TAG, "addTask storePurchaseData=" + storePurchaseData);
        if (storePurchaseData == null) {
            return;
        }
        Runnable addTaskRunnable = new Runnable() {
            @Override
            public void run() {
                if (purchaseDataCache.containsKey(storePurchaseData.getOriginMD5())) {
                    return;
                }
                saveStorePurchaseDataSync(storePurchaseData);
                enqueuePendingDeliveries((ResupplyFactory) null);
                dispatchTask();
            }
        };
        TaskExecutor.getInstance().runOnWorkerThread(addTaskRunnable);
    }

    /**
     * Same as addBatchTasksDispatch with dispatching on.
     */
    public void addBatchTasks(final List<StorePurchaseData> storePurchaseDataList) {
        addBatchTasksDispatch(storePurchaseDataList, true);
    }

    public void addBatchTasksDispatch(final List<StorePurchaseData> storePurchaseDataList, final boolean dispatch) {
        addBatchTasksWithFactory(storePurchaseDataList, dispatch, null);
    }

    /**
     * A null or empty list returns before any thread hop. The factory reaches createDeliverTask
     * for every cached purchase, and its handler is used only when it is not null.
     */
    public void addBatchTasksWithFactory(final List<StorePurchaseData> storePurchaseDataList, final boolean dispatch, final ResupplyFactory factory) {
        LogHelper.d(LOG_TAG, "addTaskBatch storePurchaseDataList=" + storePurchaseDataList + " dispatch=" + (dispatch ? 1 : 0) + " factory=" + factory);
        if (storePurchaseDataList == null || storePurchaseDataList.isEmpty()) {
            return;
        }
        Runnable batchRunnable = new Runnable() {

            @Override
            public void run() {
                // Walks the list from last to first. Entries already cached are not saved again,
                // but they still get handlers through enqueuePendingDeliveries.
                for (int i = storePurchaseDataList.size() - 1; i >= 0; i--) {
                    StorePurchaseData data = storePurchaseDataList.get(i);
                    if (!purchaseDataCache.containsKey(data.getOriginMD5())) {
                        saveStorePurchaseDataSync(data);
                    }
                }
                enqueuePendingDeliveries(factory);
                // With dispatch false, the handlers wait in the queue until a later dispatch such
                // as onEnterServer.
                if (dispatch) {
                    dispatchTask();
                }
            }
        };
        TaskExecutor.getInstance().runOnWorkerThread(batchRunnable);
    }

    /**
     * Skips the thread hop when nothing is queued; otherwise dispatchTask runs through runAsync.
     */
    public void onEnterServer(Activity activity) {
        LogHelper.d(LOG_TAG, "handleEnterServer activity=" + activity);
        if (isTaskQueueEmpty()) {
            return;
        }
        postDispatchTask();
    }

    /**
     * A null purchase reports cancel without showing a dialog. Confirm queues a direct delivery at
     * the front of the queue, cancel does nothing, and a dialog error is reported as a resupply
     * failure with the exception message and no resupply info.
     */
    public void showResupplyDialog(final Activity activity, final StorePurchaseData storePurchaseData, final ContactServiceAction<JSONObject> contactServiceAction) {
        LogHelper.d(LOG_TAG, "showResupplyDialog activity=" + activity + " storePurchaseData=" + storePurchaseData + " contactServiceAction=" + contactServiceAction);

        if (storePurchaseData == null) {
            if (contactServiceAction != null) {
                contactServiceAction.onResupplyCancel();
            }
            return;
        }

        ResupplyDialogHelper.showResupplyDialog(activity, new DialogListener() {
            @Override
            public void onConfirm() {
                addResupplyTask(activity, storePurchaseData, contactServiceAction);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(Exception e) {
                if (contactServiceAction != null) {
                    contactServiceAction.onResupplyFailure(e.getMessage(), null);
                }
            }
        });
    }

    /**
     * The cache is filled on the calling thread, so a second call for the same trans id returns
     * early even before the database insert runs. Null or inactive orders are dropped.
     */
    public void saveOrderInfo(final OrderInfo orderInfo) {
        LogHelper.d(LOG_TAG, "saveOrderInfoIfNeed orderInfo=" + orderInfo);
        if (!isOrderInfoActive(orderInfo)) {
            LogHelper.d(LOG_TAG, "saveOrderInfoIfNeed orderInfo invalid!!!");
            return;
        }
        if (orderCache.containsKey(orderInfo.getTransId())) {
            LogHelper.d(LOG_TAG, "saveOrderInfoIfNeed orderInfo already put!!!");
            return;
        }
        putOrderInfoInMemory(orderInfo);
        TaskExecutor.getInstance().runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                saveOrderInfoSync(orderInfo);
            }
        });
    }

    /**
     * Validation and the choice between updating and inserting happen on the worker thread.
     */
    public void updateConsumeStatus(final StorePurchaseData storePurchaseData) {
        LogHelper.d(LOG_TAG, "updateConsumeStatus storePurchaseData=" + storePurchaseData);
        TaskExecutor.getInstance().runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                updateConsumeStatusSync(storePurchaseData);
            }
        });
    }

    /**
     * If the purchase is cached, only its consume status is copied onto the cached instance and
     * the stored row; otherwise the whole record is saved.
     */
    private void updateConsumeStatusSync(StorePurchaseData storePurchaseData) {
        LogHelper.d(LOG_TAG, "updateConsumeStatusSync storePurchaseData=" + storePurchaseData);
        if (storePurchaseData == null || !storePurchaseData.isValid()) {
            return;
        }
        if (purchaseDataCache.get(storePurchaseData.getOriginMD5()) != null) {
            applyConsumeStatus(storePurchaseData.getOriginMD5(), storePurchaseData);
        } else {
            saveStorePurchaseDataSync(storePurchaseData);
        }
    }

    private void applyConsumeStatus(String originMD5, StorePurchaseData storePurchaseData) {
        LogHelper.d(LOG_TAG, "updateConsumeStatusSync key=" + originMD5 + " data=" + storePurchaseData);
        if (purchaseDataCache.get(originMD5) != null) {
            purchaseDataCache.get(originMD5).setConsumeStatus(storePurchaseData.getConsumeStatus());
        }
        OrderDatabase.updateConsumeStatus(storage, storePurchaseData.getOrderId(), storePurchaseData.getPurchaseToken(), storePurchaseData.getConsumeStatus());
    }

    /**
     * Unlike updateConsumeStatus, purchases missing from the cache are skipped rather than saved,
     * and entries are not checked with isValid.
     */
    public void updateConsumeStatusBatch(final List<StorePurchaseData> storePurchaseDataList) {
        LogHelper.d(LOG_TAG, "updateConsumeStatusBatch storePurchaseDataList=" + storePurchaseDataList);
        if (storePurchaseDataList == null || storePurchaseDataList.isEmpty()) {
            return;
        }
        TaskExecutor.getInstance().runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                updateConsumeStatusBatchSync(storePurchaseDataList);
            }
        });
    }

    private void updateConsumeStatusBatchSync(List<StorePurchaseData> storePurchaseDataList) {
        LogHelper.d(LOG_TAG, "updateConsumeStatusBatchSync storePurchaseDataList=" + storePurchaseDataList);
        if (storePurchaseDataList != null && !storePurchaseDataList.isEmpty()) {
            for (StorePurchaseData data : storePurchaseDataList) {
                if (purchaseDataCache.get(data.getOriginMD5()) != null) {
                    applyConsumeStatus(data.getOriginMD5(), data);
                }
            }
        }
    }

    /**
     * If storage has no row for the trans id, the order goes through saveOrderInfo. Otherwise
     * product details are written only when the stored row lacks valid ones and the incoming order
     * has them, and the status is then updated subject to its range check.
     */
    public void updateOrderStatusOrInsert(final OrderInfo orderInfo) {
        LogHelper.d(LOG_TAG, "updateOrderStatusOrInsert orderInfo=" + orderInfo);
        TaskExecutor.getInstance().runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                if (orderInfo == null) {
                    return;
                }
                OrderInfo orderInfo1 = OrderDatabase.queryOrderInfo(storage, orderInfo.getTransId());

                if (orderInfo1 == null) {
                    saveOrderInfo(orderInfo);
                } else {
                    if (!hasValidProductDetails(orderInfo1) && hasValidProductDetails(orderInfo)) {
                        OrderDatabase.updateProductDetails(storage, orderInfo.getTransId(), orderInfo.getProductId(), orderInfo.getProductDetails().getPriceMicros(), orderInfo.getProductDetails().getCurrencyCode());
                    }
                    updateOrderStatusSync(orderInfo.getTransId(), orderInfo.getStatus());
                }
            }
        });
    }

    /**
     * An empty trans id or out-of-range status is dropped on the worker thread.
     */
    public void updateOrderStatus(final String transId, final int status) {
        LogHelper.d(LOG_TAG, "updateOrderStatus transId=" + transId + " status=" + status);
        TaskExecutor.getInstance().runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                updateOrderStatusSync(transId, status);
            }
        });
    }

    private boolean hasValidProductDetails(OrderInfo orderInfo) {
        return orderInfo.getProductDetails() != null && orderInfo.getProductDetails().isValid();
    }

    /**
     * Accepts status -1 through 2, so 3, or the -100 used by handleResupplyResult, is ignored. The
     * cached order, if any, is updated before the stored row.
     */
    private void updateOrderStatusSync(String transId, int status) {
        LogHelper.d(LOG_TAG, "updateOrderStatusSync transId=" + transId + " status=" + status);
        if (StringUtils.isEmpty(transId) || status < -1 || status > 2) {
            return;
        }
        if (orderCache.get(transId) != null) {
            orderCache.get(transId).setStatus(status);
        }
        OrderDatabase.updateOrderStatus(storage, transId, status);
    }

    /**
     * Writes straight to the database; cached orders are not touched here.
     */
    public void updateSdkOrderId(final String orderInfoTransId, final String sdkOrderId) {
        LogHelper.d(LOG_TAG, "updateSDKOrderIdAsync transId=" + orderInfoTransId + " orderId=" + sdkOrderId);
        TaskExecutor.getInstance().runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                OrderDatabase.updateSdkOrderId(storage, orderInfoTransId, sdkOrderId);
            }
        });
    }

    /**
     * Writes straight to the database; cached orders are not touched here.
     */
    public void updateProductDetails(final String transId, final String productId, final String localMoney, final String currency) {
        LogHelper.d(LOG_TAG, "updateProductDetailsAsync transId=" + transId + " productId=" + productId + " localMoney=" + localMoney + " localCurrency=" + currency);
        TaskExecutor.getInstance().runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                OrderDatabase.updateProductDetails(storage, transId, productId, localMoney, currency);
            }
        });
    }

    /**
     * The id is used as both the orderCache key and the database key; removeOrderAndDataSync
     * passes a purchase's developer payload here.
     */
    public void removeOrderInfo(final String sdkOrderId) {
        LogHelper.d(LOG_TAG, "removeOrderInfo sdkOrderId=" + sdkOrderId);
        TaskExecutor.getInstance().runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                removeOrderInfoSync(sdkOrderId);
            }
        });
    }

    public void removeOrderAndPurchaseData(final StorePurchaseData data) {
        LogHelper.d(LOG_TAG, "removeOrderAndPurData data=" + data);
        TaskExecutor.getInstance().runOnWorkerThread(new Runnable() {

            @Override
            public void run() {
                removeOrderAndDataSync(data);
            }

        });
    }

    /**
     * Order first, then purchase; an empty payload skips the order removal, but the purchase is
     * still removed.
     */
    private void removeOrderAndDataSync(StorePurchaseData data) {
        LogHelper.d(LOG_TAG, "removeOrderAndDataSync storePurchaseData=" + data);
        removeOrderInfoSync(data.getDeveloperPayload());
        removeStorePurchaseDataSync(data);
    }

    /**
     * Inactive orders are neither cached nor written.
     */
    private void updateOrderInfoSync(OrderInfo orderInfo) {
        LogHelper.d(LOG_TAG, "updateOrderInfoSync orderInfo=" + orderInfo);
        if (!isOrderInfoActive(orderInfo)) {
            return;
        }
        putOrderInfoInMemory(orderInfo);
        OrderDatabase.updateOrderInfo(storage, orderInfo);
    }

    /**
     * Role fields are copied only when the order lacks a server id or role id, and only with
     * complete role data and a non-empty user id and account. The order object changes on the
     * caller's thread at once, and persisting happens later on the worker thread.
     */
    public void attachRoleInfo(final OrderInfo orderInfo, final RoleData roleData, final String userId, final String account) {
        if (orderInfo == null) {
            return;
        }
        if (roleData == null || roleData.isIncomplete()) {
            return;
        }
        if (StringUtils.isEmpty(userId) || StringUtils.isEmpty(account)) {
            return;
        }
        if (StringUtils.isEmpty(orderInfo.getServerId()) || StringUtils.isEmpty(orderInfo.getRoleId())) {
            orderInfo.setServerId(roleData.getServerId());
            orderInfo.setRoleId(roleData.getRoleId());
            orderInfo.setRoleName(roleData.getRoleName());
            orderInfo.setRoleLevel(roleData.getRoleLevel());
            orderInfo.setUid(userId);
            orderInfo.setLoginAccount(account);
            TaskExecutor.getInstance().runOnWorkerThread(new Runnable() {
                @Override
                public void run() {
                    updateOrderRoleInfoSync(orderInfo);
                }
            });
        }
    }

    /**
     * Writes only role-related data through updateOrderRoleInfo, and inactive orders are skipped.
     */
    private void updateOrderRoleInfoSync(OrderInfo orderInfo) {
        LogHelper.d(LOG_TAG, "updateOrderRoleInfoSync orderInfo=" + orderInfo);
        if (!isOrderInfoActive(orderInfo)) {
            return;
        }
        putOrderInfoInMemory(orderInfo);
        OrderDatabase.updateOrderRoleInfo(storage, orderInfo);
    }

    /**
     * Returns false without writing when a row with this trans id exists, so repeated saves do not
     * duplicate rows.
     */
    private boolean saveOrderInfoSync(OrderInfo orderInfo) {
        LogHelper.d(LOG_TAG, "saveOrderInfoSync orderInfo=" + orderInfo);
        // check if already stored
        OrderInfo orderInfo1 = OrderDatabase.queryOrderInfo(storage, orderInfo.getTransId());
        if (orderInfo1 != null) {
            return false;
        }
        OrderDatabase.insertOrderInfo(storage, orderInfo);
        return true;
    }

    /**
     * Empty ids are ignored.
     */
    private void removeOrderInfoSync(String sdkOrderId) {
        LogHelper.d(LOG_TAG, "removeOrderInfoSync sdkOrderId=" + sdkOrderId);
        if (StringUtils.isEmpty(sdkOrderId)) {
            return;
        }
        orderCache.remove(sdkOrderId);
        OrderDatabase.deleteOrderInfo(storage, sdkOrderId);
    }

    /**
     * contains relies on the handler's equals, so a handler matching one already queued is
     * dropped. A null from createDeliverTask means there is nothing to deliver.
     */
    private void addDeliverTask(StorePurchaseData storePurchaseData, ResupplyFactory factory) {
        LogHelper.d(LOG_TAG, "addDeliverTask storePurchaseData=" + storePurchaseData + " factory=" + factory);
        BaseResupplyHandler task = createDeliverTask(storePurchaseData, factory);
        if (task == null) {
            return;
        }
        if (taskQueue.contains(task)) {
            LogHelper.w(LOG_TAG, "DeliverTask already in queue!!!" + storePurchaseData.getDeveloperPayload());
            return;
        }
        LogHelper.i(LOG_TAG, "DeliverTask:" + StringUtils.describe(task));
        taskQueue.offer(task);
    }

    /**
     * Builds a handler for one purchase, or returns null when its order is already delivered. It
     * changes caches and the database as it goes: it may recover the payload, create or refresh
     * the order, remove a delivered-and-consumed pair, and insert the purchase row or update its
     * payload.
     */
    private BaseResupplyHandler createDeliverTask(StorePurchaseData storePurchaseData, ResupplyFactory factory) {
        String extraInfo = storePurchaseData.getDeveloperPayload();
        String orderId = storePurchaseData.getOrderId();
        String purchaseToken = storePurchaseData.getPurchaseToken();
        OrderInfo orderInfo;

        if (StringUtils.isNotEmpty(extraInfo)) {
            orderInfo = getOrderInfoByTransId(extraInfo);
        } else {
            // recoverDeveloperPayload may set the payload on the purchase, so extraInfo is read
            // again.
            orderInfo = recoverDeveloperPayload(storePurchaseData);
            extraInfo = storePurchaseData.getDeveloperPayload();
        }

        // Reads the payload from the purchase rather than extraInfo, so a payload set by recovery
        // counts.
        if (StringUtils.isNotEmpty(storePurchaseData.getDeveloperPayload())) {
            if (orderInfo == null) {
                // A minimal order built from the purchase; saveOrderInfo keeps it only if
                // isActive() holds for it.
                orderInfo = new OrderInfo();
                orderInfo.setTransId(storePurchaseData.getDeveloperPayload());
                orderInfo.setTimestamp(storePurchaseData.getTimestamp());
                orderInfo.setPlatform(storePurchaseData.getPlatform());
                saveOrderInfo(orderInfo);
            } else if (!orderInfo.isActive()) {
                // updateOrderInfoSync writes it only if these fields make it active.
                orderInfo.setTransId(storePurchaseData.getDeveloperPayload());
                orderInfo.setTimestamp(storePurchaseData.getTimestamp());
                orderInfo.setPlatform(storePurchaseData.getPlatform());
                updateOrderInfoSync(orderInfo);
            }
        }

        // Status 1 or 2 means delivered, since applyServerResult sets 1 for success and 2 for
        // already delivered, so no handler is built. A consumed purchase whose order has consume
        // status "0" is removed along with its order.
        if (orderInfo != null && orderInfo.getStatus() >= 1) {
            LogHelper.w(LOG_TAG, "order already deliver!!!orderInfo:" + StringUtils.describe(orderInfo));
            if (storePurchaseData.isConsumed() && "0".equals(orderInfo.getConsumeStatus())) {
                LogHelper.d(LOG_TAG, "clear invalid info!!!");
                removeOrderAndDataSync(storePurchaseData);
            }
            return null;
        }

        // The expiry result is only logged; an expired purchase still gets a handler.
        if (isPendingOrderExpired(storePurchaseData)) {
            LogHelper.i(LOG_TAG, "pending order is expired!!");
        }

        StorePurchaseData localPurchaseData;
        // Looks the purchase row up by order id, or by purchase token when the order id is empty.
        // A missing row is inserted, and an existing row gets the payload if one is known.
        if (StringUtils.isNotEmpty(orderId)) {
            localPurchaseData = OrderDatabase.queryStorePurchaseDataByOrderId(storage, orderId);
        } else {
            localPurchaseData = OrderDatabase.queryStorePurchaseDataByToken(storage, purchaseToken);
        }
        if (localPurchaseData == null) {
            OrderDatabase.insertStorePurchaseData(storage, storePurchaseData);
        } else if (StringUtils.isNotEmpty(extraInfo)) {
            saveStorePurchaseDataPayload(storePurchaseData, extraInfo);
        }

        BaseResupplyHandler task = null;
        // orderInfo may be null here when no payload was known or recovered.
        ResupplyInfo resupplyInfo = new ResupplyInfo(orderInfo, storePurchaseData);
        if (factory != null) {
            task = factory.create(storePurchaseData.getOrderId(), resupplyInfo);
        }
        // A null factory, or one that returns null, falls back to DEFAULT_FACTORY.
        if (task == null) {
            task = DEFAULT_FACTORY.create(storePurchaseData.getOrderId(), resupplyInfo);
        }

        return task;
    }

    /**
     * Reads only orderCache, not the database, so purchases whose order is not cached are left
     * out, as are purchases with a null payload. Orders with status below 1 are returned, and
     * their purchases are queued and dispatched through addBatchTasks.
     */
    public List<OrderInfo> getPendingOrders() {
        List<OrderInfo> pendingList = new ArrayList<>();
        List<StorePurchaseData> storePurchaseDataList = new ArrayList<>();
        if (purchaseDataCache.isEmpty()) {
            return pendingList;
        }
        for (Map.Entry<String, StorePurchaseData> entry : purchaseDataCache.entrySet()) {
            StorePurchaseData data = entry.getValue();
            String payload = data.getDeveloperPayload();
            OrderInfo orderInfo = payload == null ? null : orderCache.get(payload);
            if (orderInfo != null && orderInfo.getStatus() < 1) {
                storePurchaseDataList.add(data);
                pendingList.add(orderInfo);
            }
        }
        if (!storePurchaseDataList.isEmpty()) {
            addBatchTasks(storePurchaseDataList);
        }
        return pendingList;
    }

    /**
     * True when the purchase has no payload and the product-and-time lookup finds an order. The
     * lookup runs on the calling thread and, for an active order, also writes the payload onto the
     * purchase and caches the order.
     */
    public boolean canSetDeveloperPayload(StorePurchaseData storePurchaseData) {
        LogHelper.d(LOG_TAG, "setDeveloperPayload storePurchaseData=" + storePurchaseData);
        return storePurchaseData != null && !StringUtils.isNotEmpty(storePurchaseData.getDeveloperPayload())
                && recoverDeveloperPayload(storePurchaseData) != null;
    }

    /**
     * Runs getPendingOrders on the worker thread and discards its list; only its queueing side
     * effect remains.
     */
    public void refreshPendingOrders() {
        TaskExecutor.getInstance().runOnWorkerThread(new Runnable() {

            @Override
            public void run() {
                getPendingOrders();
            }
        });

    }

    /**
     * Takes one handler from the front, and an empty queue ends the chain. A handler found in
     * runningTasks is not put back. Otherwise reDeliver runs it synchronously and calls back into
     * this method, so one call keeps delivering until the queue is empty.
     */
    private void dispatchTask() {
        LogHelper.d(LOG_TAG, "dispatchTask");
        LogHelper.e(LOG_TAG, "dispatchTask remain size:" + taskQueue.size());
        BaseResupplyHandler deliverTask = taskQueue.pollFirst();
        if (deliverTask == null) {
            return;
        }
        if (runningTasks.contains(deliverTask)) {
            LogHelper.e(LOG_TAG, "DeliverTask is running!!!");
            LogHelper.e(LOG_TAG, "deliverTask:" + StringUtils.describe(deliverTask));
            return;
        }
        reDeliver(deliverTask);
    }

    /**
     * runningTasks brackets the deliver call so that a dispatch on another thread skips this
     * handler meanwhile. The purchase mode from resolveOrderStatus selects the PurchaseHandler
     * passed to deliver, and applyServerResult sets the order status before the success handling
     * or retry decision reads it.
     */
    private void reDeliver(final BaseResupplyHandler handler) {
        LogHelper.d(LOG_TAG, "reDeliver task=" + handler);

        runningTasks.add(handler);
        final ServerResult serverResult = handler.deliver(getPurchaseHandler(resolveOrderStatus(handler.getResupplyInfo().getOrderInfo(), handler.getResupplyInfo().getStorePurchaseData())));
        runningTasks.remove(handler);

        applyServerResult(serverResult, handler.getResupplyInfo().getOrderInfo());
        // Success persists or clears records via handleResupplyResult. Failure requeues the
        // handler at the back while it is retryable and under RETRY_LIMIT; otherwise the status
        // just set by applyServerResult is written.
        if (serverResult.isSuccess()) {
            handleResupplyResult(serverResult, handler.getResupplyInfo());
        } else {
            if (handler.isRetryable() && handler.getRetryCount() < RETRY_LIMIT) {
                taskQueue.offerLast(handler);
            } else if (handler.getResupplyInfo().getOrderInfo() != null) {
                int status = handler.getResupplyInfo().getOrderInfo().getStatus();
                updateOrderStatusSync(handler.getResupplyInfo().getStorePurchaseData().getDeveloperPayload(), status);
            }
        }

        // The callback is posted to the main thread after the status work above, and it fires on
        // every attempt, including one that was requeued for retry.
        if (handler.getCallback() != null) {
            final ResupplyCallback callback = handler.getCallback();
            Runnable notifyTask = new Runnable() {

                @Override
                public void run() {
                    if (serverResult.isSuccess()) {
                        callback.onResupplySuccess(serverResult.getData(), handler.getResupplyInfo());
                    } else {
                        callback.onResupplyFailure(serverResult.getMessage(), handler.getResupplyInfo());
                    }
                }
            };
            TaskExecutor.getInstance().runOnMainThread(notifyTask);
        }

        // Continues with the next queued handler.
        dispatchTask();
    }

    /**
     * Runs on the worker thread with a DirectDeliverTask factory, and puts the handler at the
     * front of the queue and dispatches at once. The activity is held weakly so a queued task does
     * not keep it alive. A null or already-queued handler ends quietly without notifying the
     * action.
     */
    private void addResupplyTask(Activity activity, StorePurchaseData storePurchaseData, ContactServiceAction<JSONObject> contactServiceAction) {
        LogHelper.d(LOG_TAG, "addResupplyTask activity=" + activity + " storePurchaseData=" + storePurchaseData + " contactServiceAction=" + contactServiceAction);
        final WeakReference<Activity> activityRef = new WeakReference<>(activity);
        Runnable resupplyTask = new Runnable() {
            @Override
            public void run() {
                BaseResupplyHandler task = createDeliverTask(storePurchaseData, new ResupplyFactory() {
                    @Override
                    public BaseResupplyHandler create(String orderId, ResupplyInfo resupplyInfo) {
                        return new DirectDeliverTask(orderId, resupplyInfo);
                    }
                });

                if (task == null) {
                    return;
                }

                if (taskQueue.contains(task)) {
                    LogHelper.w(LOG_TAG, "DeliverTask already in queue!!!" + storePurchaseData.getDeveloperPayload());
                    return;
                }

                task.setCallback(new ResupplyDeliveryCallback(activityRef, contactServiceAction));

                taskQueue.offerFirst(task);
                dispatchTask();
            }
        };
        TaskExecutor.getInstance().runOnWorkerThread(resupplyTask);
    }

    private void postDispatchTask() {
        TaskExecutor.getInstance().runAsync(new Runnable() {

            @Override
            public void run() {
                dispatchTask();
            }
        });
    }

    /**
     * Acts only on purchases without a payload, finding a stored order by product id and purchase
     * time, using timestamp and falling back to purchaseTime. An active match gives its trans id
     * as the payload to the purchase and its cached copy, and is itself cached. The match is
     * returned even if inactive, so a non-null result does not mean a payload was set.
     */
    private OrderInfo recoverDeveloperPayload(StorePurchaseData storePurchaseData) {
        LogHelper.d(LOG_TAG, "fixMissingDevPayload storePurchaseData=" + storePurchaseData);
        OrderInfo orderInfo = null;
        if (StringUtils.isEmpty(storePurchaseData.getDeveloperPayload())) {
            String productId = storePurchaseData.getProductId();
            String purchaseTime = storePurchaseData.getTimestamp();
            if (StringUtils.isEmpty(purchaseTime)) {
                purchaseTime = storePurchaseData.getPurchaseTime();
            }
            orderInfo = OrderDatabase.queryOrderInfoByProduct(storage, productId, purchaseTime);
            if (isOrderInfoActive(orderInfo)) {
                storePurchaseData.setDeveloperPayload(orderInfo.getTransId());
                putOrderInfoInMemory(orderInfo);
                // containsValue matches by equals across all values, after which the cached entry
                // is looked up by origin MD5.
                if (purchaseDataCache.containsValue(storePurchaseData)) {
                    purchaseDataCache.get(storePurchaseData.getOriginMD5()).setDeveloperPayload(orderInfo.getTransId());
                }
            }
        }
        return orderInfo;
    }

    private PurchaseHandler getPurchaseHandler(String purchaseToken) {
        return PopupManagerProvider.getPurchaseHandler(purchaseToken);
    }

    private boolean isValidTransId(String transId) {
        return OrderInfoMapper.isValidTransId(transId);
    }

    /**
     * Parses timestamp, or purchaseTime when that is empty, as epoch milliseconds; a null or
     * unparsable time gives false. For example, a purchase 16 days old is 1,382,400,000 ms old,
     * which is at least EXPIRY_MILLIS, so the result is true.
     */
    private boolean isPendingOrderExpired(StorePurchaseData storePurchaseData) {
        if (storePurchaseData == null) {
            return false;
        }
        long currentTime = System.currentTimeMillis();
        String purchaseTime = storePurchaseData.getTimestamp();
        if (StringUtils.isEmpty(purchaseTime)) {
            purchaseTime = storePurchaseData.getPurchaseTime();
        }
        try {
            long time = Long.parseLong(purchaseTime);
            if (currentTime - time >= EXPIRY_MILLIS) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    private boolean isOrderInfoActive(OrderInfo orderInfo) {
        return orderInfo != null && orderInfo.isActive();
    }

    /**
     * Cache first, then storage; a database hit is returned without being cached, and an empty id
     * returns null.
     */
    public OrderInfo getOrderInfoByTransId(String transId) {
        LogHelper.d(LOG_TAG, "getOrderInfoByTransId transId=" + transId);
        if (StringUtils.isEmpty(transId)) {
            return null;
        }
        if (orderCache.get(transId) != null) {
            return orderCache.get(transId);
        }
        return OrderDatabase.queryOrderInfo(storage, transId);
    }

    // Purchase mode of the order: "1" without order info, "2" when it is empty but the payload is a valid trans id
    private String resolveOrderStatus(OrderInfo orderInfo1, StorePurchaseData storePurchaseData1) {
        String status = "1";
        if (orderInfo1 != null) {
            status = orderInfo1.getPurchaseMode();
        }
        // When the order exists but its purchase mode is empty and the payload is not a valid
        // trans id, the empty mode is returned as is.
        if (StringUtils.isEmpty(status) && isValidTransId(storePurchaseData1.getDeveloperPayload())) {
            status = "2";
        }
        return status;
    }

    // Maps the server result code to the local order status
    private void applyServerResult(ServerResult serverResult, OrderInfo orderInfo1) {
        // A null order leaves nothing to update; otherwise the status is overwritten in memory
        // only, and callers persist it later.
        if (orderInfo1 == null) {
            return;
        }
        int orderStatus;
        switch (serverResult.getCode()) {
            case ServerResult.CODE_SUCCESS:
                orderStatus = 1;
                break;
            case ServerResult.CODE_NETWORK_ERROR:
                orderStatus = 0;
                break;
            case ServerResult.CODE_ALREADY_DELIVERED:
                orderStatus = 2;
                break;
            // Any unlisted code becomes -1, the status trimOrderCache treats as evictable.
            default:
                orderStatus = -1;
                break;
        }
        orderInfo1.setStatus(orderStatus);
    }

    /**
     * Clears the purchase and its order when the purchase is not pending and is consumed, the
     * order is delivered or missing, and the consume status is "0"; otherwise it writes the order
     * status. A missing order is marked -100 with consume status "0", so in the else branch -100
     * fails updateOrderStatusSync's range check and nothing is written.
     */
    private void handleResupplyResult(ServerResult serverResult, ResupplyInfo resupplyInfo) {
        LogHelper.d(LOG_TAG, "resupplySuccess serverResult=" + serverResult + " resupplyInfo=" + resupplyInfo);
        if (resupplyInfo == null) {
            return;
        }
        if (resupplyInfo.getStorePurchaseData() == null) {
            return;
        }
        int orderStatus;
        String consumeStatus;
        if (resupplyInfo.getOrderInfo() == null) {
            orderStatus = -100;
        } else {
            orderStatus = resupplyInfo.getOrderInfo().getStatus();
        }
        if (resupplyInfo.getOrderInfo() == null) {
            consumeStatus = "0";
        } else {
            consumeStatus= resupplyInfo.getOrderInfo().getConsumeStatus();
        }

        final StorePurchaseData purchaseData = resupplyInfo.getStorePurchaseData();

        if (!purchaseData.isPendingOrder() && purchaseData.isConsumed()
                && (orderStatus >= 1 || orderStatus == -100)
                && "0".equals(consumeStatus)) {
            removeOrderAndDataSync(purchaseData);
        } else {
            updateOrderStatusSync(purchaseData.getDeveloperPayload(), orderStatus);
        }
    }

    /**
     * Inactive orders are not cached. Trimming runs only when the size equals MAX_CACHED_ORDERS
     * exactly, and the put happens whether or not anything was removed.
     */
    private void putOrderInfoInMemory(OrderInfo orderInfo) {
        LogHelper.d(LOG_TAG, "putOrderInfoInMemory orderInfo=" + orderInfo);
        if (!isOrderInfoActive(orderInfo)) {
            return;
        }
        if (orderCache.size() == MAX_CACHED_ORDERS) {
            synchronized (lock) {
                trimOrderCache();
            }
        }
        orderCache.put(orderInfo.getTransId(), orderInfo);
    }

    /**
     * Copies the values, sorts them by OrderInfo's natural ordering and walks from the last
     * element backwards, removing up to MAX_REMOVE_BATCH orders with status -1 and keeping other
     * statuses. With 20 cached and 3 at -1, those 3 are removed and 17 remain.
     */
    private void trimOrderCache() {
        List<OrderInfo> orderInfoList = new ArrayList<>();
        orderInfoList.addAll(orderCache.values());
        Collections.sort(orderInfoList);
        
        int pos = orderInfoList.size() - 1;
        int remainEmptyNum = MAX_REMOVE_BATCH;
        while (pos >= 0 && remainEmptyNum != 0) {
            OrderInfo oldOrderInfo = orderInfoList.get(pos);
            if (oldOrderInfo.getStatus() == -1) {
                orderCache.remove(oldOrderInfo.getTransId());
                remainEmptyNum--;
            }
            pos--;
        }
    }

    /**
     * Fallback factory producing a plain BaseResupplyHandler.
     */
    private static final ResupplyFactory DEFAULT_FACTORY = new ResupplyFactory() {

        @Override
        public BaseResupplyHandler create(String orderId, ResupplyInfo resupplyInfo) {
            return new BaseResupplyHandler(orderId, resupplyInfo);
        }
    };

    /**
     * Confirm opens contact service, cancel reports cancel, and a dialog error reports the
     * original delivery failure message with its resupply info.
     */
    private void showRemindDialog(Activity activity, final String originalErrorMsg, final ResupplyInfo resupplyInfo, final ContactServiceAction<JSONObject> contactServiceAction) {
        LogHelper.d(LOG_TAG, "showRemindDialog activity=" + activity + " originalError=" + originalErrorMsg + " resupplyInfo=" + resupplyInfo + " contactServiceAction=" + contactServiceAction);

        ResupplyDialogHelper.showRemindDialog(activity, new DialogListener() {
            @Override
            public void onConfirm() {
                if (contactServiceAction != null) {
                    contactServiceAction.onContactService();
                }
            }

            @Override
            public void onCancel() {
                if (contactServiceAction != null) {
                    contactServiceAction.onResupplyCancel();
                }
            }

            @Override
            public void onError(Exception e) {
                if (contactServiceAction != null) {
                    contactServiceAction.onResupplyFailure(originalErrorMsg, resupplyInfo);
                }
            }
        });
    }

    /**
     * Lets callers choose the handler class; returning null makes createDeliverTask use
     * DEFAULT_FACTORY.
     */
    public interface ResupplyFactory {
        public BaseResupplyHandler create(String orderId, ResupplyInfo resupplyInfo);
    }

    /**
     * Attached by addResupplyTask; reDeliver calls it from a runnable posted to the main thread.
     * On failure it shows the remind dialog while the activity is still reachable, and otherwise
     * reports cancel.
     */
    private class ResupplyDeliveryCallback implements ResupplyCallback<JSONObject> {

        private ContactServiceAction<JSONObject> contactServiceAction;
        private WeakReference<Activity> activityRef;

        public ResupplyDeliveryCallback(WeakReference<Activity> weakReference, ContactServiceAction<JSONObject> action) {
            contactServiceAction = action;
            activityRef = weakReference;
        }

        @Override
        public void onResupplyCancel() {
            if (contactServiceAction != null) {
                contactServiceAction.onResupplyCancel();
            }
        }

        @Override
        public void onResupplyFailure(String errorMsg, ResupplyInfo resupplyInfo) {
            if (activityRef.get() != null) {
                showRemindDialog(activityRef.get(), errorMsg, resupplyInfo, contactServiceAction);
            } else {
                onResupplyCancel();
            }
        }

        @Override
        public void onResupplySuccess(JSONObject jsonObject, ResupplyInfo resupplyInfo) {
            if (contactServiceAction != null) {
                contactServiceAction.onResupplySuccess(jsonObject, resupplyInfo);
            }
        }

    }

}
