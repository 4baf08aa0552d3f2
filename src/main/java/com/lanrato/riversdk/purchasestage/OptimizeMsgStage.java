/*
 * Turns the "msg" extra of each purchase event this stage resolves into a user-facing error text,
 * shows it in an error tip dialog unless dialogs are hidden, and then hands the event to the next
 * handler. handleEvent runs the steps in a fixed order. decorateMessage first pulls an error code
 * and an "other" code out of msg and may swap in a localized tip. The platform Processer then gets
 * a chance to adjust the dialog params and extras. Only then is the final msg copied into the
 * dialog, and the original status code written back to the payload. The Processer is built on
 * first use and kept, so the platform of the first event decides it for this instance.
 */
package com.lanrato.riversdk.purchasestage;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.purchase.view.PurchaseErrorTipDialog;
import com.lanrato.riversdk.dialog.DialogHelper;
import com.lanrato.riversdk.processers.AmazonProcesser;
import com.lanrato.riversdk.processers.DefaultProcesser;
import com.lanrato.riversdk.processers.DmmProcesser;
import com.lanrato.riversdk.processers.HuaweiProcesser;
import com.lanrato.riversdk.processers.OneStoreProcesser;
import com.lanrato.riversdk.processers.Processer;
import com.lanrato.riversdk.processers.SamsungProcesser;
import com.lanrato.riversdk.purchasechain.PurchaseEvent;
import com.lanrato.riversdk.purchasechain.PurchaseHandler;
import com.lanrato.riversdk.update.MsgParser;
import com.lanrato.riversdk.StringUtils;
import com.lanrato.riversdk.TimeUtils2;

import java.util.List;
import java.util.Map;

/**
 * 优化异常消息处理的中间件
 *
 */
public class OptimizeMsgStage extends PurchaseHandler {

    private static final String TAG = "OptimizeMsgStage";

    /**
     * Copied into every dialog's params; the dialog type is always GENGERAL.
     */
    private int themeColor;
    /**
     * When true, only the dialog is skipped; message rewriting and the payload write-back still
     * happen.
     */
    private boolean hideErrorDialog;
    /**
     * Lazily created by getProcessor and reused for all later events, whatever platform they
     * report.
     */
    private Processer processer;

    public OptimizeMsgStage(Activity act, int themeColor, boolean hideErrorDialog, PurchaseHandler handler) {
        super(act, handler);
        this.themeColor = themeColor;
        this.hideErrorDialog = hideErrorDialog;
    }

    /**
     * The extras map is changed in place, so the rewritten msg and errorMsg reach the payload and
     * later handlers as well as the dialog.
     */
    private void handleEvent(PurchaseEvent event) {
        PurchaseErrorTipDialog.Params params = new PurchaseErrorTipDialog.Params();
        params.themeColor = themeColor;
        params.type = PurchaseErrorTipDialog.Type.GENGERAL;

        PurchaseEvent.PurchasePayload callbackParams = event.getPayload();
        int originalCode = callbackParams.getStatusCode();
        Map<String, String> extras = callbackParams.getParams();
        // Kept only for the log line; the dialog text is read again after decorateMessage and the
        // processer have run.
        String originalMsg = extras.get("msg");
        LogHelper.w(TAG, "onProcess originalCode:" + originalCode + " originalMsg:" + originalMsg);

        decorateMessage(params, extras);

        Processer processer = getProcessor(context.getApplicationContext(), callbackParams.getPlatform());
        // Runs after decorateMessage, so the processer sees the already rewritten msg.
        processer.applyError(params, originalCode, extras);
        // Read after applyError so the dialog shows whatever msg the processer left in extras.
        params.message = extras.get("msg");
        dispatch(params);
        // Restores the status code captured at the start and attaches the same, now modified,
        // extras map.
        setCallbackResult(originalCode, extras, callbackParams);
    }

    @Override
    protected int resolveResult(PurchaseEvent event) {
        // Rewriting happens before the event moves on, so the next handler's result is based on
        // the decorated extras.
        handleEvent(event);
        return super.resolveResult(event);
    }

