/*
 * Gson-mapped attributes carrying the app install identifier for key creation.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class KeysAppInstall (
    @SerializedName("app_install_id")
    val appInstallId: String
)
