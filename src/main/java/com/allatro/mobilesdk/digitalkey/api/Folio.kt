/*
 * Pairs a list of bill lines with the current balance, both filled from JSON by Gson.
 */
package com.allatro.mobilesdk.digitalkey.api

import com.google.gson.annotations.SerializedName

data class Folio(
    @SerializedName("billItems")
    val billItems: List<BillItem>,
    @SerializedName("currentBalance")
    val currentBalance: MoneyAmount

)
