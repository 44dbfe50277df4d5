/*
 * A list of UserMessage items under "data"; the list is null when that key is absent.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class UserMassageList (

    @SerializedName("data")
    val data : List<UserMessage>? = null
)
