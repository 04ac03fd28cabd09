/*
 * Declares a message bus keyed by typed queues: publish to a queue, subscribe observers
 * (optionally on a scheduler), or fetch its subject.
 */
package com.taldarex.rxbus;

import rx.Observer;
import rx.Scheduler;
import rx.Subscription;
import rx.subjects.Subject;

public interface Bus {

  <T> void publish(Queue<T> queue, T message);

  <T> Subscription subscribe(Queue<T> queue, Observer<T> observer);

  <T> Subscription subscribe(Queue<T> queue, Observer<T> observer, Scheduler scheduler);

  <T> Subject<T, T> queue(Queue<T> queue);
}
