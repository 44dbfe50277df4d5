package app.reflect;

/** A node of a linked chain. */
public interface LinkNode extends Linkable {
}
