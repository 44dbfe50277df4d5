/*
 * Filters a stream of ErrorKeys events, pairing each Session with a later TimingSample. A Session
 * is held in lastSample with a timestamp read through reflection. A following TimingSample copies
 * its start and end into the held Session, which is then emitted, and other events pass through
 * unchanged. processAll resolves each event, then appends a held Session once more than threshold
 * has passed since it was sampled. The single lastSample field is all the shared state, so a newer
 * Session replaces the held one and emits it unpaired.
 */
package app.reflect

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import org.slf4j.Logger
import org.slf4j.LoggerFactory

internal class TimingEventProcessor(val threshold: Int = 5_000) : EventProcessor {

    val logger: Logger = LoggerFactory.getLogger(TimingEventProcessor::class.java)!!

    /**
     * Holds at most one pending Session together with the time it arrived. It is null when nothing
     * waits for a TimingSample.
     */
    var lastSample: Pair<Long, Session>? = null

    override fun processAll(events: Iterable<ErrorKeys>): Iterable<ErrorKeys> {
        val eventKeys = mutableListOf<ErrorKeys>()
        // An event that resolves to null is dropped from the output. This happens to a Session
        // just taken into hold and to a TimingSample that finds no held Session.
        for (evt in events) {
            val key = resolve(evt)
            if (key != null) {
                eventKeys.add(key)
            }
        }
        // The expiry check runs after the loop, so a Session held during this batch can be flushed
        // in the same call. Clearing lastSample stops this path from emitting it twice.
        val last = if (lastSample != null && isExpired(lastSample!!)) {
            val (_, value) = lastSample!!
            lastSample = null
            eventKeys + value
        } else {
            eventKeys
        }
        return last
    }

    private fun resolve(event: ErrorKeys): ErrorKeys? {
        return when (event) {
            is Session -> sampleClock(event)
            is TimingSample -> buildSession(event)
            else -> event
        }
    }

    /**
     * The previous pending Session is returned without timing data, while the new one takes its
     * place and waits.
     */
    private fun sampleClock(session: Session): Session? {
        val prev = lastSample?.second
        lastSample = now(
            StringDecoder.decodeExtended(
                "",
                (SaltProvider.salt() xor 0xaa995531.toInt()).toChar(),
                (SaltProvider.salt() xor 0xaa9955fd.toInt()).toChar(),
                (SeedProvider.seed() xor 0x4cdef9a0).toChar()
            ),
            StringDecoder.decodeExtended(
                "",
                (SeedProvider.seed() xor 0x4cdef999).toChar(),
                (KeyProvider.key() xor 0xba093edf.toInt()).toChar(),
                (SeedProvider.seed() xor 0x4cdef9a3).toChar()
            )
        ) to session

        var ret: Session? = null
        if (prev != null) {
            // the diagnostic text is built but never logged
            val message = StringDecoder.decode(
                "",
                (SeedProvider.seed() xor 0x4cdef92d).toChar(),
                (SaltProvider.salt() xor 0xaa995515.toInt()).toChar()
            ) + EventDescriber.describe(prev) + StringDecoder.decode(
                "",
                (PadProvider.pad() xor 0x9804044c.toInt()).toChar(),
                (SeedProvider.seed() xor 0x4cdef9a3).toChar()
            )
            ret = prev
        }
        return ret
    }

    private fun buildSession(sample: TimingSample): Session? {
        val prev = lastSample?.second
        var ret: Session? = null

        if (prev != null) {
            // Only the timing fields change. Clearing lastSample means a second TimingSample
            // without a new Session yields null.
            ret = prev.copy(sessionStart = sample.now, sessionEnd = sample.end)
            lastSample = null
        } else {
            // the diagnostic text is built but never logged
            val message = EventDescriber.describe(sample) + StringDecoder.decode(
                "",
                (SaltProvider.salt() xor 0xaa995518.toInt()).toChar(),
                (SaltProvider.salt() xor 0xaa99551d.toInt()).toChar()
            )
        }
        return ret
    }

    /**
     * With threshold 5000 and a sample taken at 10000, the pair expires once the clock reads above
     * 15000. A reading of exactly 15000 does not expire it.
     */
    private fun isExpired(t: Pair<Long, ErrorKeys>): Boolean = now(
        StringDecoder.decodeExtended(
            "",
            (SaltProvider.salt() xor 0xaa995594.toInt()).toChar(),
            (SeedProvider.seed() xor 0x4cdef9c6).toChar(),
            (SaltProvider.salt() xor 0xaa995516.toInt()).toChar()
        ),
        StringDecoder.decode(
            "",
            (PadProvider.pad() xor 0x98040407.toInt()).toChar(),
            (SeedProvider.seed() xor 0x4cdef9ab).toChar()
        )
    ) > (t.first + threshold)

    // Invokes a static no-argument method looked up by name and returns its Long result
    private fun now(className: String, methodName: String): Long {
        // getMethod finds only public methods, and invoking with a null receiver requires a static
        // one.
        val method: Method = Class.forName(className).getMethod(methodName)
        val result = try {
            method.invoke(null)
        } catch (e: InvocationTargetException) {
            // Rethrows the invoked method's own exception instead of the reflection wrapper.
            throw e.cause!!
        }
        // A null or non-Long result makes this cast throw.
        return result as Long
    }
}
