/*
 * Plain holder of one session's connect settings; sessionType starts as Operation and every other
 * field keeps its Java default until set.
 */
package com.brivono.fs.trframework;

import android.content.Context;

/** How a session connects: made by TRFramework.createSessionStartRequest from the database settings. */
class SessionStartRequest {
    SessionType sessionType = SessionType.Operation;
    /** The SessionState2 code the session was in when the connect was asked for. */
    int stateCode;
    TRDevice device;
    DKOperationRequest request;
    Context context;
    long postConnectDelay;
    long connectTimeout;
    int connectAttempts;
    long messageTimeout;
}
