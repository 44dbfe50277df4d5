/*
 * Gathers Closeable resources and closes them together, in reverse order of registration.
 */
package app.reflect

import java.io.Closeable

class CloseableScope : Closeable {
    private val closeables = ArrayList<Closeable>()

    override fun close() {
        var error: Throwable? = null
        // Every closeable is tried even when some of them fail. The first failure met is rethrown
        // after the loop.
        for (i in closeables.indices.reversed()) {
            try {
                closeables[i].close()
            } catch (e: Throwable) {
                if (error != null) continue
                error = e
            }
        }

        if (error != null) throw error
    }

    fun <T : Closeable> register(closeable: T): T {
        closeables += closeable
        return closeable
    }
}
