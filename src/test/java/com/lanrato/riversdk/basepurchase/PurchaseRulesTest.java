/*
 * Checks two purchase rules without a server. First, MsgParser's wrapped purchase callback turns a
 * status from the payment step into the game-facing code and puts that status in front of the
 * message. Second, BillingManager.consumePurchases reports a bad list entry to the batch
 * callback's onFailure. Both tests assert right after the call, so both answers arrive before the
 * call returns.
 */
package com.lanrato.riversdk.basepurchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.Purchase;
import com.lanrato.riversdk.billing.BillingManager;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.purchasecallback.Callback;
import com.lanrato.riversdk.update.MsgParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PurchaseRulesTest {

    @Test
    public void playersCancelAtPaymentReachesTheGameAsCanceled() {
        RiverSDKApplicationProxy.init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Object[]> results = new ArrayList<>();
        SDKCallback wrapped = MsgParser.wrapPurchaseCallback(activity, new PurchaseInfo(), -1, new SDKCallback() {
            @Override
            public void onResult(int statusCode, Map<String, String> params) {
                results.add(new Object[]{statusCode, params});
            }
        });
        Map<String, String> params = new HashMap<>();
        params.put("msg", "[1]Transaction was canceled by the user.");
        params.put("purchaseStep", "InAppPurchaseAction");

        // Worked case: status 20030 from InAppPurchaseAction with msg "[1]Transaction was canceled
        // by the user." reaches the game as -1, and its msg becomes "[20030][1]Transaction was
        // canceled by the user.".
        wrapped.onResult(20030, params);

        assertEquals(-1, results.get(0)[0]);
        assertEquals("[20030][1]Transaction was canceled by the user.", ((Map<?, ?>) results.get(0)[1]).get("msg"));
    }

    @Test
    public void batchConsumeFailureGoesToItsOwnListener() {
        final List<String> failures = new ArrayList<>();
        // The list holds one null purchase. The failure for it reaches onFailure before
        // consumePurchases returns, because the assertions follow the call directly.
        new BillingManager().consumePurchases(RuntimeEnvironment.getApplication(), Collections.<Purchase>singletonList(null),
                new Callback<Map<String, Object>>() {
                    public void onSuccess(Map<String, Object> result) { }
                    public void onFailure(int code, String msg) { failures.add(code + " " + msg); }
                    public void onError(int code, String msg, Map<String, Object> map) { }
                    public void onCancel() { }
                });
        assertEquals(1, failures.size());
        // The test formats each failure as the code, a space and the message, so the prefix checks
        // for code 10006.
        assertTrue(failures.get(0).startsWith("10006 "));
    }
}
