/*
 * Keeps a bounded, synchronized history of the latest events, and every reporting entry point ends
 * in post. An object dispatched that is not an event becomes an ERROR event named after its simple
 * class name. Registered groups and recent events are both handed out as copies, so callers never
 * see later changes.
 */
package app.reflect

import android.content.SharedPreferences
import com.assaabloy.mobilekeys.api.internal.statistics.ValidEventFilter
import java.util.ArrayDeque

/**
 * Collects the engine's analytics events: the operations it groups them by, and the most recent
 * events posted.
 */
open class ErrorReporter : BleSessionHandle {
    private val groups = LinkedHashSet<ErrorKeys.ErrorKeysInner>()
    private val recent = ArrayDeque<ErrorKeys>()

    /** The events the statistics server asked for ([SaveEventsAction]), and the preferences that keep them. */
    var eventFilter: ValidEventFilter = ValidEventFilter(null)
    /**
     * Must be assigned before it is read, or Kotlin throws UninitializedPropertyAccessException.
     */
    lateinit var preferences: SharedPreferences

    /** Starts grouping events of an operation. */
    @Synchronized
    fun register(group: ErrorKeys.ErrorKeysInner) {
        // Registering the same group twice leaves one entry, in its first position.
        groups.add(group)
    }

    @Synchronized
    fun registeredGroups(): Set<ErrorKeys.ErrorKeysInner> = LinkedHashSet(groups)

    @Synchronized
    fun post(event: ErrorKeys) {
        recent.addLast(event)
        // The loop drops the oldest events until at most MAX_EVENTS remain, so the 101st post
        // evicts the first.
        while (recent.size > MAX_EVENTS) {
            recent.removeFirst()
        }
    }

    /**
     * The report, record and reportError aliases all reach the same synchronized post.
     */
    fun report(event: ErrorKeys) = post(event)

    fun record(sample: ErrorKeys) = post(sample)

    fun reportError(event: ErrorKeys) = post(event)

    /** Settings events of endpoint updates are recorded as events named after their class. */
    override fun dispatch(event: Any) =
        post(event as? ErrorKeys ?: ErrorKeys(ErrorKeys.Code.of(event.javaClass.simpleName)))

    /** Records which key server (by name) and environment code the endpoint uses. */
    fun reportEnvironment(server: String?, code: Int) =
        post(ErrorKeys(ENVIRONMENT, "server" to server, "code" to code))

    /** Records a service lifecycle event. */
    fun logEntry(entry: ConfigEntry) =
        post(ErrorKeys(LOG_ENTRY, "date" to entry.date, "message" to entry.message, "duration" to entry.duration))

    @Synchronized
    fun recentEvents(): List<ErrorKeys> = ArrayList(recent)

    companion object {
        private const val MAX_EVENTS = 100
        private val ENVIRONMENT = ErrorKeys.Code("environment", ErrorKeys.Key.STATUS)
        private val LOG_ENTRY = ErrorKeys.Code("service_lifecycle", ErrorKeys.Key.STATUS)
    }
}
