/*
 * A resupply ends cancelled, failed with an error text, or succeeded with a typed result; the last
 * two also carry the purchase.
 */
package com.lanrato.riversdk.resupplycallback;

import com.lanrato.riversdk.resupplymodel.ResupplyInfo;

/**
 * Outcome of delivering a purchase again.
 */
public interface ResupplyCallback<T> {

    void onResupplyCancel();

    void onResupplyFailure(String error, ResupplyInfo resupplyInfo);

    void onResupplySuccess(T result, ResupplyInfo resupplyInfo);
}
