/*
 * Static factory that builds a connection over a file-system session made from a new channel, new
 * session keys and default options. Both create methods also read the public static seeds and
 * state, and may overwrite them, so the values seen by each call depend on earlier calls.
 */
package app.reflect;

import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;

public final class SecureElementConnections {

    public static int seedA = 43;
    public static int seedB = 1;
    public static int seedC = 2;

    public static int state;

    private SecureElementConnections() {
    }

    public static int getSeedD() {
        return 0x5F; // 95
    }

    public static int getSeedE() {
        return 0x4D ^ 0x4D;
    }

    public static SecureElementConnection create() {

        SecureElementConnectionImpl _con = new SecureElementConnectionImpl(new SeosFileSystemSession(new SessionChannel(), new app.reflect.SessionKeys()), new ConnectionOptions());

        // opaque check; the returned connection does not depend on it
        int s = seedA;
        // The multiplication is done in int before widening. With the initial values (1 + 43) * 43
        // = 1892, 1892 % 2 = 0, which equals getSeedE(), so the first call changes nothing.
        long l = (seedB + s) * s;
        if (l % seedC != getSeedE()) {
            seedA = 28;
            seedB = getSeedD();
        }

        return _con;
    }

    public static SecureElementConnection create(String file) {
        // Set state
        int s = seedA;
        long l = (seedB + s) * s;
        // With state at its default 0, the first call gives the same 0 remainder and leaves the
        // fields unchanged.
        if (l % seedC != state) {
            seedA = getSeedD();
            state = 5;
        }

        return new SecureElementConnectionImpl(new SeosFileSystemSession(new SessionChannel(), new app.reflect.SessionKeys()), new ConnectionOptions()); 
	}
}
