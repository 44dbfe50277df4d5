package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

/**
 * Request to create a device
 */
data class CreateDeviceRequest (

  @SerializedName("data")
  val data: DeviceData
)
