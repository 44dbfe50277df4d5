package com.allatro.mobilesdk.digitalkey.onity.internal

import com.brivono.fs.trframework.TRError

/** Why opening a lock through the lock framework failed. */
internal sealed class OnityException(message: String) : Exception(message) {
    /** The framework reported [error]. */
    class OnityFrameworkException(val error: TRError) : OnityException(error.toString())

    /** The framework holds no usable authorization. */
    class OnityAuthorizationException(message: String) : OnityException(message)
}
