package com.pelrivik.android.base;

import android.app.Application;

/**
 * Application of the app and of each feature module. The app's subclass is the running Application;
 * module subclasses are created with their no-arg constructor and only receive the running
 * Application through initModuleApp and initModuleData.
 */
public abstract class BaseApplication extends Application
{
    @Override
    public void onCreate()
    {
        super.onCreate();
        initApplication(this);
    }

    /** Registers the running Application with BaseApp. */
    public void initApplication(Application application)
    {
        BaseApp.getInstance().init(application);
    }

    /** Same as initApplication. */
    public void initCommon(Application application)
    {
        initApplication(application);
    }

    /** Sets up the module's services for the running application. */
    public abstract void initModuleApp(Application application);

    /** Loads the module's data for the running application. */
    public abstract void initModuleData(Application application);
}
