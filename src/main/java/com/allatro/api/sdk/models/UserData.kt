/*
 * Wraps a User as the attributes of a typed resource, together with an identifier and its
 * UserRelations.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

/**
 * As in the other typed records, the identifier is accepted as "_id" or "id".
 */
data class UserData (

    @SerializedName("type")
    val type : String,

    @SerializedName("_id", alternate = ["id"])
    val id : String,

    @SerializedName("attributes")
    val attributes : User,

    @SerializedName("relationships")
    val relationships : UserRelations
)
