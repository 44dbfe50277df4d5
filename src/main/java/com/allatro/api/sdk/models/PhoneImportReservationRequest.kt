/*
 * Gson request model with three required strings: a phone number, a code and a last name, sent
 * under "last_name".
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class PhoneImportReservationRequest(
        @SerializedName("phone")
                val phone: String,
        @SerializedName("code")
                val code: String,
        @SerializedName("last_name")
                val lastName: String
)
