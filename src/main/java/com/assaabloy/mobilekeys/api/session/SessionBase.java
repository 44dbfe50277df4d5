/*
 * Base of the session interfaces, reporting only whether a session is open.
 */
package com.assaabloy.mobilekeys.api.session;

public interface SessionBase {
    boolean isSessionOpen();
}
