/*
 * One invitation resource: its type and id, with its attributes and relations.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

/**
 * Gson fills id from either "_id" or "id" in the JSON.
 */
data class InvitationData (

    @SerializedName(value="type")
    val type: kotlin.String,

    @SerializedName(value="_id", alternate = ["id"])
    val id: kotlin.String,

    @SerializedName(value="attributes")
    val attributes: Invitation,

    @SerializedName(value="relationships")
    val relationships: InvitationRelations
)
