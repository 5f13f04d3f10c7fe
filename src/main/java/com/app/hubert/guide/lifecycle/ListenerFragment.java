/*
 * Relays the fragment's start, stop, destroy-view and destroy callbacks to one public
 * LifecycleListener. Each listener call happens only after the framework's super method has run,
 * and start and destroy are also written to the debug log.
 */
package com.app.hubert.guide.lifecycle;

import android.app.Fragment;

import app.guide.core.support.lifecycle.LifecycleListener;
import app.guide.core.support.log.DebugLog;

public class ListenerFragment extends Fragment {
    /**
     * May stay null; each callback checks for that and then runs only the framework code.
     */
    public LifecycleListener lifecycleListener;

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.log("onDestroy: ");
        if (lifecycleListener != null) {
            lifecycleListener.onDestroy();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (lifecycleListener != null) {
            lifecycleListener.onDestroyView();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        DebugLog.log("onStart: ");
        if (lifecycleListener != null) {
            lifecycleListener.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (lifecycleListener != null) {
            lifecycleListener.onStop();
        }
    }
}
