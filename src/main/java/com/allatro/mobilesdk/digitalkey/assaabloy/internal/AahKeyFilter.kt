package com.allatro.mobilesdk.digitalkey.assaabloy.internal

import com.assaabloy.mobilekeys.api.MobileKey

/** Matches the engine key the backend issued as [keyId]: its label is that id. */
internal fun aahKeyFilter(keyId: String): (MobileKey) -> Boolean = { it.label == keyId }
