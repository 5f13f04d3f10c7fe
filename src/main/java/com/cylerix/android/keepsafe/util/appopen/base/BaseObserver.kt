/*
 * Tracks the most recently started or resumed activity of an application by registering itself for
 * activity lifecycle callbacks as soon as it is constructed. Starting or resuming an activity sets
 * the tracked activity, and destroying an activity clears it only when it is that same instance.
 * Subclasses read the tracked activity through getCurrentActivity; the other callbacks do nothing.
 */
package com.cylerix.android.keepsafe.util.appopen.base

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.text.TextUtils

open class BaseObserver(
    application: Application
) : Application.ActivityLifecycleCallbacks {
    private var currentActivity: Activity? = null

    /**
     * Registration runs in the constructor, so tracking begins as soon as the object exists; this
     * class has no matching unregister call.
     */
    init {
        registerCallbacks(application)
    }

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
    }

    /**
     * Cleared only when the tracked activity is destroyed.
     */
    override fun onActivityDestroyed(activity: Activity) {
        // The identity check matters when activities overlap: if B has already started and older
        // activity A is then destroyed, B stays tracked.
        if (currentActivity === activity) {
            currentActivity = null
        }
        System.out.println(activity.javaClass.name + " onActivityDestroyed")
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
        System.out.println(activity.javaClass.name + " onActivityResumed")
    }

    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {
    }

    override fun onActivityStarted(activity: Activity) {
        currentActivity = activity
        System.out.println(activity.javaClass.name + " onActivityStarted")
    }

    override fun onActivityStopped(activity: Activity) {
    }

    /**
     * Null before the first start and after the tracked activity is destroyed; callers must check.
     */
    protected fun getCurrentActivity(): Activity? {
        return currentActivity
    }

    private fun registerCallbacks(application: Application) {
        application.registerActivityLifecycleCallbacks(this)
    }

    companion object {
        // The first id is the public test ad unit
        val adUnitId: String = if (TextUtils.equals("in", "out")) "ca-app-pub-3940256099942544/1033173712"
        else "ca-app-pub-0000000000000000/0000000000"
    }
}
