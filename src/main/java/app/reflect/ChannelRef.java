/*
 * Wraps one CheckSource in a public final field set at construction.
 */
package app.reflect;

/** Names an installed applet by its AID. */
public class ChannelRef {
    public final CheckSource aid;

    public ChannelRef(CheckSource aid) {
        this.aid = aid;
    }
}
