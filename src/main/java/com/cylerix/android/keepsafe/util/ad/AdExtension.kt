/*
 * Ties an AdDestroyable to a Lifecycle, so destroy() runs when the lifecycle reaches ON_DESTROY.
 */
package com.cylerix.android.keepsafe.util.ad

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

/**
 * Bind ad destroyable to lifecycle.
 */
fun AdDestroyable.bindLifecycle(lifecycle: Lifecycle){
    lifecycle.addObserver(object: LifecycleObserver{

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        fun onLifeDestroy(){
            this@bindLifecycle.destroy()
        }

    })
}
