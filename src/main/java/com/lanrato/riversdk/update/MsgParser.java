package com.lanrato.riversdk.update;

import android.app.Activity;
import android.content.Context;
import android.util.Pair;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.purchasechain.PurchaseEvent;
import com.lanrato.riversdk.purchasechain.PurchaseHandler;
import com.lanrato.riversdk.purchasestage.OptimizeMsgStage;
import com.lanrato.riversdk.purchasestage.PurchaseFailureTrackingStage;
import com.lanrato.riversdk.purchasestage.UnitedStatusCodeStage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Purchase result messages carry their codes in front: "[errCode][otherCode]text". This reads
 * them back, holds whether purchase error dialogs are shown, and puts the purchase result chain
 * in front of the game's purchase callback.
 */
public final class MsgParser {

    private static final Pattern LEADING_CODE = Pattern.compile("^\\[(-?\\w+)\\]");

    private static volatile boolean billingErrorDialogDisabled;

    private MsgParser() {
    }

    /**
     * The first code and the text after it: "[3]Billing unavailable" gives ("3", "Billing
     * unavailable"); null when the message does not start with a code.
     */
    public static Pair<String, String> getCodePair(String msg) {
        if (msg == null) {
            return null;
        }
        Matcher m = LEADING_CODE.matcher(msg);
        if (!m.find()) {
            return null;
        }
        return new Pair<>(m.group(1), msg.substring(m.end()));
    }

    public static Pair<String, String> parse(String msg) {
        return getCodePair(msg);
    }

    /**
     * All leading codes, in order: "[20000][3]text" gives ["20000", "3"]; null when there are
     * fewer than two.
     */
    public static List<String> getCodeList(String msg) {
        List<String> codes = new ArrayList<>();
        String rest = msg;
        Pair<String, String> pair;
        while ((pair = getCodePair(rest)) != null) {
            codes.add(pair.first);
            rest = pair.second;
        }
        return codes.size() < 2 ? null : codes;
    }

    public static void setBillingErrorDialogDisabled(boolean disabled) {
        billingErrorDialogDisabled = disabled;
    }

    /**
     * The game's purchase callback behind the result chain: the store's code is made one of 1
     * (paid), -1 (canceled) or 0 (failed) with "[step][store]text" (UnitedStatusCodeStage), the
     * text is worded for the player and shown in the error tip unless disabled (OptimizeMsgStage,
     * only with an activity), failures are tracked (PurchaseFailureTrackingStage). themeColor -1
     * takes the purchase error dialog's theme colour.
     */
    public static SDKCallback wrapPurchaseCallback(final Activity activity, final PurchaseInfo purchaseInfo, int themeColor,
                                                   final SDKCallback gameCallback) {
        final Activity act = activity != null ? activity : RiverSDKApplicationProxy.getCurrentActivity();
        final Context context = act != null ? act : RiverSDKApplicationProxy.getContext();
        final int color = themeColor != -1 || context == null ? themeColor
                : ResourceUtils.getColor(context, "g1_sdk_purchase_error_dialog_theme_color");
        return new SDKCallback() {
            @Override
            public void onResult(int statusCode, Map<String, String> params) {
                PurchaseHandler tracking = new PurchaseFailureTrackingStage(act, null);
                PurchaseHandler message = act == null ? tracking
                        : new OptimizeMsgStage(act, color, billingErrorDialogDisabled, tracking);
                PurchaseHandler chain = new UnitedStatusCodeStage(context, message);
                PurchaseEvent.PurchasePayload payload = new PurchaseEvent.PurchasePayload(
                        SDKInformation.getInstance().getPublishStore().publishPlatform(), statusCode,
                        params == null ? new HashMap<String, String>() : new HashMap<>(params), gameCallback);
                payload.setPurchaseInfo(purchaseInfo);
                chain.dispatch(new PurchaseEvent(payload));
            }
        };
    }
}
