/*
 * Holds only the required attributes part, a non-null LocationType.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class LocationTypeDataAllOf(
    @SerializedName("attributes")
    val attributes: LocationType
)
