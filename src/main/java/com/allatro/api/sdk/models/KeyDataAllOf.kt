/*
 * Holds only the attributes and optional relationships of KeyData, without type or id.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class KeyDataAllOf(
    @SerializedName("attributes")
    val attributes: Key,

    @SerializedName("relationships")
    val relationships: KeyRelationships? = null
)
