package com.pelrivik.android.base;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide event bus on RxJava. Subscribers get the events posted after they subscribe; a
 * sticky event is also kept, one per class, and handed to sticky subscribers that come later.
 */
public class RxBus {

    private static final RxBus INSTANCE = new RxBus();

    private final Subject<Object> bus = PublishSubject.create().toSerialized();

    private final Map<Class<?>, Object> stickyEvents = new ConcurrentHashMap<>();

    public static RxBus getInstance() {
        return INSTANCE;
    }

    public static RxBus getDefault() {
        return INSTANCE;
    }

    public static RxBus get() {
        return INSTANCE;
    }

    public void post(Object event) {
        bus.onNext(event);
    }

    /**
     * Keeps the event as the sticky one of its class, replacing any earlier one, and posts it.
     */
    public void postSticky(Object event) {
        stickyEvents.put(event.getClass(), event);
        post(event);
    }

    public <T> Observable<T> toObservable(Class<T> eventType) {
        return bus.ofType(eventType);
    }

    public <T> Observable<T> observe(Class<T> eventType) {
        return toObservable(eventType);
    }

    public <T> Flowable<T> toFlowable(Class<T> eventType) {
        return toObservable(eventType).toFlowable(BackpressureStrategy.BUFFER);
    }

    /**
     * Like toObservable, but first emits the kept sticky event of the class, if there is one.
     */
    public <T> Observable<T> toObservableSticky(Class<T> eventType) {
        Object sticky = stickyEvents.get(eventType);
        Observable<T> events = toObservable(eventType);
        return sticky == null ? events : events.startWith(eventType.cast(sticky));
    }

    public <T> Observable<T> toStickyObservable(Class<T> eventType) {
        return toObservableSticky(eventType);
    }

    public <T> Observable<T> observeSticky(Class<T> eventType) {
        return toObservableSticky(eventType);
    }

    public void removeStickyEvent(Class<?> eventType) {
        stickyEvents.remove(eventType);
    }

    public void removeSticky(Class<?> eventType) {
        removeStickyEvent(eventType);
    }
}
