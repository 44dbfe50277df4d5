/*
 * Gson-mapped device record whose snake_case JSON keys map onto camelCase properties through
 * SerializedName.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable and defaults to null, so Device() is a valid call, a JSON object
 * lacking any key still maps with that field left null, and callers must null-check each value
 * before use.
 */
data class Device (

  @SerializedName("state")
  val state: DeviceState? = null,

  @SerializedName("serial")
  val serial: String? = null,

  @SerializedName("device_type")
  val deviceType: DeviceType? = null,

  @SerializedName("is_hidden")
  val isHidden: Boolean? = null,

  @SerializedName("label")
  val label: String? = null,

  @SerializedName("hardware_id")
  val hardwareId: String? = null,

  @SerializedName("manufacturer")
  val manufacturer: String? = null,

  @SerializedName("certificate")
  val certificate: String? = null,

  @SerializedName("certificate_signing_request")
  val certificateSigningRequest: String? = null,

  @SerializedName("notification_credentials")
  val notificationCredentials: List<NotificationCredentials>? = null,

  @SerializedName("created_at")
  val createdAt: String? = null,

  @SerializedName("modified_at")
  val modifiedAt: String? = null
)
