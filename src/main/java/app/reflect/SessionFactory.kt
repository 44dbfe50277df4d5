/*
 * Creates and opens a SeosReaderSession on demand, using the stored MobileKeys and a handler built
 * from the owner.
 */
package app.reflect

import com.assaabloy.mobilekeys.api.MobileKeys

class SessionFactory(
    @JvmField val owner: SessionOwnerFactory,
    @JvmField val mobileKeys: MobileKeys
) : () -> SeosReaderSession {
    override fun invoke(): SeosReaderSession {
        return SeosReaderSession(
            mobileKeys = mobileKeys,
            handler = SessionOwnerFactory.createHandler(owner)
        ).also {
            // openSession runs before the session is returned, so callers always receive an opened
            // session.
            it.openSession()
        }
    }
}
