/*
 * Builds setup URLs from a base URL after removing one trailing slash; the two-argument form
 * appends the command id.
 */
package app.reflect;

/** URLs of endpoint setup on the key server: redeeming an invitation, and acknowledging one setup command. */
public final class UrlFormatter {
    private UrlFormatter() {
    }

    public static String format(String baseUrl) {
        return trim(baseUrl) + "/setup";
    }

    public static String format(String baseUrl, String commandId) {
        return format(baseUrl) + "/" + commandId;
    }

    static String trim(String baseUrl) {
        // Removes at most one slash: "x/" becomes "x", so format gives "x/setup" and, with command
        // id c1, "x/setup/c1"; "x//" keeps one slash.
        return baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
    }
}
