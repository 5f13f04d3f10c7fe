package sdk.ads.core.adapter.mytarget;

import sdk.ads.core.platform.factory.AdFactoryBase;

/**
 * myTarget's adapter factory, which the network's platform class names. The app holds no format
 * adapters for myTarget, so every create* keeps the base's null and the loaders skip its instances.
 */
public class MyTargetShowAdapter extends AdFactoryBase {
}
