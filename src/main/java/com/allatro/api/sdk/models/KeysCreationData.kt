/*
 * Typed payload of a key creation request that wraps the app install attributes.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class KeysCreationData (
    @SerializedName("type")
    val type: String,
    @SerializedName("attributes")
    val attributes: KeysAppInstall
)
