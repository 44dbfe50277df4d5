/*
 * Checked exception for a failed server command, with an optional underlying cause.
 */
package app.reflect;

/** A server command could not be carried out. */
public class CommandException extends Exception {
    public CommandException(String message) {
        super(message);
    }

    public CommandException(String message, Throwable cause) {
        super(message, cause);
    }
}
