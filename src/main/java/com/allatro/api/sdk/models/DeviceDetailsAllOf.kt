/*
 * Holds just the required device resource, without errors, links or meta.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class DeviceDetailsAllOf (

    @SerializedName("data")
    val data: DeviceData

)
