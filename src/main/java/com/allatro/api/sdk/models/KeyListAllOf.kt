/*
 * Holds only the data and included fields of KeyList, without errors, links or meta.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class KeyListAllOf(
    @SerializedName("data")
    val data: List<KeyData>,

    @SerializedName("included")
    val included: List<Map<String, Any>>? = null
)
