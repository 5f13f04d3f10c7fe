package sdk.ads.core.adapter.mintegral;

import sdk.ads.core.platform.factory.AdFactoryBase;

/**
 * Mintegral's adapter factory, which the network's platform class names. The app holds no format
 * adapters for Mintegral, so every create* keeps the base's null and the loaders skip its instances.
 */
public class MintegralShowAdapter extends AdFactoryBase {
}
