/*
 * Float amount with a nullable currency code, mapped to JSON fields by Gson.
 */
package com.allatro.mobilesdk.digitalkey.api

import com.google.gson.annotations.SerializedName

data class MoneyAmount(
    @SerializedName("amount") val amount: Float,
    @SerializedName("currencyCode") val currencyCode: String?
)
