package app.reflect;

/** A key that carries domain state beside its own value ({@link StreamBase}). */
public interface RoundState {
}
