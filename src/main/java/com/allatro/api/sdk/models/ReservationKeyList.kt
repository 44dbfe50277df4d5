/*
 * Plain Gson model of a key list in which data is required, while errors, links and meta default
 * to null.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class ReservationKeyList(
    @SerializedName("data") val data: List<KeysData>,
    @SerializedName("errors") val errors: List<Error>? = null,
    @SerializedName("links") val links: Links? = null,
    @SerializedName("meta") val meta: Meta? = null
)
