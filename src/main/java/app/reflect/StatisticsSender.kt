/*
 * Decides which error events may be reported by filtering ErrorKeys items against a set of allowed
 * event names. At construction it loads that set from preferences, falling back to every
 * ErrorKeys.Key event name. It then posts a request to a URL built from the app's base URL plus
 * device and app details. A 200 response, read as one event name per line with "*" meaning all
 * known events, replaces both the stored set and the in-memory filter, so process may give
 * different results once the async reply arrives.
 */
package app.reflect

import android.content.Context
import android.content.SharedPreferences
import android.os.AsyncTask
import android.os.Build

import com.assaabloy.mobilekeys.api.internal.statistics.ValidEventFilter

import java.io.IOException
import java.net.MalformedURLException
import java.net.URI
import java.net.URISyntaxException
import java.net.URL
import java.util.concurrent.Executor

import org.slf4j.LoggerFactory

/**
 * serverUrl defaults to the result of resolveUrl, which is null when the base URL cannot be
 * parsed; then no request is sent. The default executor is AsyncTask's shared thread pool.
 */
class StatisticsSender(context: Context, appName: String,
                       private val preferences: SharedPreferences,
                       private val serverConfig: EndpointApi,
                       private val serverUrl: String? = resolveUrl(AppInfo.baseUrl(context), appName),
                       private val executor: Executor = AsyncTask.THREAD_POOL_EXECUTOR) : ItemProcessor {

    /**
     * Written from the response callback by SaveEventsAction and read by process, so it must be
     * set before any request can complete.
     */
    private var eventFilter: ValidEventFilter

    constructor(context: Context, appName: String) : this(context, appName,
        SettingsStore.openPlainPreferences(context),
        EndpointHttpClient())

    init {
        val availableEvents = collectEventNames()
        // The !! relies on getStringSet returning the given default when the key is absent; that
        // default is a non-null set here.
        eventFilter = ValidEventFilter(preferences.getStringSet(
            StringDecoder.decodeWithThreeKeys("",
                (CharKeyA.getConstantC() xor 0xAA995539.toInt()).toChar(),
                (ConstantSourceB.getConstantA() xor 0xBA093E8B.toInt()).toChar(),
                (ConstantSourceC.getConstantB() xor 0x4CDEF9A5).toChar()),
            availableEvents)!!)
        // Called last in init, after eventFilter is assigned, so a reply can only replace an
        // existing filter.
        sendPendingEvents()
    }

    override fun processAll(collection: Iterable<ErrorKeys>): List<ErrorKeys> =
        super.processAll(collection)

    /**
     * Returns null to drop an item; for example, an item whose event name is missing from the
     * current filter set is removed.
     */
    override fun process(item: ErrorKeys): ErrorKeys? {
        val eventName = item.key.eventName

        return if (eventFilter.events.contains(eventName)) {
            item
        } else {
            null
        }
    }

    /**
     * Takes each enum constant's eventName; equal names collapse into one entry of the set.
     */
    private fun collectEventNames(): Set<String> {
        val eventNames = HashSet<String>()
        for (key in ErrorKeys.Key.values()) {
            eventNames.add(key.eventName)
        }
        return eventNames
    }

    /**
     * executeOnExecutor makes the task run on the injected executor rather than AsyncTask's
     * default.
     */
    private fun executeTask(task: AsyncTask<Void?, Void?, *>) {
        task.executeOnExecutor(executor)
    }

    private fun sendPendingEvents() {
        if (serverUrl != null) {
            // Sends a POST with a null body; SaveEventsAction handles the response.
            executeTask(createTask(
                serverConfig.sendAsync(serverUrl, EndpointApi.HttpMethod.POST, null),
                ErrorHandler,
                SaveEventsAction(this))
            )
        }
    }

    private class SaveEventsAction internal constructor(
        private val statisticsSender: StatisticsSender
    ) : HttpResponseCallbackAdapter() {

        override fun success(response: HttpResponse) {

            // Any status other than 200 leaves both the stored set and the filter unchanged.
            if (response.statusCode != 200) {
                logger.error("Got status code ${response.statusCode}")
                return
            }

            val content = response.body
            val lines: Array<String>

            try {
                lines = Jdk7Helper.readLines(content)
            } catch (ignore: IOException) {
                logger.error("Failed to parse server response", ignore)
                return
            }

            // For example, the body "a", "", "*", "b" yields every known name plus "a" and "b",
            // with star set to true.
            val events = HashSet<String>()
            var star = false

            for (line in lines) {
                if (line.isEmpty()) continue

                if (line == "*") {
                    star = true
                    events.addAll(statisticsSender.collectEventNames())
                    continue
                }

                events.add(line)
            }

            // A reply with no non-empty lines and no "*" keeps the previous set, while "*" always
            // stores a new one.
            if (star || events.isNotEmpty()) {
                statisticsSender.preferences.edit()
                    .putStringSet(EVENTS, events)
                    .apply()
                statisticsSender.eventFilter = ValidEventFilter(events)
            }

            if (star) {
                logger.info("Enabling automatic error reporting")
            } else {
                logger.info("Enabling error reporting for ${events.size} events")
            }
        }

        override fun exception(exception: IOException) {
            logger.error("Error getting statistics config from server", exception)
        }
    }

    companion object {
        private val EVENTS = StringDecoder.decodeWithTwoKeys("",
            (ConstantSourceC.getConstantB() xor 0x4CDEF939).toChar(),
            (ConstantSourceB.getConstantA() xor 0xBA093EBF.toInt()).toChar())

        private val CONFIG_TEXT = StringDecoder.decodeWithTwoKeys("",
            (ConstantSourceB.getConstantA() xor 0xBA093E37.toInt()).toChar(),
            (ConstantSourceA.getConstantD() xor 0x980404C1.toInt()).toChar())

        private val logger = LoggerFactory.getLogger(StatisticsSender::class.java)

        /**
         * Keeps protocol, host and port, appends the route to the base path and drops any query or
         * fragment. A base URL without a port gives -1, which URI treats as undefined.
         */
        private fun resolveUrl(baseUrl: String, appName: String): String? {
            val routePath = buildUserAgent(appName)
            var resultUrl: String? = null
            try {
                val base = URL(baseUrl)
                // The multi-argument URI constructor quotes illegal characters, such as spaces in
                // a device model, so the result is a valid URL.
                val uri = URI(base.protocol, null, base.host, base.port, base.path + routePath, null, null)
                resultUrl = uri.toURL().toExternalForm()
            } catch (ignore: MalformedURLException) {
                // an unusable base url leaves the result null
            } catch (ignore: URISyntaxException) {
                // an unusable base url leaves the result null
            }
            return resultUrl
        }

        /**
         * Joins a decoded prefix, manufacturer, model and OS release (separated by '/'), a decoded
         * middle part, the app name and a final '/'.
         */
        private fun buildUserAgent(appName: String): String {
            return StringDecoder.decodeWithThreeKeys("",
                    (CharKeyA.getConstantC() xor 0xAA9955F3.toInt()).toChar(),
                    (ConstantSourceA.getConstantD() xor 0x98040488.toInt()).toChar(),
                    (ConstantSourceB.getConstantA() xor 0xBA093EBF.toInt()).toChar()) +
                Build.MANUFACTURER + '/' + Build.MODEL + '/' +
                Build.VERSION.RELEASE +
                StringDecoder.decodeWithThreeKeys("",
                    (ConstantSourceB.getConstantA() xor 0xBA093E9B.toInt()).toChar(),
                    (CharKeyA.getConstantC() xor 0xAA9955B7.toInt()).toChar(),
                    (ConstantSourceB.getConstantA() xor 0xBA093EBB.toInt()).toChar()) +
                appName +
                '/'
        }
    }
}
