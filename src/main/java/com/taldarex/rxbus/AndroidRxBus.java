/*
 * Routes messages through one serialized publish subject per Queue key, made on first use and
 * shared by all publishers and subscribers of that key. The two-argument subscribe wraps the
 * observer so every callback is posted to a main-thread Handler. Each posted callback is dropped
 * if the subscription has ended by the time it runs. The three-argument form leaves the scheduling
 * to rx's observeOn. A message published while nobody is subscribed is lost, because a publish
 * subject replays nothing.
 */
package com.taldarex.rxbus;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observer;
import rx.Scheduler;
import rx.Subscriber;
import rx.Subscription;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * A {@link Bus} with one subject per queue. Subscribers get their messages on the Android main
 * thread, in the order they were published, unless they name another scheduler.
 */
public final class AndroidRxBus implements Bus {

    /**
     * Keys compare by Queue equality, so two Queue.of calls with the same name and type share one
     * subject.
     */
    private final Map<Queue<?>, Subject<?, ?>> queues = new ConcurrentHashMap<Queue<?>, Subject<?, ?>>();
    private final Handler mainThread;

    private AndroidRxBus(Handler mainThread) {
        this.mainThread = mainThread;
    }

    public static AndroidRxBus create() {
        return new AndroidRxBus(new Handler(Looper.getMainLooper()));
    }

    @Override
    public <T> void publish(Queue<T> queue, T message) {
        queue(queue).onNext(message);
    }

    /**
     * Each message is posted to the main thread's message queue; a subscription ended in the
     * meantime gets nothing more.
     */
    @Override
    public <T> Subscription subscribe(Queue<T> queue, final Observer<T> observer) {
        // Every callback, completion and error included, goes through post, so all three keep the
        // order in which the subject emitted them.
        return queue(queue).subscribe(new Subscriber<T>() {
            @Override
            public void onCompleted() {
                post(this, new Runnable() {
                    @Override
                    public void run() {
                        observer.onCompleted();
                    }
                });
            }

            @Override
            public void onError(final Throwable e) {
                post(this, new Runnable() {
                    @Override
                    public void run() {
                        observer.onError(e);
                    }
                });
            }

            @Override
            public void onNext(final T message) {
                // The wrapping subscriber is captured so the posted delivery can end it if the
                // observer throws.
                final Subscriber<T> subscriber = this;
                post(this, new Runnable() {
                    @Override
                    public void run() {
                        try {
                            observer.onNext(message);
                        } catch (RuntimeException e) {
                            // As with rx's own delivery: a failing observer gets the error, and
                            // nothing more.
                            subscriber.unsubscribe();
                            observer.onError(e);
                        }
                    }
                });
            }
        });
    }

    private void post(final Subscriber<?> subscriber, final Runnable delivery) {
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the delivery runs, not when it was posted, so a subscription ended
                // in between gets nothing.
                if (!subscriber.isUnsubscribed()) {
                    delivery.run();
                }
            }
        });
    }

    @Override
    public <T> Subscription subscribe(Queue<T> queue, Observer<T> observer, Scheduler scheduler) {
        // No main-thread wrapping or catch here; delivery and errors follow rx's own rules on the
        // given scheduler.
        return queue(queue).observeOn(scheduler).subscribe(observer);
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized <T> Subject<T, T> queue(Queue<T> queue) {
        // The method is synchronized so the check and put happen together and two first callers
        // cannot make two subjects.
        Subject<T, T> subject = (Subject<T, T>) queues.get(queue);
        if (subject == null) {
            // Wrapping in a SerializedSubject lets publish be called from several threads at once.
            subject = new SerializedSubject<T, T>(PublishSubject.<T>create());
            queues.put(queue, subject);
        }
        return subject;
    }
}
