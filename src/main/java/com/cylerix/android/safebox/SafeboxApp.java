package com.cylerix.android.safebox;

import android.app.Application;
import android.util.Log;

import com.cylerix.android.safebox.data.local.store.LocalDataManager;
import com.cylerix.android.safebox.provider.SafeboxModuleProvider;
import com.cylerix.android.safebox.util.MediaListStore;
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
        // Both stores get the application context, not the Application instance passed in.
        MediaListStore.getInstance().init(application.getApplicationContext());
        LocalDataManager.getInstance().init(application.getApplicationContext());
        Log.e("SafeboxModuleProvider", "SafeboxApp  initModuleData ");
    }


}
