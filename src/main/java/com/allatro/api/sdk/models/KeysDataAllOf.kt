package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

/**
 * @property id Key id
 */
data class KeysDataAllOf (
    @SerializedName("attributes")
    val attributes: Key,
    @SerializedName("type")
    val type: String? = null,
    @SerializedName("id")
    val id: String? = null,
    @SerializedName("relationships")
    val relationships: KeyRelationships? = null
)
