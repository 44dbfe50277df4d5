package com.allatro.api.sdk.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Model class representing check in documents attachment.
 *
 * @param type A [String] representing the attachment type.
 * @param content A [String] content of the attachment.
 * @param name A [String] representing the name of the attachment.
 */
@Keep
data class CheckInAttachment(

    @SerializedName("type")
    val type: String,

    @SerializedName("content")
    val content: String,

    @SerializedName("name")
    val name: String
)
