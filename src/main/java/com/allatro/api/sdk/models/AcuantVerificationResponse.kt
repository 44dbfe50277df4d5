/*
 * Gson wrapper that nests the verification response data under the "data" key.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName


data class AcuantVerificationResponse (

    @SerializedName("data")
    val data: AcuantVerificationResponseData

)
