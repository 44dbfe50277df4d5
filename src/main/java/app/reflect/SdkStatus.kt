/*
 * Time-based mutual exclusion keyed on owner identity. tryAcquire grants the lock only when nobody
 * holds it and the cool-down set by the last release has passed. releaseAt hands the lock back and
 * can push that cool-down further into the future.
 */
package app.reflect

class SdkStatus(private val clock: Clock = SystemClock2()) {
    /**
     * Earliest clock time at which tryAcquire may succeed; it starts at 0.
     */
    private var notBefore: Long = 0L
    private var holder: Any? = null
    private var lockedSince: Long = 0L

    /**
     * Only the current holder can release. For example, a release at time 1000 with delay 500 sets
     * notBefore to 1500, so tryAcquire fails at 1400 and succeeds at 1500.
     */
    fun releaseAt(owner: Any, delay: Long = 0L): Boolean {
        synchronized(this) {
            // Uses an identity comparison, so an equal but distinct object is not treated as the
            // holder.
            if (holder === owner) {
                notBefore = clock.now() + delay
                holder = null
                return true
            } else {
                return false
            }

        }
    }

    fun isHeldBy(owner: Any): Boolean {
        return holder === owner
    }

    fun release(owner: Any) = releaseAt(owner)

    @Synchronized
    fun tryAcquire(owner: Any): Boolean {
        // A single clock reading serves both the availability check and lockedSince.
        val now = clock.now()
        if (holder == null && now >= notBefore) {
            holder = owner
            lockedSince = now
            return true
        } else {
            // Reached only while the lock is held or still cooling down. A cool-down never throws,
            // because now is below notBefore.
            checkElapsed(now)
            return false
        }
    }

    // Fails when the current holder has kept the lock for more than 20000 time units.
    private fun checkElapsed(now: Long) {
        // For example, with lockedSince at 1000, a rival tryAcquire at 21001 throws, and the
        // message carries now, lockedSince, notBefore and holder.
        if (now>=notBefore && now > lockedSince + 20000L) {
            throw IllegalStateException(StringDecoder.decodeName("", (CharKeyA.key() xor 0xaa99559d.toInt()).toChar(), (ConstantSourceA.seed() xor 0x980404ca.toInt()).toChar()) + now + StringDecoder.decodeName("", (CharKeyA.key() xor 0xaa9955e1.toInt()).toChar(), (ConstantSourceA.seed() xor 0x980404c9.toInt()).toChar()) + lockedSince + StringDecoder.decodeNameWide("", (ConstantSourceA.seed() xor 0x9804043f.toInt()).toChar(), (ConstantSourceC.mask() xor 0x4cdef9ad).toChar(), (ConstantSourceB.base() xor 0xba093eb8.toInt()).toChar())
                    + notBefore + StringDecoder.decodeName("", (ConstantSourceB.base() xor 0xba093ec7.toInt()).toChar(), (ConstantSourceC.mask() xor 0x4cdef9a5).toChar()) + holder)
        }
    }

}
