/*
 * Process-wide event bus: post pushes an event into one shared subject, and toObserverable returns
 * that stream filtered to one class.
 */
package com.evrovex.rx;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * 事件总线: post的事件发给订阅了该事件类型的所有观察者
 */
public class RxBus {
    private static volatile RxBus sInstance;
    /**
     * toSerialized lets post be called from several threads without overlapping onNext calls; a
     * PublishSubject replays nothing, so only subscribers present at post time get the event.
     */
    private final Subject<Object> mBus = PublishSubject.create().toSerialized();

    public static RxBus getInstance() {
        if (sInstance == null) {
            synchronized (RxBus.class) {
                if (sInstance == null) {
                    sInstance = new RxBus();
                }
            }
        }
        return sInstance;
    }

    public void post(Object event) {
        mBus.onNext(event);
    }

    public <T> Observable<T> toObserverable(Class<T> eventType) {
        return mBus.ofType(eventType);
    }
}
