/*
 * Numbers session handles from one shared atomic counter, so the first createHandler call gives id
 * 1 and the next id 2, even across threads.
 */
package app.reflect

import java.util.concurrent.atomic.AtomicLong

/** Hands out the session handles of the applet sessions a [SessionFactory] opens, one id each. */
class SessionOwnerFactory {
    private val lastId = AtomicLong()

    companion object {
        @JvmStatic
        fun createHandler(owner: SessionOwnerFactory): SessionHandle = SessionHandle(owner.lastId.incrementAndGet())
    }
}
