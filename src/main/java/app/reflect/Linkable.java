package app.reflect;

/**
 * Linkable — a node that can be pointed at another {@link LinkNode}.
 */
public interface Linkable {

    /** Returns the linked node. */
    LinkNode next();

    /** Points this node at {@code target}. */
    void setNext(LinkNode target);
}
