/*
 * Gson-serialized pairing of a user ID and an app install ID, as an SdkInternalAppInstall.
 */
package com.allatro.mobilesdk.digitalkey.internal.api.models

import com.google.gson.annotations.SerializedName

data class AllatroAppInstall(
    @SerializedName("userId") val userId: String,
    @SerializedName("appInstallId") val appInstallId: String
) : SdkInternalAppInstall()
