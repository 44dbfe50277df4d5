/*
 * Gson payload, wrapped by CreateNewKeyRequest, pairing a type with KeyCreate attributes.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class CreateKeyData (

  @SerializedName("type")
  val type: String,

  @SerializedName("attributes")
  val attributes: KeyCreate
)
