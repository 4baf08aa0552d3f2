/*
 * Subclasses RiverSDKApplication without overriding or adding any members.
 */
package com.quanoria.sdk;

import com.lanrato.riversdk.core.RiverSDKApplication;

public class SQHWSDKApplication extends RiverSDKApplication {

}
