/*
 * Gson shape carrying only the required list of KeysData entries.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class ReservationKeyListAllOf(
    @SerializedName("data") val data: List<KeysData>
)
