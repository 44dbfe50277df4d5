/*
 * Handles an HTTP response as a one-argument callback. On success it parses the body into a
 * ValidEventFilter held by the reporter, then saves that filter's events in the reporter's
 * preferences.
 */
package app.reflect

import com.assaabloy.mobilekeys.api.internal.statistics.ValidEventFilter
import com.google.gson.Gson
import kotlin.jvm.internal.Lambda

class SaveEventsAction(val storage: ErrorReporter) : Lambda<Unit>(1), Function1<HttpResponse, Unit> {
    override fun invoke(response: HttpResponse) {
        // Stores the received event filter and persists its events
        if (response.isSuccessful) {
            // The filter is assigned first because the set written next is read back from
            // storage.eventFilter. A response that is not successful leaves both the filter and
            // the preferences unchanged.
            storage.eventFilter = Gson().fromJson(response.body, ValidEventFilter::class.java)
            storage.preferences.edit()
                .putStringSet(StringDecoder.decodeNameWide("", (CharKeyA.getConstantC() xor 0xaa9955bd.toInt()).toChar(), (ConstantSourceC.getConstantB() xor 0x4cdef9c2.toInt()).toChar(), (ConstantSourceC.getConstantB() xor 0x4cdef9a7.toInt()).toChar()), storage.eventFilter.events)
                .apply()
        }
    }
}
