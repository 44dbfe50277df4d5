/*
 * Pool of scan-result records, kept as a singly linked free list of at most 20 entries guarded by
 * one lock. obtain() reuses the head entry or allocates a new one, then fills it with copies of
 * the input; recycle() clears the entry and pushes it back if there is room. Callers must stop
 * using a record once it is recycled.
 */
package app.reflect;

import java.util.Arrays;

public class PooledBuffer {
    private static PooledBuffer sPool;
    private static int sPoolSize;
    private static final int MAX_POOL_SIZE = 20;
    private static final Object POOL_LOCK = new Object();
    /**
     * Link to the next free entry; null on every record handed out by obtain().
     */
    public PooledBuffer next;
    private long timestamp;
    private int rssi;
    private byte[] data;
    private boolean inPool;
    private String address;

    private PooledBuffer() {
    }

    public static PooledBuffer obtain(String address, int rssi, byte[] data, long timestamp) {
        PooledBuffer buffer;
        synchronized (POOL_LOCK) {
            buffer = sPool;
            if (buffer != null) {
                sPool = buffer.next;
                buffer.next = null;
                buffer.inPool = false;
                sPoolSize--;
            } else {
                buffer = new PooledBuffer();
            }
        }
        buffer.address = address;
        buffer.rssi = rssi;
        // Copied so later changes to the caller's array do not reach the record; a null array
        // throws NullPointerException here.
        buffer.data = Arrays.copyOf(data, data.length);
        buffer.timestamp = timestamp;
        return buffer;
    }

    public byte[] getData() {
        return Arrays.copyOf(this.data, this.data.length);
    }

    public boolean isInPool() {
        return this.inPool;
    }

    public int getRssi() {
        return this.rssi;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public String getAddress() {
        return this.address;
    }

    public void recycle() {
        synchronized (POOL_LOCK) {
            // The inPool flag makes a second recycle() a no-op, so a record cannot be linked in
            // twice; with 20 already pooled, the record is marked but left for garbage collection.
            if (!this.inPool) {
                this.data = null;
                this.rssi = 0;
                this.address = null;
                this.inPool = true;
                if (sPoolSize < MAX_POOL_SIZE) {
                    this.next = sPool;
                    sPool = this;
                    sPoolSize++;
                }
            }
        }
    }
}
