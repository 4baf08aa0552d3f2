/*
 * Reports purchase failures for statistics and then passes every event on with its status
 * unchanged. Events with status code 1 go straight through. For any other status, codes, message,
 * order ids, the stage derived from "purchaseStep" and the channel-source fields are copied into a
 * new map. That map is sent through trackPurchaseFailed twice, once with the publish store and
 * once without. When the params hold "ext", it is removed from the payload's own map, so later
 * handlers no longer see it.
 */
package com.lanrato.riversdk.purchasestage;

import android.app.Activity;
import android.text.TextUtils;

import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.flow.stage.StageIdFinder;
import com.lanrato.riversdk.purchasechain.PurchaseEvent;
import com.lanrato.riversdk.purchasechain.PurchaseHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * 失败原因中间件：用来统计失败原因，trackPurchaseFailed埋点
 *
 */
public class PurchaseFailureTrackingStage extends PurchaseHandler {

    public PurchaseFailureTrackingStage(Activity act, PurchaseHandler handler) {
        super(act, handler);
    }

    @Override
    protected int resolveResult(PurchaseEvent event) {
        PurchaseEvent.PurchasePayload payload = event.getPayload();
        int originalCode = payload.getStatusCode();
        if (originalCode == 1) { //success
            return super.resolveResult(event);
        }

        Map<String, String> params = payload.getParams();
        // These are the same keys UnitedStatusCodeStage.handleCallback fills in.
        String errCode = params.get("errorCode");    //其实是的errCode
        String otherCode = params.get("otherCode");
        String errMsg = params.get("errorMsg");

        // For status -1 the "ext" value is removed here. buildFailureMessage therefore finds
        // nothing to append, and it returns the message unchanged for -1 anyway.
        if (originalCode == -1 && params.containsKey("ext")) {
            String ext = params.remove("ext");
            //-1并且参数中带有ext值的时候用ext值代替errCode
            if (!TextUtils.isEmpty(ext)) {
                errCode = ext;
            }
        }

        // For status 0 with errorMsg "[10000]Error" and ext "E42", the reported msg becomes
        // "[10000]Error-E42".
        errMsg = buildFailureMessage(originalCode, errMsg, params);
        String stepName = params.get("purchaseStep");
        String stageName =stepToStageName(stepName);
        Map<String, String> extra = new HashMap<>();
        extra.put("statusCode", String.valueOf(originalCode));
        extra.put("errorCode", errCode);
        extra.put("otherCode", otherCode);
        extra.put("msg", errMsg);
        extra.put("sdkOrderId",  params.get("sdkOrderId"));
        extra.put("sdkTransId", params.get("sdkTransId"));
        extra.put("coOrderId", params.get("coOrderId"));
        extra.put("stage", stageName);   //上报购买失败的阶段
        // Looks up the stage id in the "purchase" flow under the same stage name reported above.
        extra.put("stageId",  String.valueOf(StageIdFinder.getInstance().getStageId("purchase", stageName)));
        extra.put("channelSource", params.get("channelSource"));
        // Only the "popup" and "deepLinkPopup" sources add campaign fields; absent values are
        // stored as null.
        if ("popup".equals(params.get("channelSource"))) {
            extra.put("activityId", params.get("activityId"));
            extra.put("tcaActionId", params.get("tcaActionId"));
        }
        if ("deepLinkPopup".equals(params.get("channelSource"))) {
            extra.put("deepLinkId", params.get("deepLinkId"));
            extra.put("activityId", params.get("activityId"));
            extra.put("tcaActionId", params.get("tcaActionId"));
        }
        //发送失败事件, 失败仅统计，所以不做特殊处理
        RiverDataMonitor.getInstance().trackPurchaseFailed(payload.getPurchaseInfo(), SDKInformation.getInstance().getPublishStore(), extra);
        // The same extra map is reported a second time without the publish store.
        RiverDataMonitor.getInstance().trackPurchaseFailed(payload.getPurchaseInfo(), extra);

        return super.resolveResult(event);
    }

    /**
     * Returns the message to report. When the params hold "ext", it is removed from the map as a
     * side effect, even if nothing is appended.
     */
    private String buildFailureMessage(int status, String msg, Map<String, String> params) {
        //特殊处理-1的情况，直接使用平台的返回结果
        if (status == -1) {
            return msg;
        }

        //把ext的内容补充到`msg`中去。

        if (!params.containsKey("ext")) {
            return msg;
        }
        String ext = params.remove("ext");
        // An empty ext, or one equal to the message, would only duplicate the text, so the message
        // is returned as is.
        if (TextUtils.isEmpty(ext) || ext.equals(msg)) {
            return msg;
        }

        msg = msg + "-" + ext;
        return msg;
    }

    private String stepToStageName(String stepName) {
        // Returned for a null step and for any step name not listed below.
        String s = "unknown";
        if (stepName == null) {
            return s;
        }
        // Paired action names, such as one-time and subscription variants, map to the same stage
        // end name.
        switch (stepName) {
            case "InitAction":
            case "SubsInitAction":
                s = "init_end";
                break;
            case "InAppPurchaseAction":
            case "SubsPurchaseAction":
                s = "inapp_purchase_end";
                break;
            case "GetOrderIdAction":
            case "GetOrderIdAsyncAction":
                s = "get_orderid_end";
                break;
            case "DeliverPutExtAction":
            case "DeliverAction":
            case "DeliverAsyncAction":
                s = "deliver_end";
                break;
            case "AcknowledgeAction":
            case "SubsAckListAction":
                s = "acknowledge_end";
                break;
            case "ConsumeAction":
            case "ConsumeListAction":
                s = "consume_end";
                break;
            case "QueryAction":
            case "SubsQueryAction":
                s = "query_product_end";
                break;
            default:
                break;
        }
        return s;
    }
}
