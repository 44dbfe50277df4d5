package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

/**
 * @param assaAbloyInvitationCode The assa abloy invitation code associated with the user who installed the app
 */
data class AssaAbloyEndpoint (

    /* The assa abloy invitation code associated with the user who installed the app */
    @SerializedName("assa_abloy_invitation_code")
    val assaAbloyInvitationCode: kotlin.String? = null

) {

}
