/*
 * Sets up the battery module in two steps. On app setup it registers a BatteryRouterModule with
 * the shared ComponentFactory. On data setup it primes BatteryMonitor with the user's capacity,
 * initialises BatteryDataManager and, in debug mode only, starts Stetho inspection.
 */
package com.cylerix.android.battery;

import android.app.Application;
import android.util.Log;

import com.facebook.stetho.Stetho;
import com.pelrivik.android.base.BaseApplication;

import app.battery.core.module.monitor.BatteryMonitor;
import app.battery.core.module.monitor.data.manager.BatteryDataManager;
import app.battery.core.module.router.BatteryRouterModule;
import app.storage.AppUtils2;
import com.cylerix.android.battery.util.CommonUtils;
import com.android.skyunion.component.ComponentFactory;

public class BatteryApp extends BaseApplication {

    @Override
    public void initModuleApp(Application application) {
        initCommon(application);
        ComponentFactory.getInstance().setBatteryProvider(new BatteryRouterModule());
        Log.e("BatteryRouterProvider" , "BatteryApp  initModuleApp ");
    }

    @Override
    public void initModuleData(Application application) {
        Log.e("BatteryRouterProvider" , "BatteryApp  initModuleData ");
        BatteryMonitor.INSTANCE.setup(CommonUtils.getUserCapacity(application.getApplicationContext()));
        BatteryDataManager.getInstance().init(application.getApplicationContext());

        // Stetho starts only when AppUtils2 reports debug mode, so other runs skip it.
        if (AppUtils2.isDebugMode()) {
            Stetho.initializeWithDefaults(application.getApplicationContext());
        }
    }

}
