/*
 * Carries only the data part, a single required LocationTypeData.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class LocationTypeDetailsResponseAllOf(
    @SerializedName("data")
    val data: LocationTypeData
)
