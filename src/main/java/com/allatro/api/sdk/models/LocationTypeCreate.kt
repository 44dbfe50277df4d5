/*
 * Wraps a single LocationTypeData under the JSON key "data".
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class LocationTypeCreate(
    @SerializedName("data")
    val data: LocationTypeData
)
