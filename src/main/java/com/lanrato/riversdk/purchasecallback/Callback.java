/*
 * Reports a purchase flow's outcome: success with an order id, failure, error with extras, or
 * cancellation.
 */
package com.lanrato.riversdk.purchasecallback;

import java.util.Map;

public interface Callback<T> {

    void onSuccess(T appOrderId);

    void onFailure(int errorCode, String msg);

    void onError(int errorCode, String msg, Map<String, Object> map);

    void onCancel();

}
