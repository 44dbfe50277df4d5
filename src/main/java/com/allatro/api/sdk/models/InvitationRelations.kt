/*
 * Relations from an invitation: affiliate and reservation are required, while acceptedBy may be
 * null.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class InvitationRelations (
    @SerializedName(value="affiliate")
    val affiliate: Relation,
    @SerializedName(value="reservation")
    val reservation: Relation,
    @SerializedName(value="accepted_by")
    val acceptedBy: Relation? = null
)
