package com.brivono.fs.trframework;

/** What a sync with the server fetches. */
public enum TRSyncType {
    /** The credentials, lock permissions and environment keys. */
    TRSyncTypeCredentials
}
