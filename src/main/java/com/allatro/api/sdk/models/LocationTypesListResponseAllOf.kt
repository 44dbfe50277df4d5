/*
 * Gson-mapped fragment holding only the required data list of location types.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class LocationTypesListResponseAllOf (
    @SerializedName("data")
    
    val data: List<LocationTypeData>
)
