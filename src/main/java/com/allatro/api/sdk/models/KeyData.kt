/*
 * Wraps Key attributes with a type and id; Gson reads the id from either "_id" or "id" but always
 * writes "_id".
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class KeyData(
    @SerializedName("type")
    val type: String,

    @SerializedName(value = "_id", alternate = ["id"])
    val id: String,

    @SerializedName("attributes")
    val attributes: Key,

    @SerializedName("relationships")
    val relationships: KeyRelationships? = null
)
