/*
 * Request body for asynchronous checkout, nesting AsyncCheckOutMeta under the JSON key meta.
 */
package com.allatro.api.sdk.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class AsyncCheckoutRequest(

    @SerializedName("meta")
    val meta: AsyncCheckOutMeta

)
