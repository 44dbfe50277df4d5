package com.allatro.mobilesdk.digitalkey.internal.api.models.eva

import com.allatro.api.sdk.models.IdVerificationDataResponse
import com.google.gson.annotations.SerializedName

/** The passport data of an ID verification, with the app and device that captured it. */
data class AllatroEVAPassportDataRequest(
    @SerializedName("app_package_name")
    val appPackageName: String,
    @SerializedName("device_id")
    val deviceId: String,
    @SerializedName("passport_data")
    val passportData: IdVerificationDataResponse
)
