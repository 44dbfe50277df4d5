/*
 * Holds one id, which Gson reads from either the "_id" or the "id" key.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class NotificationCredentialsAllOf(
    @SerializedName(value = "_id", alternate = ["id"])
    val id: String
)
