package com.quanoria.sdk.basics;

import com.quanoria.sdk.basics.common.IMaxSDKCommonLogic;
import com.quanoria.sdk.basics.common.IMaxSDKOptionLogic;

/**
 * SDK 的业务接口
 */
public interface IMaxSDKBusinessSDK extends IMaxSDKCommonLogic, IMaxSDKOptionLogic {
}
