/*
 * Gson request body carrying one boolean serialized under the key dismiss_flag.
 */
package com.norrafen.cacao.models

import com.google.gson.annotations.SerializedName

data class MarkDismissMessageRequest (
    @SerializedName("dismiss_flag")
    val dismissFlag: Boolean
)
