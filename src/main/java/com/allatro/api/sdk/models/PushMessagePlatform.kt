/*
 * Enum of push platforms whose JSON form and toString are the lowercase wire values.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

/**
 * Valid push notification platforms
 *
 * Values: `APNS`,`GCM`
 */
enum class PushMessagePlatform(val value: String){

    @SerializedName("apns")
    APNS("apns"),

    @SerializedName("gcm")
    GCM("gcm");

    override fun toString(): String = value

    companion object {

        /**
         * Returns the wire value for a PushMessagePlatform and null for anything else, including
         * null.
         */
        fun encode(data: Any?): String? =
            if (data is PushMessagePlatform)
                data.toString()
            else null

        /**
         * Matches a constant passed as-is, or the wire value ignoring case, so "GCM" gives GCM;
         * unknown input gives null.
         */
        fun decode(data: Any?): PushMessagePlatform? = when {

            data != null -> {
                val dataString = data.toString().lowercase()
                values().firstOrNull {
                    it == data || it.toString().lowercase() == dataString
                }
            }

            else -> null
        }
    }
}
