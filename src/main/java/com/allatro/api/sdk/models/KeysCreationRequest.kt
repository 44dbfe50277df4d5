/*
 * Top-level Gson body that sends key creation data under the data field.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class KeysCreationRequest (
    @SerializedName("data")
    val data: KeysCreationData
)
