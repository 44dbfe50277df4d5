/*
 * Gson-mapped links from a key to its user, reservation and locations, where any relation may be
 * absent.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class KeyRelationships (
    @SerializedName("user")
    val user: Relation? = null,
    @SerializedName("reservation")
    val reservation: Relation? = null,
    @SerializedName("locations")
    val locations: RelationList? = null
)
