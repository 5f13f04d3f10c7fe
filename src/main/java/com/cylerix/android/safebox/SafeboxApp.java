/*
 * Hooks the safebox module into the host app in two stages. initModuleApp runs base setup and
 * registers SafeboxModuleProvider with the ComponentFactory singleton. initModuleData then
 * prepares the preference and database singletons.
 */
package com.cylerix.android.safebox;

import android.app.Application;
import android.util.Log;

import com.cylerix.android.safebox.data.local.helper.DaoManager;
import com.cylerix.android.safebox.provider.SafeboxModuleProvider;
import com.cylerix.android.safebox.utils.SpUtil;
import com.pelrivik.android.base.BaseApplication;

import com.android.skyunion.component.ComponentFactory;

public class SafeboxApp extends BaseApplication {

    @Override
    public void initModuleApp(Application application) {
        // Base application setup runs before the provider is registered with ComponentFactory.
        initApplication(application);
        ComponentFactory.getInstance().setSafeBoxProvider(new SafeboxModuleProvider());
        Log.e("SafeboxModuleProvider", "SafeboxApp  initModuleApp ");
    }

    @Override
    public void initModuleData(Application application) {
        // Both singletons are given the application context rather than a screen's context, so the
        // context they hold is tied to the process; SpUtil is set up before DaoManager.
        SpUtil.getInstance().init(application.getApplicationContext());
        DaoManager.getInstance().setContext(application.getApplicationContext());
        Log.e("SafeboxModuleProvider", "SafeboxApp  initModuleData ");
    }


}
