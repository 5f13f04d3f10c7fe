package sdk.ads.core.platform.factory;

import android.util.SparseArray;

import adplatform.base.AdPlatform;
import app.ads.config.AdPlatformManager;

/**
 * Adapter factory of each registered platform, built once from the platform's show adapter class.
 */
public class PlatformRegistry {
    private static final SparseArray<AdFactoryBase> FACTORIES = new SparseArray<>();

    /** The factory of the platform, or null when it is not registered or cannot be built. */
    public static synchronized AdFactoryBase getFactory(int platformId) {
        AdFactoryBase factory = FACTORIES.get(platformId);
        if (factory != null) {
            return factory;
        }
        AdPlatform platform = AdPlatformManager.getInstance().getPlatform(platformId);
        if (platform == null || platform.getShowAdapterClass() == null) {
            return null;
        }
        try {
            factory = platform.getShowAdapterClass().getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            return null;
        }
        FACTORIES.put(platformId, factory);
        return factory;
    }
}
