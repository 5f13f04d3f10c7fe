// Stand-in for the Mintegral ads SDK (outside ad service): the one SDK instance.
package com.mbridge.msdk.out;

import com.mbridge.msdk.MBridgeSDK;

/**
 * Stand-in for the Mintegral (MBridge) ads SDK: the one SDK instance.
 */
public class MBridgeSDKFactory {
    private static final MBridgeSDK SDK = new MBridgeSDK();

    public static MBridgeSDK getMBridgeSDK() {
        return SDK;
    }
}
