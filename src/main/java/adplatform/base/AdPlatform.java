package adplatform.base;

import sdk.ads.core.common.init.InitListener;
import sdk.ads.core.platform.factory.AdFactoryBase;

/**
 * One ad network registered with the SDK: its id, its initialisation and the factory class that
 * builds its ad adapters.
 */
public abstract class AdPlatform {

    public abstract int getAdPlatformId();

    public abstract Class<? extends AdFactoryBase> getShowAdapterClass();

    /** Initialises the network once; listener hears the result (at once when already done). */
    public abstract void init(InitListener listener);

    public abstract boolean isInitSucceed();
}
