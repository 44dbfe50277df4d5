/*
 * Gson model pairing verification attributes with a type and id.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName


/**
 * Gson maps the id from either "_id" or "id".
 */
data class AcuantVerificationResponseData (

    @SerializedName("attributes")
    val attributes: AcuantVerificationResponseAttributes,

    @SerializedName("_id", alternate = ["id"])
    val id: String,

    @SerializedName("type")
    val type: String

)
