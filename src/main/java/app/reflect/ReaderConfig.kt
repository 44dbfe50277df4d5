/*
 * registry is a getter, so every read calls EventBus.getInstance with the stored context.
 */
package app.reflect

import android.content.Context

/** Where network-reader sessions post their events: the event bus of the app's context. */
class ReaderConfig(private val context: Context) {
    val registry: EventBus
        get() = EventBus.getInstance(context)
}
