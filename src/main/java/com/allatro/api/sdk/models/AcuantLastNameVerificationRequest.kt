/*
 * Gson request body carrying a single document id, serialized as "document_id".
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName


data class AcuantLastNameVerificationRequest (

    @SerializedName("document_id")
    val documentId: String

)
