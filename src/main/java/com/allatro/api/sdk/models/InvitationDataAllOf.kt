/*
 * Carries only the attributes and relationships of an invitation resource, without its type or id.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class InvitationDataAllOf (

    @SerializedName(value="attributes")
    val attributes: Invitation,

    @SerializedName(value="relationships")
    val relationships: InvitationRelations
)
