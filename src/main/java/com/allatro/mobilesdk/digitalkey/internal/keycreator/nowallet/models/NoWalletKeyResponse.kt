package com.allatro.mobilesdk.digitalkey.internal.keycreator.nowallet.models

import com.google.gson.annotations.SerializedName

/** What a key retrieval URL answers once the key is issued: the lock system's key material. */
internal data class NoWalletKeyResponse(@SerializedName("key_material") val keyMaterial: String)
