/*
 * Defers Runnable tasks; each implementation decides where and when they run.
 */
package com.taldarex.seene.ndk;

public interface EventQueue {

    void queueEvent(Runnable runnable);

}
