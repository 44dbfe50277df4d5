/*
 * Wraps the list of UserMessage objects found under the JSON key data.
 */
package com.norrafen.cacao.models

import com.google.gson.annotations.SerializedName

data class UserMessagesList (
    @SerializedName("data")
    val data: List<UserMessage>
)
