/*
 * Immutable record of a server environment, holding display name, URL, numeric code and public
 * key, with three predefined instances and a host name derived from the URL through Android's Uri
 * parser.
 */
package com.assaabloy.mobilekeys.api.tsm;

import android.net.Uri;

/** A key-management server the endpoint is set up against. */
public class Environment {
    /**
     * Codes 0 and 5 lie in the 0 to 15 range InvitationCode.environmentFromCode yields; NONE uses
     * -1, like custom environments.
     */
    public static final Environment PROD = new Environment("Production", "", 0, "");
    public static final Environment INTEGRATION = new Environment("Integration", "", 5, "");
    public static final Environment NONE = new Environment("None", "", -1, "");

    private final String displayName;
    private final String url;
    private final int code;
    private final String publicKey;

    public Environment(String displayName, String url, int code, String publicKey) {
        this.displayName = displayName;
        this.url = url;
        this.code = code;
        this.publicKey = publicKey;
    }

    /** A custom environment, outside the codes an invitation code can name. */
    public Environment(String displayName, String url, String publicKey) {
        this(displayName, url, -1, publicKey);
    }

    public String displayName() {
        return displayName;
    }

    public String url() {
        return url;
    }

    public int code() {
        return code;
    }

    public String publicKey() {
        return publicKey;
    }

    /** The host part of the URL, or "" when the URL has none. */
    public String host() {
        // Parsing is skipped for a null url; that case and a parsed URI without an authority both
        // fall through to the empty-string return.
        String host = url == null ? null : Uri.parse(url).getHost();
        return host == null ? "" : host;
    }
}
