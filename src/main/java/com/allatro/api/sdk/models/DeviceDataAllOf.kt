/*
 * Carries only the device-specific part of a device resource: required attributes and optional
 * relationships.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class DeviceDataAllOf (

    @SerializedName("attributes")
    val attributes: Device,

    @SerializedName("relationships")
    val relationships: DeviceRelations? = null

)
