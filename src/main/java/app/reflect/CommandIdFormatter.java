/*
 * Joins three ids with colons; e.g. "k", "r", "c" gives "k:r:c", and a null id appears as the text
 * null.
 */
package app.reflect;

/** The unique id of a server command: key, reader and command ids joined by ':'. */
public final class CommandIdFormatter {
    private CommandIdFormatter() {
    }

    public static String formatTriple(String keyId, String readerId, String commandId) {
        return keyId + ":" + readerId + ":" + commandId;
    }
}
