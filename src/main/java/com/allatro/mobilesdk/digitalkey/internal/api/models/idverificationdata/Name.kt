/*
 * Gson model holding fullName and givenName, each null until its JSON key supplies a value.
 */
package com.allatro.mobilesdk.digitalkey.internal.api.models.idverificationdata

import com.google.gson.annotations.SerializedName

data class Name(
    @SerializedName("fullName")
    var fullName: String? = null,
    @SerializedName("givenName")
    var givenName: String? = null
)
