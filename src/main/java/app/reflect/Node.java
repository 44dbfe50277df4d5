package app.reflect;

/** A node under a {@link RecordIndex}: a named entry or what a {@link Visitor} made of a record. */
public interface Node {
}
