/*
 * Wraps a single device resource with optional errors, links and meta, for bodies that describe
 * one device.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class DeviceDetails (

    @SerializedName("data")
    val data: DeviceData,

    @SerializedName("errors")
    val errors: kotlin.collections.List<Error>? = null,

    @SerializedName("links")
    val links: Links? = null,

    @SerializedName("meta")
    val meta: Meta? = null

)
