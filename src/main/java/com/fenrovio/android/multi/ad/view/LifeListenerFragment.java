/*
 * Forwards the platform fragment's start, resume, stop and destroy callbacks to an optional
 * LifecycleListener, always after the superclass method has run; onCreate only calls super.
 */
package com.fenrovio.android.multi.ad.view;

import android.app.Fragment;
import android.os.Bundle;

public class LifeListenerFragment extends Fragment {
    /**
     * Public and null by default; while it is null, every forwarded callback is skipped, so the
     * listener can be set after the fragment exists.
     */
    public LifecycleListener lifecycleListener;

    public LifeListenerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (lifecycleListener != null) {
            lifecycleListener.onDestroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (lifecycleListener != null) {
            lifecycleListener.onResume();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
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
