package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

/**
 * Request to create an app install
 */
data class CreateAppInstallRequest (

  @SerializedName("data")
  val data: AppInstallRequestData
)
