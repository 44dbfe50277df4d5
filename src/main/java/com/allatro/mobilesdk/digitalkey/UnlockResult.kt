package com.allatro.mobilesdk.digitalkey

/** The outcome of one attempt to open a lock. */
enum class UnlockResult { UNLOCK_SUCCESS, UNLOCK_FAIL, UNLOCK_FAIL_KEY_REVOKED }
