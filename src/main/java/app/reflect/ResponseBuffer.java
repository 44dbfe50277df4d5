/*
 * aid is fixed at construction; applet is public, mutable and null until assigned.
 */
package app.reflect;

/** The card's record of an applet: its AID and, once registered, the applet. */
public class ResponseBuffer {
    public final CheckSource aid;
    public AbstractCodec applet;

    public ResponseBuffer(CheckSource aid) {
        this.aid = aid;
    }
}
