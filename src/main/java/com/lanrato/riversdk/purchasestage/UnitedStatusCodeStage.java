/*
 * Maps each platform's purchase status into the SDK's shared codes and fills errorCode, otherCode,
 * errorMsg and a prefixed msg in the payload extras. Status 1 becomes success, and the event code
 * is set to 10000. The codes -1, 10003 and 20070 become cancel with status -1. Other codes go to a
 * per-platform handler. If that handler does not handle them, they become status 0 with other code
 * 10000; if it does, the status is left to the handler. The handler is created on first use and
 * kept for the life of this stage.
 */
package com.lanrato.riversdk.purchasestage;

import android.content.Context;
import android.util.Pair;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.handlers.AbstractUnitedHandler;
import com.lanrato.riversdk.handlers.BaseUnitedHandler;
import com.lanrato.riversdk.handlers.DefaultHandler;
import com.lanrato.riversdk.handlers.DmmHandler;
import com.lanrato.riversdk.handlers.ForwardHandler;
import com.lanrato.riversdk.handlers.HuaweiStoreUnitedHandler;
import com.lanrato.riversdk.handlers.OneStoreHandler;
import com.lanrato.riversdk.purchasechain.PurchaseEvent;
import com.lanrato.riversdk.purchasechain.PurchaseHandler;
import com.lanrato.riversdk.update.MsgParser;
import com.lanrato.riversdk.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 对状态码统一管理的中间件，对各个平台的状态码做对应和处理。
 *
 */
public class UnitedStatusCodeStage extends PurchaseHandler {
    private static final String TAG = "UnitedStatusCodeStage";
    /**
     * Lazily built by getHandler2 and reused for every later event.
     */
    private AbstractUnitedHandler handler;

    public UnitedStatusCodeStage(Context act, PurchaseHandler handler) {
        super(act, handler);
    }

    @Override
    protected int resolveResult(PurchaseEvent event) {
        if (handleCallback(event.getPayload())) {
            // handleCallback returns true only for status 1, so only successful events get code
            // 10000.
            event.code = 10000;
        }
        return super.resolveResult(event);
    }

    public boolean handleCallback(PurchaseEvent.PurchasePayload callbackParams) {
        int originalCode = callbackParams.getStatusCode();
        Map<String, String> extras = callbackParams.getParams();
        if (extras == null) {
            // A fresh map is attached to the payload only on paths that call setCallbackStatus.
            extras = new HashMap<>(8);
        }

        // Guarantees a non-empty msg, both locally and in extras, before the branches below use
        // it.
        String originalMsg = resolveStatusMessage(originalCode, extras);
        LogHelper.w(TAG, "onProcess originalCode:" + originalCode + " originalMsg:" + originalMsg);

        if (originalCode == 1) {
            setCallbackStatus(1, extras, callbackParams);
            return true;
        }

        boolean canceled = isCancelCode(originalCode);
        if (canceled) {
            int errCode = originalCode;
            int otherCode = 10000;
            // Code -1 uses the canceled text and gives msg "[-1][10000]<text>". Code 10003 is
            // swapped to error code -1 with other code 10003, giving msg "[-1][10003]<msg>". Code
            // 20070 keeps its code, giving "[20070][10000]<msg>".
            if (errCode == -1) {
                originalMsg = ResourceUtils.getString(context, "r1_gp_user_canceled");
            } else if (errCode == 10003) {
                errCode = -1;
                otherCode = 10003;
            }

            //otherCode和原始msg合并
            String msg = "[" + otherCode + "]" + originalMsg;
            extras.put("errorCode", String.valueOf(errCode));
            extras.put("otherCode", String.valueOf(otherCode));
            extras.put("errorMsg", msg);
            putErrorMessage(errCode, msg, extras);
            setCallbackStatus(-1, extras, callbackParams);
            return false;
        }

        // Written before the platform handler runs, so the handler can read or overwrite them.
        extras.put("errorCode", String.valueOf(originalCode));
        extras.put("errorMsg", originalMsg);
        if (!getHandler2(callbackParams.getPlatform()).handleCallback(callbackParams)) {
            //没有被处理的原始码，设置默认otherCode
            String bigMsg = "[" + 10000 + "]" + originalMsg;
            extras.put("errorMsg", bigMsg);
            extras.put("otherCode", String.valueOf(10000));
            putErrorMessage(originalCode, bigMsg, extras);
            setCallbackStatus(0, extras, callbackParams);
        } else {
            //处理异常状态码，自行根据情况解析对应otherCode
            Pair<String, String> pair = MsgParser.getCodePair(originalMsg);
            if (pair == null) {
                extras.put("otherCode", String.valueOf(10000));
            } else {
                extras.put("otherCode", pair.first);
            }
        }
        return false;
    }

    private String resolveStatusMessage(int originalCode, Map<String, String> extras) {
        String originalMsg = extras.get("msg");
        if (StringUtils.isEmpty(originalMsg)) {
            if (originalCode == -1) {
                originalMsg = ResourceUtils.getString(context, "r1_gp_user_canceled");
            } else if (originalCode == 1){
                // A missing message on success becomes the literal "SUCCESS"; codes other than -1
                // and 1 get the generic purchase error text.
                originalMsg = "SUCCESS";
            } else {
                originalMsg = ResourceUtils.getString(context, "r1_gp_purchase_error");
            }
            extras.put("msg", originalMsg);
        }
        return originalMsg;
    }

    public AbstractUnitedHandler getHandler2(String publishStore) {
        if (handler == null) {
            // The store name is used only on the first call; later calls return the cached handler
            // whatever store they pass.
            handler = new HandlerFactory().getHandler(publishStore);
        }
        return handler;
    }

    private static class HandlerFactory {
        public AbstractUnitedHandler getHandler(String name) {
            PlatformInfo.Platform plat = PlatformInfo.Platform.getPlatByPublishPlatName(name);
            AbstractUnitedHandler handler = null;
            // Amazon and Samsung reuse generic handlers, and platforms without a case get
            // BaseUnitedHandler.
            switch(plat) {
                case ONESTORE: {
                    handler = new OneStoreHandler();
                    break;
                }
                case DMM: {
                    handler = new DmmHandler();
                    break;
                }
                case AMAZON: {
                    handler = new ForwardHandler();
                    break;
                }
                case SAMSUNG: {
                    handler = new DefaultHandler();
                    break;
                }
                case HUAWEI: {
                    handler = new HuaweiStoreUnitedHandler();
                    break;
                }
                default: {
                    handler = new BaseUnitedHandler();
                }
            }
            return handler;
        }
    }

    private void putErrorMessage(int errCode, String msg, Map<String, String> params) {
        // Prefixes the error code, turning "[10000]X" with code 5 into "[5][10000]X".
        params.put("msg", "["+ errCode+"]" + msg);
    }

    private void setCallbackStatus(int code, Map<String, String> extras, PurchaseEvent.PurchasePayload callbackParams) {
        callbackParams.setStatusCode(code);
        callbackParams.setParams(extras);
    }

    /**
     * 取消相关的状态码
     */
    private boolean isCancelCode(int orginalCode) {
        // Codes treated as a user cancel and reported with status -1.
        return orginalCode == -1
                || orginalCode == 10003
                || orginalCode == 20070;
    }
}
