/*
 * Measures a reconstruction with two events built on the TrackingEvent timestamp. forStart records
 * now; forStop records now again, subtracts the start's stamp and keeps the given reason. The
 * forStart result must therefore be held until the reconstruction ends.
 */
package com.taldarex.seene.android.events;

/**
 * A model reconstruction: a start event, then a stop event with its duration and reason
 * (0 completed, 1 left, 2 error).
 */
public class ReconstructionEvent extends TrackingEvent {

    private long reconstructionTime;
    private int stopReason;

    public static ReconstructionEvent forStart() {
        return new ReconstructionEvent(KIND_START, System.currentTimeMillis());
    }

    public static ReconstructionEvent forStop(ReconstructionEvent start, int stopReason) {
        ReconstructionEvent stopEvent = new ReconstructionEvent(KIND_STOP, System.currentTimeMillis());
        // A wall-clock difference, for example 12000 minus 2000 gives 10000. If the system clock
        // is changed between the two calls, the result can be negative.
        stopEvent.reconstructionTime = stopEvent.getTimeStamp() - start.getTimeStamp();
        stopEvent.stopReason = stopReason;
        return stopEvent;
    }

    private ReconstructionEvent(String kind, long timeStamp) {
        super(kind, timeStamp);
    }

    public long getReconstructionTime() {
        return reconstructionTime;
    }

    public int getStopReason() {
        return stopReason;
    }

    @Override
    public final String toString() {
        return String.format("Reconstruction Event with type %s", eventKindName());
    }
}
