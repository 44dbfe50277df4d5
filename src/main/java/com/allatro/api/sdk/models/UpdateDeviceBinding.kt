/*
 * Gson request wrapper that nests a required UpdateDeviceBindingData under the JSON key data.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class UpdateDeviceBinding (

    @SerializedName(value = "data") val data: UpdateDeviceBindingData

)
