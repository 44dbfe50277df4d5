/*
 * A device binding update record for Gson, holding a type, an identifier and the attributes being
 * changed.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

/**
 * The identifier is read from either "_id" or "id" and is written as "_id".
 */
data class UpdateDeviceBindingData (

    @SerializedName("type")
    val type : String,

    @SerializedName("_id", alternate = ["id"])
    val id : String,

    @SerializedName("attributes")
    val attributes : UpdateDeviceBindingDataAllOfAttributes
)
