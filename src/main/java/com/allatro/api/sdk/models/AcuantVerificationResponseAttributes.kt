/*
 * Gson model holding a verification status and its status URL from "status_url".
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName


data class AcuantVerificationResponseAttributes (

    @SerializedName("status_url")
    val statusUrl: String,

    @SerializedName("status")
    val status: String

)
