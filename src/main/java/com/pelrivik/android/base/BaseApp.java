package com.pelrivik.android.base;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Holds the running Application for code that has no context of its own, and a main-thread handler.
 * BaseApplication registers itself here in onCreate.
 */
public final class BaseApp
{
    private static final BaseApp INSTANCE = new BaseApp();
    private static Handler sMainHandler;
    private Application mApplication;

    private BaseApp()
    {
    }

    public static BaseApp getInstance()
    {
        return INSTANCE;
    }

    public void init(Application application)
    {
        mApplication = application;
    }

    public Application getApplication()
    {
        return mApplication;
    }

    public Context getContext()
    {
        return mApplication == null ? null : mApplication.getApplicationContext();
    }

    public Context getAppContext()
    {
        return getContext();
    }

    public static synchronized Handler getMainHandler()
    {
        if (sMainHandler == null)
        {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }

    public static void post(Runnable runnable)
    {
        getMainHandler().post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis)
    {
        getMainHandler().postDelayed(runnable, delayMillis);
    }
}
