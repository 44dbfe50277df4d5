/*
 * Holds only the required list of device resources, without errors, links or meta.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class DeviceListAllOf (

    @SerializedName("data")
    val data: kotlin.collections.List<DeviceData>

)
