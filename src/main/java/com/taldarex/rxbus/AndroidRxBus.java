package com.taldarex.rxbus;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import rx.Observer;
import rx.Scheduler;
import rx.Subscription;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * A {@link Bus} with one subject per queue. Subscribers get their messages on the Android main
 * thread unless they name another scheduler.
 */
public final class AndroidRxBus implements Bus {

    private final Map<Queue<?>, Subject<?, ?>> queues = new ConcurrentHashMap<Queue<?>, Subject<?, ?>>();
    private final Scheduler mainThread;

    private AndroidRxBus(Scheduler mainThread) {
        this.mainThread = mainThread;
    }

    public static AndroidRxBus create() {
        final Handler handler = new Handler(Looper.getMainLooper());
        return new AndroidRxBus(Schedulers.from(new Executor() {
            @Override
            public void execute(Runnable command) {
                handler.post(command);
            }
        }));
    }

    @Override
    public <T> void publish(Queue<T> queue, T message) {
        queue(queue).onNext(message);
    }

    @Override
    public <T> Subscription subscribe(Queue<T> queue, Observer<T> observer) {
        return subscribe(queue, observer, mainThread);
    }

    @Override
    public <T> Subscription subscribe(Queue<T> queue, Observer<T> observer, Scheduler scheduler) {
        return queue(queue).observeOn(scheduler).subscribe(observer);
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized <T> Subject<T, T> queue(Queue<T> queue) {
        Subject<T, T> subject = (Subject<T, T>) queues.get(queue);
        if (subject == null) {
            subject = new SerializedSubject<T, T>(PublishSubject.<T>create());
            queues.put(queue, subject);
        }
        return subject;
    }
}
