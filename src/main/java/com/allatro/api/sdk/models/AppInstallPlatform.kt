/*
 * Lists the two install platforms; toString gives each one's wire value, and the companion
 * converts values to and from loose input.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

/**
 * Values: ios,android
 */
enum class AppInstallPlatform(val value: kotlin.String) {

    @SerializedName("ios") ios("ios"),

    @SerializedName("android") android("android");

    override fun toString(): kotlin.String = value

    companion object {
        /**
         * Only an AppInstallPlatform encodes; any other input, including a plain string, gives
         * null.
         */
        fun encode(data: kotlin.Any?): kotlin.String? = if (data is AppInstallPlatform) {
            "$data"
        } else {
            null
        }

        /**
         * Matches the constant itself or any text equal to a value ignoring case, so "IOS" gives
         * ios; unknown text or null gives null.
         */
        fun decode(data: kotlin.Any?): AppInstallPlatform? = data?.let {
            val normalizedData = "$it".lowercase()
            values().firstOrNull { value ->
                it == value || normalizedData == "$value".lowercase()
            }
        }
    }
}
