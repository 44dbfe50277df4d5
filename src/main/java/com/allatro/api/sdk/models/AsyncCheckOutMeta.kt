/*
 * Checkout metadata mapped by Gson; emailFolio maps to email_folio, null by default.
 */
package com.allatro.api.sdk.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class AsyncCheckOutMeta(

    @SerializedName("email_folio")
    val emailFolio: String? = null

)
