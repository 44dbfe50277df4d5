/*
 * A CommunicationException subtype carrying only a message, with no cause.
 */
package app.reflect;

/** The key server answered, but not as the protocol expects. */
public class ProtocolException extends CommunicationException {
    public ProtocolException(String message) {
        super(message);
    }
}
