/*
 * Holds one process-wide set of feature providers for battery, clean, safe box, reject call and
 * browser. Other code installs providers through the setters and reads them through the getters.
 * When no provider was installed, each getter creates a do-nothing implementation and stores it,
 * so callers never receive null. A setter called later replaces that placeholder. The fields are
 * neither volatile nor synchronized, so the language gives no cross-thread visibility guarantee
 * for a provider set on one thread.
 */
package com.android.skyunion.component;

import com.android.skyunion.component.service.EmptyBatteryProvider;
import com.android.skyunion.component.service.EmptyBrowserProvider;
import com.android.skyunion.component.service.EmptyCleanProvider;
import com.android.skyunion.component.service.EmptyRejectCallProvider;
import com.android.skyunion.component.service.EmptySafeBoxProvider;
import com.android.skyunion.component.service.IBatteryProvider;
import com.android.skyunion.component.service.IBrowserProvider;
import com.android.skyunion.component.service.ICleanProvider;
import com.android.skyunion.component.service.IRejectCallProvider;
import com.android.skyunion.component.service.ISafeBoxProvider;

/**
 * 获取当前可使用的组件
 */
public class ComponentFactory {

    private IBatteryProvider batteryProvider;
    private ICleanProvider cleanProvider;
    private ISafeBoxProvider safeBoxProvider;
    private IRejectCallProvider rejectCallProvider;
    private IBrowserProvider browserProvider;

    /**
     * Holder idiom: the JVM initializes Inner on its first access, in getInstance, and class
     * initialization is thread-safe, so no explicit locking is needed.
     */
    private static class Inner {
        private static ComponentFactory instance = new ComponentFactory();
    }

    public static ComponentFactory getInstance() {
        return Inner.instance;
    }

    /**
     * Passing null clears the provider, and the next getter call then installs and keeps a fresh
     * empty implementation.
     */
    public void setSafeBoxProvider(ISafeBoxProvider safeBoxProvider) {
        this.safeBoxProvider = safeBoxProvider;
    }

    public void setBatteryProvider(IBatteryProvider batteryProvider) {
        this.batteryProvider = batteryProvider;
    }

    public void setCleanProvider(ICleanProvider cleanProvider) {
        this.cleanProvider = cleanProvider;
    }

    public void setRejectCallProvider(IRejectCallProvider rejectCallProvider) {
        this.rejectCallProvider = rejectCallProvider;
    }

    public void setBrowserProvider(IBrowserProvider browserProvider) {
        this.browserProvider = browserProvider;
    }

    public ISafeBoxProvider getSafeBoxProvider() {
        // Falls back to the empty implementation and caches it, so repeated calls return the same
        // placeholder until setSafeBoxProvider replaces it; the other getters follow the same
        // pattern.
        if (safeBoxProvider == null) {
            safeBoxProvider = new EmptySafeBoxProvider();
        }
        return safeBoxProvider;
    }

    public IBatteryProvider getBatteryProvider() {
        if (batteryProvider == null) {
            batteryProvider = new EmptyBatteryProvider();
        }
        return batteryProvider;
    }

    public ICleanProvider getCleanProvider() {
        if (cleanProvider == null) {
            cleanProvider = new EmptyCleanProvider();
        }
        return cleanProvider;
    }

    public IRejectCallProvider getRejectCallProvider() {
        if (rejectCallProvider == null) {
            rejectCallProvider = new EmptyRejectCallProvider();
        }
        return rejectCallProvider;
    }

    public IBrowserProvider getBrowserProvider() {
        if (browserProvider == null) {
            browserProvider = new EmptyBrowserProvider();
        }
        return browserProvider;
    }

    /**
     * Private constructor, so Inner.instance is the only instance.
     */
    private ComponentFactory() {
    }
}
