package app.reflect

/** A failed GATT step; a final one ends the session without a reconnect. */
class GattException @JvmOverloads constructor(
    message: String,
    val finalException: Boolean = false
) : RuntimeException(message)
