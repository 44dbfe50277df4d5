package com.allatro.mobilesdk.digitalkey.assaabloy.internal

import com.assaabloy.mobilekeys.api.MobileKey

/** Matches the engine's key that the backend issued as [keyId]: the key server labels it with that id. */
internal fun aahKeyFilter(keyId: String): (MobileKey) -> Boolean = { it.label == keyId }
