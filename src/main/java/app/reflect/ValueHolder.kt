/*
 * Wraps a mutable, nullable value. obtain returns one shared instance, the same object whatever
 * type is requested.
 */
package app.reflect

class ValueHolder<T> private constructor() {
    constructor(value: T) : this() {
        this.value = value
    }

    var value: T? = null

    companion object {
        private val EMPTY: ValueHolder<Any> = ValueHolder()

        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun <T> obtain(): ValueHolder<T> {
            return EMPTY as ValueHolder<T>
        }
    }
}
