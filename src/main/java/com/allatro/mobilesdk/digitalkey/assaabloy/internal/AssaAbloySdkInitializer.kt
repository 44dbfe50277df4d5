/*
 * Adds updateEndpoint, a Completable for refreshing the registered endpoint, to the general
 * vendor-SDK initializer contract.
 */
package com.allatro.mobilesdk.digitalkey.assaabloy.internal

import com.allatro.mobilesdk.digitalkey.internal.keycreator.VendorSdkInitializer
import io.reactivex.Completable

/** Starts the mobile keys engine and keeps its endpoint registered and up to date. */
internal interface AssaAbloySdkInitializer : VendorSdkInitializer {
    fun updateEndpoint(): Completable
}
