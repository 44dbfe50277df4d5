package app.reflect;

/** A key of a JSON message; its text is its toString(). */
public interface JsonKey {
}
