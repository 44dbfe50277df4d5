package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

/**
 * @param isHidden Mark whether an installed app should be hidden
 * @param messagePlatformId ID of token target (optional)
 */
data class AppInstallUpdate (

    /* Mark whether an installed app should be hidden */
    @SerializedName("is_hidden")
    val isHidden: kotlin.Boolean? = null,

    /* ID of token target (optional) */
    @SerializedName("message_platform_id")
    val messagePlatformId: kotlin.String? = null

) {

}
