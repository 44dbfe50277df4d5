/*
 * Builds reader connection events, each with a fresh HceEventSource. -1 fills the integer slot
 * when there is no close reason. INFO_NO_INFO fills the info slot for opened and closed events.
 */
package app.reflect

import com.assaabloy.mobilekeys.api.ReaderConnectionEventType
import com.assaabloy.mobilekeys.api.ReaderConnectionInfoType
import com.assaabloy.mobilekeys.api.hce.HceConnectionEvent

fun createInfoEvent(type: ReaderConnectionInfoType) =
    HceConnectionEvent(HceEventSource(), ReaderConnectionEventType.INFO, -1, type)

fun createOpenedEvent() =
    HceConnectionEvent(HceEventSource(), ReaderConnectionEventType.OPENED,
                       -1,
                       ReaderConnectionInfoType.INFO_NO_INFO)

/**
 * The caller's reason is passed through unchanged as the event's integer value.
 */
fun createClosedEvent(reason: Int) =
    HceConnectionEvent(HceEventSource(), ReaderConnectionEventType.CLOSED,
                       reason,
                       ReaderConnectionInfoType.INFO_NO_INFO)
