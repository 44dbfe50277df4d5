/*
 * Gson model of a resource identifier: a type plus an id read from "_id" or "id".
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class RelationData(
    @SerializedName("type")
    val type: String,

    @SerializedName("_id", alternate = ["id"])
    val id: String

)
