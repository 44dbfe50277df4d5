/*
 * A singleton function object whose invoke always returns false; its helpers return fixed
 * integers, and its initializer computes a value it discards.
 */
package app.reflect

object FalseSupplier : () -> Boolean {
    @JvmStatic
    fun zero() = 0
    @JvmStatic
    fun two() = 2
    @JvmStatic
    fun one() = 1
    @JvmStatic
    fun thirtyFour() = 34

    init {
        // Arithmetic whose result is never used
        val a = thirtyFour()
        val y = a * (one() + a) % two()
    }

    override fun invoke(): Boolean {
        return evaluate()
    }

    fun evaluate(): Boolean {
        return false
    }
}
