package com.lanrato.riversdk.resupplycallback;

/**
 * A resupply the user started, who may also choose to contact customer service when it fails.
 */
public interface ContactServiceAction<T> extends ResupplyCallback<T> {

    void onContactService();
}
