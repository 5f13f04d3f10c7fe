/*
 * Fragment that relays its own onStart, onResume, onStop and onDestroy callbacks to at most one
 * LifeListener. Each relay happens after the superclass call and only while a listener is set;
 * onCreate adds nothing, and pause is not relayed.
 */
package com.syvitia.android.multi.ad.view;

import android.app.Fragment;
import android.os.Bundle;

import com.syvitia.android.ad.view.LifeListener;

public class LifeListenerFragment extends Fragment {
    private LifeListener adListener;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adListener != null) {
            adListener.onDestroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adListener != null) {
            adListener.onResume();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (adListener != null) {
            adListener.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (adListener != null) {
            adListener.onStop();
        }
    }

    /**
     * Replaces any earlier listener instead of adding to it; removeLifeListener stops all further
     * relays.
     */
    public void addLifeListener(LifeListener listener) {
        this.adListener = listener;
    }

    public void removeLifeListener() {
        this.adListener = null;
    }
}
