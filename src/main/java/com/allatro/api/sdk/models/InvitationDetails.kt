/*
 * Response envelope for one invitation: a required data resource, with optional errors, links and
 * meta that may be null.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class InvitationDetails (

    @SerializedName(value="data")
    val data: InvitationData,

    @SerializedName(value="errors")
    val errors: kotlin.collections.List<Error>? = null,

    @SerializedName(value="links")
    val links: Links? = null,

    @SerializedName(value="meta")
    val meta: Meta? = null
)
