/*
 * Gson model with only the attributes and relationships of the response data, lacking type and id.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName


data class AcceptInvitationResponseDataAllOf (

    @SerializedName("attributes")
    val attributes: AcceptInvitationResponseAttrs,

    @SerializedName("relationships")
    val relationships: AcceptInvitationRelationsContainer

)
