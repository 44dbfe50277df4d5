/*
 * Serves the key-creation API calls that key creators use by passing each one to a client: key
 * creation and activation go to KcsBaseClient and the invitation code goes to DksClient. It keeps
 * no state and adds no handling of its own.
 */
package com.allatro.mobilesdk.digitalkey.internal

import com.allatro.mobilesdk.digitalkey.KeyCreatorApiClient
import com.allatro.mobilesdk.digitalkey.internal.api.clients.DksClient
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KcsBaseClient
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroAppInstall
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroKeyCreationInfo

/** Key calls go to the guest API; the lock vendor's invitation code comes from [dksClient]. */
internal class KeyCreatorApiClientImpl(
    private val kcsBaseClient: KcsBaseClient,
    private val dksClient: DksClient
) : KeyCreatorApiClient {
    override fun createKey(reservationId: String, locationId: String, appInstall: AllatroAppInstall) =
        kcsBaseClient.createKey(reservationId, locationId, appInstall)

    /**
     * Activation needs only the reservation id and key id from the creation info that createKey
     * returned.
     */
    override fun activateKey(info: AllatroKeyCreationInfo) = kcsBaseClient.activateKey(info.reservationId, info.keyId)

    override fun getAssaAbloyInvitationCode(appInstall: AllatroAppInstall) = dksClient.getAssaAbloyInvitationCode(appInstall)
}

/** The key type of a reservation has no [com.allatro.mobilesdk.digitalkey.KeyCreatorFactory] in this SDK. */
class NotSupportedKeyType(val lockType: AllatroLockType) : Exception("Key type $lockType is not supported")
