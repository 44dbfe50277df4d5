/*
 * Gives lowercase hex without padding, and negatives show as two's complement, so -1 gives
 * ffffffff.
 */
package app.reflect

object HexStrings {
    @JvmStatic
    fun fromInt(value: Int): String = Integer.toHexString(value)
}
