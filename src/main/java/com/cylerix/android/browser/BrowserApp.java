/*
 * At module start, registers a BrowserModuleProvider with ComponentFactory's single instance, so
 * other modules reach the browser through the factory. The data hook does nothing.
 */
package com.cylerix.android.browser;

import android.app.Application;

import com.android.skyunion.component.ComponentFactory;
import com.cylerix.android.browser.provider.BrowserModuleProvider;
import com.pelrivik.android.base.BaseApplication;

/**
 * Browser module: registers the browser entry (BrowserModuleProvider) with the component factory.
 */
public class BrowserApp extends BaseApplication {

    @Override
    public void initModuleApp(Application application) {
        ComponentFactory.getInstance().setBrowserProvider(new BrowserModuleProvider());
    }

    @Override
    public void initModuleData(Application application) {
    }
}
