package sdk.ads.core.adapter.pubnative;

import sdk.ads.core.platform.factory.AdFactoryBase;

/**
 * PubNative HyBid's adapter factory, which the network's platform class names. The app holds no format
 * adapters for PubNative HyBid, so every create* keeps the base's null and the loaders skip its instances.
 */
public class PubNativeShowAdapter extends AdFactoryBase {
}
