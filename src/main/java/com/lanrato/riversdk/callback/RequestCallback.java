package com.lanrato.riversdk.callback;

/**
 * A {@link ResponseCallback} handed to a request by a service.
 */
public interface RequestCallback<T> extends ResponseCallback<T> {
}
