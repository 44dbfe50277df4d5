/*
 * Contract for setting up and tearing down a vendor SDK as Completables; BaseKeyCreator subscribes
 * to initialize before any key work.
 */
package com.allatro.mobilesdk.digitalkey.internal.keycreator

import com.allatro.mobilesdk.digitalkey.KeyCreatorApiClient
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroAppInstall
import io.reactivex.Completable

internal interface VendorSdkInitializer {
    fun initialize(apiClient: KeyCreatorApiClient, appInstall: AllatroAppInstall): Completable
    fun destroy(): Completable
}
