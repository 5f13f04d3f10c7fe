package com.pelrivik.android.base;

/**
 * The app's own event bus under the name some callers use; the same one as RxBus and EventBus.
 */
public class EventDispatcher extends RxBus {
}
