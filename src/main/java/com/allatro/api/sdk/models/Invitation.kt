package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

/**
 * @param email Email address associated with the invitation
 * @param phone Phone number associated with the invitation
 */
data class Invitation (
    /* Email address associated with the invitation */
    @SerializedName(value="email")
    val email: kotlin.String,

    @SerializedName(value="state")
    val state: InvitationStatus? = null,

    @SerializedName(value="created_at")
    val createdAt: kotlin.String? = null,

    @SerializedName(value="modified_at")
    val modifiedAt: kotlin.String? = null,

    /* Phone number associated with the invitation */
    @SerializedName(value="phone")
    val phone: kotlin.String? = null
)
