/*
 * prepareKey stores its own copy of the key, so later changes to the caller's array do not reach
 * the shared setupKey.
 */
package app.reflect

/** The key an endpoint setup authenticates its AKE session with, until the setup takes it. */
object AkeKeys {
    @Volatile
    var setupKey: ByteArray? = null
}

fun prepareKey(key: ByteArray) {
    AkeKeys.setupKey = key.copyOf()
}
