/*
 * Groups a key with its locks; the one-argument constructor gives no locks.
 */
package com.allatro.mobilesdk.digitalkey.internal.persistence.db

internal data class KeyWithLocks(
    val key: KeyEntity,

    val locks: List<LockEntity>) {

    constructor(key: KeyEntity) : this(key, emptyList())
}
