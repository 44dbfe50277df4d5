/*
 * Two callbacks, neither taking arguments nor returning values.
 */
package app.reflect

/** Told to refresh the readers in range and to notify its own listener of them. */
interface ReaderRangeCallback {
    fun refreshReaders()

    fun notifyListener()
}
