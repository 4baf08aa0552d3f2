package com.quanoria.sdk;

import com.quanoria.sdk.basics.IMaxSDKBusinessSDK;
import com.quanoria.sdk.basics.MaxSDKType;
import com.quanoria.sdk.unity.MaxSDKUnityPlayerActivity;

/**
 * The bridge's Unity activity: Unity's calls go to the overseas SDK (SQHWSDKImpl over RiverSDKApi).
 */
public class SQHWUnityPlayerActivity extends MaxSDKUnityPlayerActivity {

    @Override
    public IMaxSDKBusinessSDK createPlatformSdk() {
        return new SQHWSDKImpl(this);
    }

    @Override
    public int getSDKType() {
        return MaxSDKType.MAX_SDK_HW.getValue();
    }
}
