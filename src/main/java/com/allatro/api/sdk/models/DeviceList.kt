/*
 * Wraps a required list of device resources with optional errors, links and meta; the type allows
 * an empty list.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class DeviceList (

    @SerializedName("data")
    val data: kotlin.collections.List<DeviceData>,

    @SerializedName("errors")
    val errors: kotlin.collections.List<Error>? = null,

    @SerializedName("links")
    val links: Links? = null,

    @SerializedName("meta")
    val meta: Meta? = null

)
