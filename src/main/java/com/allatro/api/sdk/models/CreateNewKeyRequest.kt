package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

/**
 * Request to create a new key
 */
data class CreateNewKeyRequest (

  @SerializedName("data")
  val data: CreateKeyData
)
