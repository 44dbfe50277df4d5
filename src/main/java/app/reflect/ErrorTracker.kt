/*
 * Sends an ErrorKeys event to Mixpanel under its setting name. Before sending, it adds two
 * tracker-derived fields, session hours and device support, to a copy of the event's values.
 */
package app.reflect

import java.util.concurrent.TimeUnit

class ErrorTracker(
    private val tracker: MixpanelTracker
) : (ErrorKeys) -> Unit {
    override fun invoke(errorKeys: ErrorKeys) {
        // toMutableMap makes a new map, so the fields added below never alter the event's own
        // values.
        val mutableFields = errorKeys.values.toMutableMap()
        // The session duration is read as milliseconds and truncated to whole hours, so 5,400,000
        // ms becomes 1 and 3,599,999 ms becomes 0.
        mutableFields[StringDecoder.decodeName("", (StringKey9804.key() xor 0x98040446.toInt()).toChar(), (StringKey9804.key() xor 0x980404c0.toInt()).toChar())] = TimeUnit.MILLISECONDS.toHours(
            tracker.settings.sessionDuration
        )
        // If either added key already exists in the values, the tracker-derived value replaces it
        // in the copy.
        mutableFields[StringDecoder.decodeNameExtended("", (StringKey4cde.key() xor 0x4cdef984).toChar(), (StringKey9804.key() xor 0x9804043d.toInt()).toChar(), (StringKey4cde.key() xor 0x4cdef9a1).toChar())] = tracker.deviceInfo.isSupported()
        tracker.logger
        // The message is built but never written out.
        val message = StringDecoder.decodeName("", (StringKey4cde.key() xor 0x4cdef92b).toChar(), (StringKeyBa09.key() xor 0xba093ebb.toInt()).toChar()) + errorKeys.setting + StringDecoder.decodeName("", (StringKey9804.key() xor 0x9804042b.toInt()).toChar(), (StringKey9804.key() xor 0x980404c1.toInt()).toChar())
        // The setting's name serves as the Mixpanel event name, with the enriched copy as its
        // properties.
        tracker.mixpanel.trackMap(errorKeys.setting.settingName, mutableFields)
    }
}
