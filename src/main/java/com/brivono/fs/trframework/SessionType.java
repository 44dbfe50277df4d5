/*
 * Two session kinds; SessionStartRequest defaults to Operation.
 */
package com.brivono.fs.trframework;

/** What a session with a lock is for: an app's interactive module session or one framework operation. */
enum SessionType {
    HostSession,
    Operation
}
