/*
 * Only the data part of an invitation response, without errors, links or meta.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class InvitationDetailsAllOf (

    @SerializedName(value="data")
    val data: InvitationData
)
