package com.brivono.fs.trframework;

/** What a sync with the server fetches. */
public enum TRSyncType {
    /** The credentials, lock permissions and environment keys. */
    TRSyncTypeCredentials,
    /** The owners (sites) the account holds keys for and the names they give their locks. */
    TRSyncTypeOwners
}
