/*
 * Gson-mapped shape pairing required Location attributes with optional relationships and meta; it
 * is not Parcelable.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class LocationDataAllOf (

    @SerializedName("attributes")
    val attributes: Location,

    @SerializedName("relationships")
    val relationships: LocationRelations? = null,

    @SerializedName("meta")
    val meta: Meta? = null

)
