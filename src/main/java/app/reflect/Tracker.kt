/*
 * Sends ErrorKeys events and starts timers for timed events. It also registers, updates or adds
 * the properties that go out with every event.
 */
package app.reflect

/** Sends analytics events to an analytics service, with properties sent along with every event. */
interface Tracker {
    fun trackEvent(event: ErrorKeys)

    fun startTimer(event: ErrorKeys.TimedEvent)

    fun registerSuperProperties(deviceName: String, environmentCode: Int)

    fun updateSuperProperties()

    fun registerProperties(deviceName: String)
}
