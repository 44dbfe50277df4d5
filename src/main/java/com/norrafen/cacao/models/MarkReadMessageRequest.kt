/*
 * Gson request body carrying one boolean serialized under the key read_flag.
 */
package com.norrafen.cacao.models

import com.google.gson.annotations.SerializedName

data class MarkReadMessageRequest(
    @SerializedName("read_flag")
    val readFlag: Boolean
)