    private void dispatch(PurchaseErrorTipDialog.Params params) {
        if (this.hideErrorDialog) {
            return;
        }
        Activity act = null;
        if (context instanceof Activity) {
            act = (Activity) context;
        } else {
            act = RiverSDKApplicationProxy.getCurrentActivity();
        }

        // Falls back to the current activity when the stage's own context, or the activity it was
        // cast to, is no longer valid.
        if (!TimeUtils2.isValid(act)) {     //防止出现异常信息时，context信息失效
            act = RiverSDKApplicationProxy.getCurrentActivity();
        }
        DialogHelper.ErrorTipDialogShower.show(act, params);
    }

    private void setCallbackResult(int originalCode, Map<String, String> extras, PurchaseEvent.PurchasePayload callbackParams) {
        callbackParams.setStatusCode(originalCode);
        callbackParams.setParams(extras);
    }

    private void decorateMessage(PurchaseErrorTipDialog.Params params, Map<String, String> extras) {
        String msgStr = extras.get("msg");
        // 从msg中解析出errCode和otherCode
        List<String> parts = MsgParser.getCodeList(msgStr);
        // No parsable codes means msg, errorMsg and tips are all left as they are.
        if (parts == null) {
            return;
        }
        // Index 0 is taken as the error code and index 1 as the other code.
        String sysErrCode = parts.get(0);
        String sysOtherCode = parts.get(1);
        try {
            // Both codes are parsed before anything is written, so a non-numeric code leaves
            // extras untouched; the exception is only printed.
            int otherCode = Integer.parseInt(sysOtherCode);
            int errCode = Integer.parseInt(sysErrCode);
            String originTip = null;
            // Branches are checked in order and the first match wins. For example, other code
            // 10001 always gives the network tip, even when the error code is 20080.
            if (otherCode == 10001) {
                originTip = ResourceUtils.getString(context, "r1_network_error");
            } else if (otherCode == 10000 && isSpecialCode(errCode)) {
                originTip = ResourceUtils.getString(context, "r1_gp_purchase_error");
            } else if(10003 == otherCode) {
                originTip = ResourceUtils.getString(context, "r1_gp_user_canceled");
                otherCode = 10000;
                extras.put("errorMsg", "[" + otherCode + "]" + originTip);
            } else if (20080 == errCode) {
                originTip = ResourceUtils.getString(context, "r1_sdk_ingame_resupply_tips");
                otherCode = 10000;
                extras.put("errorMsg", "[" + otherCode + "]" + originTip);
            }

            // msg is only replaced when a branch above found a non-empty tip.
            if (StringUtils.isNotEmpty(originTip)) {
                extras.put("msg", "[" + errCode + "][" + otherCode + "]" + originTip);
            }

            // Independent of the branches above, so 20070 gets the extra tips line even when msg
            // is unchanged.
            if (errCode == 20070) {
                params.tips = ResourceUtils.getString(context, "r1_purchase_tips");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 是否带错误信息
     */
    private boolean isSpecialCode(int code) {
        // False for 20070, -1 and 20080, so those codes with other code 10000 keep their own
        // message.
        return code != 20070
                && code != -1
                && code != 20080;
    }

    public Processer getProcessor(Context context, String name) {
        // The name is used only on the first call; afterwards the cached processer is returned for
        // any name.
        if (processer == null) {
            processer = new ProcesserFactory().getProcesser(context, name);
        }
        return processer;
    }

    private static class ProcesserFactory {
        public Processer getProcesser(Context context, String name) {
            // Platforms without their own case fall to DefaultProcesser.
            PlatformInfo.Platform plat = PlatformInfo.Platform.getPlatByPublishPlatName(name);
            Processer processer = null;
            switch(plat) {
                case ONESTORE: {
                    processer = new OneStoreProcesser(context);
                    break;
                }
                case DMM: {
                    processer = new DmmProcesser(context);
                    break;
                }
                case AMAZON: {
                    processer = new AmazonProcesser(context);
                    break;
                }
                case SAMSUNG: {
                    processer = new SamsungProcesser(context);
                    break;
                }
                case HUAWEI: {
                    processer = new HuaweiProcesser(context);
                    break;
                }
                default: {
                    processer = new DefaultProcesser(context);
                }
            }
            return processer;
        }
    }

}
