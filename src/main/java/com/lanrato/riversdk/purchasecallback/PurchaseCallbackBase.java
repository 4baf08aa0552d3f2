/*
 * Wraps a listener so that purchase-flow failures reach it with error codes translated from the
 * step the ActionChain had reached. onFailure and onError set a flag when the message contains
 * 10001, map the code through mapErrorCode, release the purchase action and then forward the
 * mapped code with the original message. onSuccess releases and forwards unchanged. onCancel maps
 * -1, releases and reports the cancellation to the listener as onError rather than onCancel. With
 * a null listener, each callback only releases.
 */
package com.lanrato.riversdk.purchasecallback;

import android.text.TextUtils;

import com.lanrato.riversdk.actionchain.ActionChain;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.purchaseaction.PurchaseAction;
import com.lanrato.riversdk.ConfigMapLoader;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 充值流程的返回码处理
 */
public class PurchaseCallbackBase implements Callback {

    /**
     * Stays null when the two-argument constructor is used; while it remains null, every release
     * step is skipped.
     */
    protected PurchaseAction purchaseAction;
    protected ActionChain actionChain;
    protected Callback listener;

    public PurchaseCallbackBase(PurchaseAction purchaseAction, ActionChain chain, Callback listener) {
        this.purchaseAction = purchaseAction;
        this.actionChain = chain;
        this.listener = listener;
    }

    public PurchaseCallbackBase(ActionChain chain, Callback listener) {
        this.actionChain = chain;
        this.listener = listener;
    }

    /**
     * The code, message and map are not used here; only the purchase action is released, once per
     * failing callback.
     */
    protected void releasePurchaseAction(int errorCode, String msg, Map map) {
        if (purchaseAction != null) {
            purchaseAction.release();
        }
    }

    @Override
    public void onSuccess(Object appOrderId) {
        if (purchaseAction != null) {
            purchaseAction.release();
        }
        if (listener != null) {
            listener.onSuccess(appOrderId);
        }
    }

    /**
     * 统一处理充值失败接口
     */
    @Override
    public void onFailure(int errorCode, String msg) {
        // 判断error是否是10001，是则为Network Error
        boolean isNetwork = msg != null && msg.contains(String.valueOf(10001));
        // Example: with GetOrderIdAction as the reached step, code 500 with a message containing
        // 10001 becomes 20020, and without it 20021.
        errorCode = mapErrorCode(errorCode, isNetwork);
        releasePurchaseAction(errorCode, msg, null);
        if (listener != null) {
            listener.onFailure(errorCode, msg);
        }
    }

    /**
     * 统一处理充值失败接口
     */
    @Override
    public void onError(int errorCode, String msg, Map map) {
        // 判断error是否是10001，是则为Network Error
        boolean isNetwork = msg != null && msg.contains(String.valueOf(10001));
        // Same mapping as onFailure; the map is passed to the listener untouched.
        errorCode = mapErrorCode(errorCode, isNetwork);
        releasePurchaseAction(errorCode, msg, map);
        if (listener != null) {
            listener.onError(errorCode, msg, map);
        }
    }

    @Override
    public void onCancel() {
        // The mapped cancel code reaches the listener only inside the map under EXT_MSG, and the
        // listener's own code argument stays -1. With no chain step reached, EXT_MSG is -1 as
        // well.
        int errorCode = mapErrorCode(-1, false);
        releasePurchaseAction(errorCode, "取消", null);
        if (listener != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("EXT_MSG", errorCode);
            listener.onError(-1, "Recharge canceled", map);
        }
    }

    /**
     * 追加Msg，$(msg)-$(ext)
     */
    @Deprecated
    private String appendExtMessage(String msg, Map map) {
        // Example: msg "pay failed" with ext_msg "timeout" gives "pay failed-timeout". An empty
        // ext_msg or one equal to msg leaves msg as is.
        if (map != null && map.containsKey("ext_msg")) {
            Object objExtMsg = map.get("ext_msg");
            String extMsg = objExtMsg == null ? "" : objExtMsg.toString();
            if (!TextUtils.isEmpty(extMsg) && !extMsg.equals(msg)) {
                msg += "-" + extMsg;
            }
        }
        return msg;
    }

    /**
     * 通过反射上报支付失败
     */
    @Deprecated
    private final void trackPurchaseFailed(PurchaseInfo purchaseInfo, PlatformInfo.Platform platform, int errorCode, String msg) {
        try {
            // The class and both methods are looked up by name at run time. A missing class or
            // method, or a failing call, is printed and swallowed rather than thrown.
            Class<?> monitorClass = Class.forName("com.lanrato.riversdk.core.monitor.RiverDataMonitor");
            try {
                Method getInstanceMethod = monitorClass.getDeclaredMethod("getInstance");
                ConfigMapLoader.makeAccessible(getInstanceMethod);
                try {
                    Object monitor = getInstanceMethod.invoke(null);
                    Method trackMethod = monitorClass.getDeclaredMethod("trackPurchaseFailed", PurchaseInfo.class,
                            PlatformInfo.Platform.class, int.class, String.class);
                    ConfigMapLoader.makeAccessible(trackMethod);
                    trackMethod.invoke(monitor, purchaseInfo, platform, errorCode, msg);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * 根据chain当前action和网络问题（10001），转换错误码
     * 充值业务流程（purchase、subscribe、consume、deliver），不同action返回码不同，需根据后台返回码进行映射
     *
     * @param backendErrorCode 后台业务返回码
     * @param isOnError        是否为OnError回调方法
     * @return 转换后的错误码
     */
    private int mapErrorCode(int backendErrorCode, boolean isOnError) {
        // currentIndex must lie in 1..actions.size() because the reached step is read at
        // currentIndex - 1. Outside that range, or without a chain, the code passes through
        // unchanged.
        if (actionChain == null || actionChain.currentIndex <= 0 || actionChain.currentIndex > actionChain.actions.size()) {
            return backendErrorCode;
        }

        // Codes already in 20000..20060 are kept, so a code mapped once is not remapped by a later
        // callback.
        if (20000 <= backendErrorCode && backendErrorCode <= 20060) {
            return backendErrorCode;
        }

        // Example: actions [InitAction, ConsumeListAction] with currentIndex 2 read
        // ConsumeListAction, turning backend code 500 into 20041.
        String action = actionChain.actions.get(actionChain.currentIndex - 1).name;
        switch (action) {
            case "SubsPurchaseAction":
            case "InAppPurchaseAction":
                return 20030;
            case "GetOrderIdAsyncAction":
            case "GetOrderIdAction":
                if (isOnError) {
                    return 20020;
                } else {
                    return 20021;
                }
            case "ConsumeAction":
                return 20040;
            case "ConsumeListAction":
                return 20041;
            case "DeliverAsyncAction":
            case "DeliverAction":
            case "DeliverPutExtAction":
                if (isOnError) {
                    return 20050;
                } else {
                    return 20051;
                }
            case "QueryAction":
            case "SubsQueryAction":
                return 20010;
            case "SubsInitAction":
            case "InitAction":
                return 20000;
            case "SubsAckListAction":
                return 20046;
            case "AcknowledgeAction":
                return 20045;
        }
        // Any step name not listed above keeps the backend code.
        return backendErrorCode;
    }

}
