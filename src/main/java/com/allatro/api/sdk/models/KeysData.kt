package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

/**
 * One key resource; relationships may be absent and then stay null.
 */
data class KeysData (
    /* Type of key object */
    @SerializedName("type")
    val type: String,
    /* ID of key object */
    @SerializedName("id")
    val id: String,
    @SerializedName("attributes")
    val attributes: Key,
    @SerializedName("relationships")
    val relationships: KeyRelationships? = null
)
