/*
 * Implements Launcher by stamping an Intent with the current time and a formatted date under two
 * extra keys. Each launch becomes a ConfigEntry holding the date, the message and the milliseconds
 * elapsed since the stamp. The fields lastEventTime and lastDate are shared state. Only
 * launchWithExtras sets them, while launch and launchWithIntent read them as fallbacks. Until
 * launchWithExtras has run once, those fallbacks give a time of 0 and an empty date.
 */
package app.reflect

import android.content.Intent
import com.assaabloy.mobilekeys.api.MobileKeysApi
import java.text.SimpleDateFormat
import java.util.Date
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class BroadcastReceiverLogger : Launcher {
    val logger: Logger = LoggerFactory.getLogger(BroadcastReceiverLogger::class.java)
    private val timestampKey = StringDecoder.decodeText(
        "",
        (ConstantSourceC.getConstantB().toInt() xor 0x4cdef940).toChar(),
        (ConstantSourceA.getConstantD().toInt() xor 0x980404cc.toInt()).toChar()
    )

    private val dateKey = StringDecoder.decodeText(
        "",
        (ConstantSourceB.getConstantA().toInt() xor 0xba093ecb.toInt()).toChar(),
        (ConstantSourceC.getConstantB().toInt() xor 0x4cdef9a0).toChar()
    )

    private var lastEventTime: Long = 0
    private var lastDate: String = ""

    private fun logEvent(eventTime: Long, message: String, eventDate: String) {
        // Counts from the stamp. For example, a stamp taken 1500 ms ago gives 1500, and a stamp of
        // 0 gives the full current epoch time.
        val duration = System.currentTimeMillis() - eventTime
        val entry = ConfigEntry(eventDate, message, duration)
        val logMessage = StringDecoder.decode("",
            (ConstantSourceC.getConstantB().toInt() xor 0x4cdef94c).toChar(),
            (ConstantSourceA.getConstantD().toInt() xor 0x980404fb.toInt()).toChar(),
            (CharKeyA.getConstantC().toInt() xor 0xaa995513.toInt()).toChar()) +
            entry
        val api = MobileKeysApi.getInstance()
        // Entries are dropped when the API is not initialized or when mobileKeys is not a
        // MobileKeysImpl.
        if (api.isInitialized) {
            (api.mobileKeys as? MobileKeysImpl)?.getEventDispatcher()?.logEntry(entry)
        }
    }

    override fun launchWithExtras(message: String, intent: Intent) {
        // The value stored in the field is the same one written to the intent and logged below, so
        // all three agree.
        lastEventTime = System.currentTimeMillis()
        intent.putExtra(timestampKey, lastEventTime)
        // A new formatter with the decoded pattern is built on every call.
        lastDate = SimpleDateFormat(StringDecoder.decodeText(
            "",
            (CharKeyA.getConstantC().toInt() xor 0xaa99558c.toInt()).toChar(),
            (ConstantSourceC.getConstantB().toInt() xor 0x4cdef9a1).toChar())
        ).format(Date())
        intent.putExtra(dateKey, lastDate)
        logEvent(lastEventTime, message, lastDate)
    }

    override fun launch(message: String) {
        // Reuses the last stamp, so the duration is measured from the most recent
        // launchWithExtras.
        logEvent(lastEventTime, message, lastDate)
    }

    override fun launchWithIntent(message: String, intent: Intent?) {
        val savedTime: Long
        if (intent != null) {
            // A date extra means the intent was stamped, so both time and date come from it. The
            // time falls back to 0 if its extra is missing.
            val dateVal = intent.getStringExtra(dateKey)
            if (dateVal != null) {
                logEvent(intent.getLongExtra(timestampKey, 0), message, dateVal)
                return
            }
            // The time comes from the intent, but the date comes from the last stamp made by this
            // instance.
            savedTime = intent.getLongExtra(timestampKey, 0)
        } else {
            // With a null intent, both the time and the date come from the last stamp.
            savedTime = lastEventTime
        }
        logEvent(savedTime, message, lastDate)
    }
}
