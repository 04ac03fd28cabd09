/*
 * Carries a transfer state code and a byte count. bytesTransferred starts at 0 with the
 * one-argument constructor and stays mutable through its setter.
 */
package com.taldarex.seene.android.events;

public class TransferEvent {

    /**
     * Each kind is a distinct power of two, so each occupies its own bit.
     */
    public static final int KIND_PREPARING = 1;
    public static final int KIND_STARTED = 2;
    public static final int KIND_COMPLETED = 4;
    public static final int KIND_FAILED = 8;
    public static final int KIND_CANCELLED = 16;
    public static final int KIND_RESTARTED = 32;
    protected final int kind;
    protected long bytesTransferred;

    public TransferEvent(int kind) {
        this.kind = kind;
    }

    public TransferEvent(int kind, long bytesTransferred) {
        this.kind = kind;
        this.bytesTransferred = bytesTransferred;
    }

    public int getKind() {
        return kind;
    }

    public long getBytesTransferred() {
        return bytesTransferred;
    }

    public void setBytesTransferred(long bytesTransferred) {
        this.bytesTransferred = bytesTransferred;
    }
}
