/*
 * Host lifecycle callbacks that each BaseView subclass supplies to follow start, resume, stop and
 * destroy.
 */
package com.syvitia.android.ad.view;

public interface LifeListener {
    void onDestroy();

    void onResume();

    void onStart();

    void onStop();
}
