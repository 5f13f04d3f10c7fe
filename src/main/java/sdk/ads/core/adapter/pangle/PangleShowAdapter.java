package sdk.ads.core.adapter.pangle;

import sdk.ads.core.platform.factory.AdFactoryBase;

/**
 * Pangle's adapter factory, which the network's platform class names. The app holds no format
 * adapters for Pangle, so every create* keeps the base's null and the loaders skip its instances.
 */
public class PangleShowAdapter extends AdFactoryBase {
}
