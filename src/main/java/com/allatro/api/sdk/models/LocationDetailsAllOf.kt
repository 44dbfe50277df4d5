/*
 * Gson-mapped wrapper holding only the required LocationData under key data.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class LocationDetailsAllOf (

    @SerializedName("data")
    val data: LocationData

)
