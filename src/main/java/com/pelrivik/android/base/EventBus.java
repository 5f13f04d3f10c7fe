package com.pelrivik.android.base;

/**
 * The app's own event bus, the same one as RxBus; not the greenrobot EventBus.
 */
public class EventBus extends RxBus {
}
