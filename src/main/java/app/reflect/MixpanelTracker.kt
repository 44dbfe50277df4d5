/*
 * Sends the app's analytics events to Mixpanel and keeps the Mixpanel super properties, which are
 * attached to every later track call, in step with device and configuration data. Each event
 * reaches report, which may first register a device-name property, then runs through the chain of
 * EventProcessor instances, and every result with a non-empty name is tracked. Construction order
 * matters: storage, the Mixpanel instance, the debuggable flag and the logger are all set up
 * before the init block calls updateSuperProperties. EnvironmentCodeStore remembers the last
 * environment code, so a change can be reported as a SessionConfig event.
 */
package app.reflect

import android.content.Context
import android.content.pm.ApplicationInfo
import com.assaabloy.mobilekeys.api.EventParameters
import com.mixpanel.android.mpmetrics.MixpanelAPI
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.util.Collections.singletonList

class MixpanelTracker(
    context: Context,
    val deviceInfo: SettingsStore2,
    val settings: TransactionListener,
    private val projectToken: String,
    private val eventParameters: EventParameters,
    private val trackers: List<EventProcessor>,
) : Tracker {
    companion object {
        private val encodedText1: String = StringCipher.decodeWithThreeKeys("",
            (CipherKeys.value() xor 0x98040425.toInt()).toChar(),
            (CipherSeeds.value() xor 0xaa9955f8.toInt()).toChar(),
            (CipherSeeds.value() xor 0xaa995514.toInt()).toChar())
        private val encodedText2: String = StringCipher.decodeWithTwoKeys("",
            (CipherMasks.value() xor 0xba093e56.toInt()).toChar(),
            (CipherSeeds.value() xor 0xaa995513.toInt()).toChar())
        private val encodedText3: String = StringCipher.decodeWithThreeKeys("",
            (CipherKeys.value() xor 0x9804040b.toInt()).toChar(),
            (CipherSalts.value() xor 0x4cdef939).toChar(),
            (CipherSeeds.value() xor 0xaa995517.toInt()).toChar())
        private val encodedText4: String = StringCipher.decodeWithThreeKeys("",
            (CipherKeys.value() xor 0x980404b8.toInt()).toChar(),
            (CipherSalts.value() xor 0x4cdef9e7).toChar(),
            (CipherSeeds.value() xor 0xaa995510.toInt()).toChar())
        private val encodedText5: String = StringCipher.decodeWithThreeKeys("",
            (CipherKeys.value() xor 0x9804048f.toInt()).toChar(),
            (CipherSeeds.value() xor 0xaa99554b.toInt()).toChar(),
            (CipherSalts.value() xor 0x4cdef9a5).toChar())
        private val encodedText6: String = StringCipher.decodeWithThreeKeys("",
            (CipherSalts.value() xor 0x4cdef9e4).toChar(),
            (CipherKeys.value() xor 0x980404f0.toInt()).toChar(),
            (CipherMasks.value() xor 0xba093ebc.toInt()).toChar())
        private val encodedText7: String = StringCipher.decodeWithTwoKeys("",
            (CipherMasks.value() xor 0xba093ed9.toInt()).toChar(),
            (CipherKeys.value() xor 0x980404c9.toInt()).toChar())
        private val encodedText8: String = StringCipher.decodeWithThreeKeys("",
            (CipherSalts.value() xor 0x4cdef99f).toChar(),
            (CipherMasks.value() xor 0xba093ece.toInt()).toChar(),
            (0x980404c9.toInt() xor CipherKeys.value()).toChar())
        private val encodedText9: String = StringCipher.decodeWithThreeKeys("",
            (CipherMasks.value() xor 0xba093e9e.toInt()).toChar(),
            (CipherMasks.value() xor 0xba093e9f.toInt()).toChar(),
            (CipherMasks.value() xor 0xba093ebf.toInt()).toChar())
        private val encodedText10: String = StringCipher.decodeWithThreeKeys("",
            (CipherSeeds.value() xor 0xaa9955d7.toInt()).toChar(),
            (CipherKeys.value() xor 0x980404fb.toInt()).toChar(),
            (0xaa995513.toInt() xor CipherSeeds.value()).toChar())
        private val encodedText11: String = StringCipher.decodeWithTwoKeys("",
            (CipherSalts.value() xor 0x4cdef908).toChar(),
            (CipherSalts.value() xor 0x4cdef9a5).toChar())
        private val encodedText12: String = StringCipher.decodeWithTwoKeys("",
            (CipherSeeds.value() xor 0xaa99553f.toInt()).toChar(),
            (CipherSeeds.value() xor 0xaa995515.toInt()).toChar())

        private fun isEnabled(): Boolean {
            return false
        }
    }

    /**
     * The LinkedHashMap keeps insertion order. The device-name entry is added only when deviceName
     * is non-null. The second entry is always written with an empty string, so each registration
     * overwrites that super property.
     */
    private fun buildProperties(deviceName: String?): Map<String, Any> {
        val properties = LinkedHashMap<String, Any>()
        deviceName?.let {
            properties[StringCipher.decodeWithThreeKeys("",
                (CipherMasks.value() xor 0xba093e5d.toInt()).toChar(),
                (CipherSalts.value() xor 0x4cdef9fa).toChar(),
                (CipherMasks.value() xor 0xba093eb9.toInt()).toChar())] = it
        }
        properties[StringCipher.decodeWithThreeKeys("",
            (CipherSeeds.value() xor 0xaa99557c.toInt()).toChar(),
            (CipherKeys.value() xor 0x980404ab.toInt()).toChar(),
            (CipherKeys.value() xor 0x980404cf.toInt()).toChar())] = ""
        return properties
    }

    /**
     * Joins the four fields with no separator. For example, versionName "1.0", clientId "7",
     * certificate "c" and locale "en" give "1.07cen". The same string keys the code store and is
     * sent as a super property in updateSuperProperties.
     */
    private fun buildDeviceString(deviceInfo: SettingsStore2): String {
        return deviceInfo.versionName + "" + deviceInfo.clientId + "" + deviceInfo.certificate + "" + deviceInfo.locale
    }

    /**
     * getInstance returns the shared Mixpanel instance for the given token. The false argument
     * leaves tracking opted in by default.
     */
    private fun createMixpanel(context: Context): MixpanelAPI {
        return MixpanelAPI.getInstance(context, StringCipher.decodeWithTwoKeys("",
            (CipherSalts.value() xor 0x4cdef9da).toChar(),
            (CipherMasks.value() xor 0xba093eba.toInt()).toChar()), false)
    }

    /**
     * The store is keyed by the device string, so a different version, client, certificate or
     * locale reads a different saved environment code.
     */
    private val storage = EnvironmentCodeStore(
        buildDeviceString(deviceInfo),
        SettingsStore.openPlainPreferences(context)
    )
    val mixpanel = createMixpanel(context)
    /**
     * This is computed once at construction. It must be declared before the init block, because
     * updateSuperProperties reads it there.
     */
    private val isDebuggable: Boolean = isAppDebuggable(context)
    private fun isAppDebuggable(context: Context): Boolean {
        return hasFlag(context.applicationInfo.flags, ApplicationInfo.FLAG_DEBUGGABLE)
    }

    /**
     * The !! turns a null from the factory into an immediate exception at construction, before any
     * event is logged.
     */
    val logger: Logger = LoggerFactory.getLogger(MixpanelTracker::class.java)!!

    /**
     * Property initializers and init blocks run in declaration order. Placing this block above the
     * fields would call updateSuperProperties while mixpanel is still null.
     */
    init {

        updateSuperProperties()
    }

    /**
     * This is a pipeline. The output of each processor becomes the input of the next, starting
     * from a one-element list. With no trackers, the consumer gets the original event. A processor
     * that returns an empty iterable stops the event. One that returns two events makes every
     * later processor and the consumer see both.
     */
    private fun dispatchToTrackers(
        event: ErrorKeys, consumer: (ErrorKeys) -> Unit
    ) {
        var processedEvents: Iterable<ErrorKeys> = singletonList(event)

        this.trackers.forEach { processor ->
            processedEvents = processor.processAll(processedEvents)
        }

        processedEvents.forEach { processedEvent ->
            consumer(processedEvent)
        }
    }

    override fun trackEvent(event: ErrorKeys) {
        report(event)
    }

    override fun startTimer(event: ErrorKeys.TimedEvent) {
        mixpanel.timeEvent(event.eventName)
    }

    /**
     * The configuration name is registered before dispatch, so the event that carries it is
     * already tracked with the new super property.
     */
    private fun report(event: ErrorKeys) {
        if (event is ErrorKeys.ConfigurationNameAvailable) {
            logger.info("onConfigurationName - ${event.name}")
            registerProperties(event.name)
        }

        if (event is ErrorKeys.BrokerMessageExchange) {
            logger.debug("onBrokerMessageExchange - request: ${event.request}")
            logger.debug("onBrokerMessageExchange - response: ${event.response}")
        }

        // Events whose name is empty after processing are dropped here, which gives a processor a
        // way to suppress tracking by renaming.
        dispatchToTrackers(event) { processedEvent ->
            if (processedEvent.eventName.isNotEmpty()) {
                mixpanel.track(processedEvent.eventName, processedEvent.eventData)
                // isEnabled returns false, so this condition holds and every tracked event is also
                // logged at info level.
                if (!isEnabled()) {
                    logger.info("${processedEvent.eventName} tracked - ${processedEvent.eventData}")
                }
            }
        }
    }

    /**
     * The super properties are refreshed on every call. The SessionConfig event is sent only when
     * the store reports that the code differs from the saved one, so repeating the same code
     * tracks nothing. The event goes through trackEvent, so it passes the processor chain like any
     * other event.
     */
    override fun registerSuperProperties(deviceName: String, environmentCode: Int) {
        mixpanel.registerSuperPropertiesMap(buildProperties(deviceName))
        if (storage.saveCodeIfChanged(environmentCode)) {
            val event = SessionConfig(environmentCode)
            trackEvent(event)
        }
    }

    /**
     * All six entries are rebuilt on each call from the current deviceInfo and flags.
     * registerSuperPropertiesMap overwrites existing keys, so stale values are replaced rather
     * than duplicated.
     */
    override fun updateSuperProperties() {
        val props = mutableMapOf<String, Any>(
            StringCipher.decodeWithThreeKeys("",
                (CipherKeys.value() xor 0x980404db.toInt()).toChar(),
                (CipherSeeds.value() xor 0xaa995541.toInt()).toChar(),
                (CipherSalts.value() xor 0x4cdef9a0).toChar()) to projectToken,
            StringCipher.decodeWithThreeKeys("",
                (CipherMasks.value() xor 0xba093eda.toInt()).toChar(),
                (CipherSalts.value() xor 0x4cdef9ca).toChar(),
                (CipherSalts.value() xor 0x4cdef9a1).toChar()) to deviceInfo.locale,
            StringCipher.decodeWithThreeKeys("",
                (CipherMasks.value() xor 0xba093eb6.toInt()).toChar(),
                (CipherMasks.value() xor 0xba093e0e.toInt()).toChar(),
                (CipherKeys.value() xor 0x980404ce.toInt()).toChar()) to buildDeviceString(deviceInfo),
            StringCipher.decodeWithThreeKeys("",
                (CipherMasks.value() xor 0xba093e70.toInt()).toChar(),
                (CipherKeys.value() xor 0x9804046d.toInt()).toChar(),
                (CipherKeys.value() xor 0x980404ca.toInt()).toChar()) to deviceInfo.isActive,
            StringCipher.decodeWithThreeKeys("",
                (CipherSeeds.value() xor 0xaa9955d7.toInt()).toChar(),
                (CipherSeeds.value() xor 0xaa995599.toInt()).toChar(),
                (CipherMasks.value() xor 0xba093eba.toInt()).toChar()) to isEnabled(),
            StringCipher.decodeWithThreeKeys("",
                (CipherSeeds.value() xor 0xaa99559c.toInt()).toChar(),
                (CipherMasks.value() xor 0xba093e83.toInt()).toChar(),
                (CipherMasks.value() xor 0xba093ebe.toInt()).toChar()) to isDebuggable,
        )

        // When a custom value is present, it is stored as a Short. When it is absent, a super
        // property is unregistered instead, so a value from an earlier call does not linger on
        // later events.
        eventParameters.customEventValue()?.let { distanceEventValue ->
            props[StringCipher.decodeWithTwoKeys("",
                (CipherSeeds.value() xor 0xaa9955c5.toInt()).toChar(),
                (CipherSeeds.value() xor 0xaa995513.toInt()).toChar())] = distanceEventValue.toShort()
        } ?: run {
            mixpanel.unregisterSuperProperty(StringCipher.decodeWithTwoKeys("",
                (CipherKeys.value() xor 0x98040490.toInt()).toChar(),
                (CipherKeys.value() xor 0x980404c9.toInt()).toChar()))
        }

        mixpanel.registerSuperPropertiesMap(props)
    }

    override fun registerProperties(deviceName: String) {
        val props = buildProperties(deviceName)
        mixpanel.registerSuperPropertiesMap(props)
    }


    /**
     * This is true when any bit of flag is set in flags. For example, flags 6 (binary 110) and
     * flag 2 give 2, which is true, while flag 1 gives 0, which is false.
     */
    fun hasFlag(flags: Int, flag: Int) = (flags and flag) != 0
}
