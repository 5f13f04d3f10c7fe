/*
 * A Fragment that forwards its own start, resume, stop and destroy callbacks to a LifeListener, so
 * whoever holds the listener follows the host Activity's lifecycle.
 */
package com.jalvator.ads.optActualAd;

import android.app.Fragment;
import android.os.Bundle;

import com.syvitia.android.ad.view.LifeListener;

/**
 * Fragment类，旨在监听Activity的生命周期
 */

public class LifeListenerFragment extends Fragment {
    /**
     * Public and set from outside; while it is null, every callback is skipped.
     */
    public LifeListener lifecycleListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reads the field into a local once, so the null check and the call see the same listener
        // even if the field is reassigned in between.
        LifeListener listener = lifecycleListener;
        if (listener != null) {
            listener.onDestroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LifeListener listener = lifecycleListener;
        if (listener != null) {
            listener.onResume();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        LifeListener listener = lifecycleListener;
        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        LifeListener listener = lifecycleListener;
        if (listener != null) {
            listener.onStop();
        }
    }
}
