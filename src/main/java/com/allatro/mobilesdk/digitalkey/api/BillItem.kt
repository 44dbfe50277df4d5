/*
 * Holds one bill line that Gson fills from JSON; the key description lands in itemDescription, and
 * the last three fields may be null.
 */
package com.allatro.mobilesdk.digitalkey.api

import com.google.gson.annotations.SerializedName
import org.threeten.bp.LocalDate

data class BillItem(
    @SerializedName("amount") val amount: MoneyAmount,
    @SerializedName("date") val date: LocalDate,
    @SerializedName("description") val itemDescription: String?,
    @SerializedName("transactionCode") val transactionCode: String?,
    @SerializedName("originalRoom") val originalRoom: String?
)
