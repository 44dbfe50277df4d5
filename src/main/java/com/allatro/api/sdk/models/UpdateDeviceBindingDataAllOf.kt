/*
 * Holds only the attributes part of a device binding update, without a type or identifier.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class UpdateDeviceBindingDataAllOf (

    @SerializedName("attributes")
    val attributes : UpdateDeviceBindingDataAllOfAttributes
)
