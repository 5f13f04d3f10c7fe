package sdk.ads.core.adapter.unity;

import sdk.ads.core.platform.factory.AdFactoryBase;

/**
 * Unity Ads' adapter factory, which the network's platform class names. The app holds no format
 * adapters for Unity Ads, so every create* keeps the base's null and the loaders skip its instances.
 */
public class UnityShowAdapter extends AdFactoryBase {
}
