package sdk.ads.core.adapter.tradplus;

import sdk.ads.core.platform.factory.AdFactoryBase;

/**
 * TradPlus's adapter factory, which the network's platform class names. The app holds no format
 * adapters for TradPlus, so every create* keeps the base's null and the loaders skip its instances.
 */
public class TradplusShowAdapter extends AdFactoryBase {
}
