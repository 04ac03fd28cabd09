/*
 * Groups screen taps into bursts: callers increment on each tap and call resetCounter to restart
 * the countdown. When the countdown finishes with taps recorded, the total goes to the listener,
 * if one is set, and the count returns to zero.
 */
package com.taldarex.seene.ndk.util;

import android.os.CountDownTimer;

/**
 * Helper for intermediate screen tap event handling.
 */
public class TapCounter extends CountDownTimer {

    private int tapCount = 0;
    private TapCounterListener tapCountListener;

    public TapCounter(long millisInFuture, long countDownInterval,
                      TapCounterListener tapCounterListener) {
        super(millisInFuture, countDownInterval);
        this.tapCountListener = tapCounterListener;
    }

    public TapCounter(long millisInFuture, long countDownInterval) {
        this(millisInFuture, countDownInterval, null);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // do nothing, we are only interested in finish.
    }

    @Override
    public void onFinish() {
        // A finish with no recorded taps reports nothing.
        if (tapCount > 0) {
            if (tapCountListener != null) {
                tapCountListener.onTapCounterCompleted(tapCount);
            }
            tapCount = 0;
        }
    }

    /**
     * Starting again sets a new finish time, deferring onFinish by the full duration; tapCount is
     * left unchanged.
     */
    public void resetCounter() {
        //restart the countdown
        this.start();
    }

    public void increment() {
        tapCount++;
    }

    public void setTapCountListener(TapCounterListener l) {
        this.tapCountListener = l;
    }

    public interface TapCounterListener {
        public void onTapCounterCompleted(int tapCount);
    }
}
