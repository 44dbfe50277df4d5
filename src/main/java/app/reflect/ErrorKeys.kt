/*
 * Each event pairs a Code, which gives its name and statistics key, with ordered values. A
 * subclass can supply defaults, and the event's own values override them whenever values is read.
 * The tracker-facing name and JSON are derived on each read, so they always reflect the current
 * defaults. The nested constants and enums form the shared catalogue of codes that events are
 * built from.
 */
package app.reflect

import org.json.JSONObject

/**
 * An analytics event: what it is ([setting]), the statistics key it is filtered by ([key]), and its
 * values (the event's own values over its defaults).
 */
open class ErrorKeys(val setting: Code, vararg pairs: Pair<String, Any?>) {
    /**
     * linkedMapOf keeps the order of the pairs; a repeated name keeps its first position but takes
     * its last value.
     */
    private val ownValues: Map<String, Any?> = linkedMapOf(*pairs)

    val key: Key
        get() = setting.key

    /**
     * Rebuilt on each read: the defaults are copied first and the own values are put over them, so
     * a default "count" of 0 with an own "count" of 3 reports 3.
     */
    val values: Map<String, Any?>
        get() = LinkedHashMap<String, Any?>(getDefaults()).apply { putAll(ownValues) }

    /** Values an event reports when it sets none of its own. */
    open fun getDefaults(): Map<String, Number> = emptyMap()

    /**
     * Renders as the name followed by the map, for example status_failure{} for an event with no
     * values.
     */
    override fun toString(): String = setting.settingName + values

    /** The name and values a tracker sends ([MixpanelTracker]). */
    val eventName: String
        get() = setting.settingName

    val eventData: JSONObject
        get() = JSONObject(values)

    /** An event whose duration a tracker measures from [Tracker.startTimer] to its tracking. */
    class TimedEvent(setting: Code) : ErrorKeys(setting)

    /** The name of the configuration the SDK runs with became known. */
    class ConfigurationNameAvailable(val name: String) :
        ErrorKeys(Code("configuration_name", Key.STATUS), "name" to name)

    /** A request to the key server and its answer. */
    class BrokerMessageExchange(val request: String?, val response: String?) :
        ErrorKeys(Code("broker_message", Key.STATUS))

    /** The statistics keys events are filtered by. */
    enum class Key(val eventName: String) {
        ERROR("error"),
        STATUS("status"),
        SETUP("setup"),
        MIGRATION("migration")
    }

    /** The name of an event and its key. */
    class Code(val settingName: String, val key: Key) {
        override fun toString(): String = settingName

        companion object {
            @JvmField val STATUS_FAILURE = Code("status_failure", Key.STATUS)
            @JvmField val POLL_FAILURE = Code("poll_failure", Key.STATUS)
            @JvmField val UNKNOWN = Code("unknown", Key.ERROR)

            /**
             * Builds a code under the ERROR key for any name, as ErrorReporter does for objects
             * that are not events.
             */
            @JvmStatic
            fun of(settingName: String): Code = Code(settingName, Key.ERROR)
        }
    }

    /** Events about server answers, migrations and API errors. */
    object Types {
        @JvmField val statusType = Code("http_status", Key.STATUS)
        @JvmField val migrationType = Code("migration", Key.MIGRATION)
        @JvmField val apiErrorType = Code("api_error", Key.ERROR)
    }

    /** Events about setup steps, key counts and exceptions. */
    object Type {
        @JvmField val stepKey = Code("setup_step", Key.SETUP)
        @JvmField val keyName = Code("key_count", Key.SETUP)
        @JvmField val exceptionKey = Code("exception", Key.ERROR)
    }

    /** The operations whose events an error reporter groups. */
    enum class ErrorKeysInner {
        ENDPOINT_SETUP,
        INVITATION_REDEEM
    }
}
