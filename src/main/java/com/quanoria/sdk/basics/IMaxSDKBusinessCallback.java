/*
 * Business callback type; it adds nothing to IMaxSDKCommonCallback.
 */
package com.quanoria.sdk.basics;

import com.quanoria.sdk.basics.common.IMaxSDKCommonCallback;

public interface IMaxSDKBusinessCallback extends IMaxSDKCommonCallback {
}
