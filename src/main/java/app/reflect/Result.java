package app.reflect;

/** What a {@link Visitor} made of a record. */
public interface Result extends Node {
}
