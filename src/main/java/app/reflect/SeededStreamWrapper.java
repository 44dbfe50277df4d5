/*
 * Builds a message from a name and an overridable writeTo, then encodes it and hands the bytes to
 * a sink.
 */
package app.reflect;

import java.io.IOException;

/**
 * A message of the length-prefixed encoding ({@link LengthPrefixedBuffer}, read back by
 * {@link PayloadContainer}): its name first, then what subclasses add; {@link #send} encodes it to its sink.
 */
public class SeededStreamWrapper {
    private final PacketSink sink;
    private final String name;

    public SeededStreamWrapper(PacketSink sink, String name) {
        this.sink = sink;
        this.name = name;
    }

    public void writeTo(LengthPrefixedBuffer buffer) throws IOException {
        buffer.writeString(name);
    }

    public void send() throws IOException {
        LengthPrefixedBuffer buffer = new LengthPrefixedBuffer();
        // Subclasses that override writeTo append their fields after the name before the bytes go
        // to the sink.
        writeTo(buffer);
        sink.accept(buffer.toByteArray());
    }

    @Override
    public int hashCode() {
        // The hash uses only the name, so subclass fields never affect it.
        return name.hashCode();
    }
}
