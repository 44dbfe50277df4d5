package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

/**
 * Representation of a device.
 *
 */

data class AppInstall(

    @SerializedName("certificate_signing_request")
    val certificateSigningRequest: String? = null,

    @SerializedName("certificate")
    val certificate: String? = null,

    @SerializedName("device_type")
    val deviceType: AppInstallPlatform? = null,

    @SerializedName("application_id")
    val applicationId: String? = null,

    @SerializedName("application_type")
    val applicationType: OAuthAppType? = null,

    @SerializedName("activated")
    val activated: Boolean? = null,

    @SerializedName("is_hidden")
    val isHidden: Boolean? = null,

    @SerializedName("message_platform")
    val messagePlatform: PushMessagePlatform? = null,

    @SerializedName("message_platform_id")
    val messagePlatformId: String? = null,

    @SerializedName("created_at")
    val createdAt: String? = null,

    @SerializedName("modified_at")
    val modifiedAt: String? = null,

    @SerializedName("dormakaba_expiration")
    val dormakabaExpiration: String? = null
)
