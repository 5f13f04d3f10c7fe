package com.pelrivik.android.base;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import app.base.AppContextHolder;

/**
 * The base library's name for the app's context holder: every member goes to AppContextHolder, so
 * both names share one application, context and main-thread handler. BaseApplication registers the
 * app here in onCreate.
 */
public final class BaseApp
{
    private static final BaseApp INSTANCE = new BaseApp();

    private BaseApp()
    {
    }

    public static BaseApp getInstance()
    {
        return INSTANCE;
    }

    public void init(Application application)
    {
        AppContextHolder.getInstance().init(application);
    }

    public Application getApplication()
    {
        return AppContextHolder.getInstance().getApplication();
    }

    public Context getContext()
    {
        return AppContextHolder.getInstance().getContext();
    }

    public Context getAppContext()
    {
        return getContext();
    }

    public static Handler getMainHandler()
    {
        return AppContextHolder.getMainHandler();
    }

    public static void post(Runnable runnable)
    {
        AppContextHolder.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis)
    {
        AppContextHolder.postDelayed(runnable, delayMillis);
    }

    /**
     * Set while the app lock's unlock screen is up, and for unlocks made inside the app.
     */
    public static boolean isUnlocking;
    public static boolean isInnerUnlock;

    public static BaseApp getApp()
    {
        return INSTANCE;
    }

    public static Handler getHandler()
    {
        return AppContextHolder.getMainHandler();
    }

    public static void runOnUiThread(Runnable runnable)
    {
        AppContextHolder.runOnUiThread(runnable);
    }
}
