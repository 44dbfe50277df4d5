/*
 * Gson model of an accept-invitation response data object, holding type, id, attributes and
 * relationships.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName


/**
 * Deserialization takes the id from either "_id" or "id".
 */
data class AcceptInvitationResponseData (

    @SerializedName("type")
    val type: String,

    @SerializedName("_id", alternate = ["id"])
    val id: String,

    @SerializedName("attributes")
    val attributes: AcceptInvitationResponseAttrs,

    @SerializedName("relationships")
    val relationships: AcceptInvitationRelationsContainer

)
