/*
 * Immutable event that pairs a reader with what happened to its visibility. Instances come only
 * from the three factory methods, so the type is always set; the reader is stored unchecked and
 * may be null.
 */
package com.assaabloy.mobilekeys.api.ble;

/** Posted when a reader comes into, changes within or leaves scan range. */
public final class ReaderVisibilityEvent {
    public enum Type {
        APPEARED,
        UPDATED,
        DISAPPEARED
    }

    private final Type type;
    private final Reader reader;

    /**
     * Private so that every event is built through a factory that fixes its type.
     */
    private ReaderVisibilityEvent(Type type, Reader reader) {
        this.type = type;
        this.reader = reader;
    }

    public static ReaderVisibilityEvent readerAppeared(Reader reader) {
        return new ReaderVisibilityEvent(Type.APPEARED, reader);
    }

    public static ReaderVisibilityEvent readerUpdated(Reader reader) {
        return new ReaderVisibilityEvent(Type.UPDATED, reader);
    }

    public static ReaderVisibilityEvent readerDisappeared(Reader reader) {
        return new ReaderVisibilityEvent(Type.DISAPPEARED, reader);
    }

    public Type type() {
        return type;
    }

    public Reader reader() {
        return reader;
    }
}
