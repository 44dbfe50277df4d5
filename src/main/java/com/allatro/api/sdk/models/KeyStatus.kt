/*
 * Key lifecycle states that Gson maps through SerializedName, and that toString, encode and decode
 * map to and from lowercase strings.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

/**
 * Values: pending,active,revoked,expired
 */
enum class KeyStatus(val value: String) {
    @SerializedName("pending")
    pending("pending"),
    @SerializedName("active")
    active("active"),
    @SerializedName("revoked")
    revoked("revoked"),
    @SerializedName("expired")
    expired("expired");

    override fun toString(): String{
        return value
    }

    companion object {
        fun encode(data: Any?) : String? {
            return (data as? KeyStatus)?.toString()
        }

        fun decode(data: Any?) : KeyStatus? {
            data ?: return null
            val input = data.toString().lowercase()
            // Matches either the enum instance itself or its text ignoring case, so "ACTIVE"
            // yields active, and unmatched input gives null.
            return KeyStatus.values().firstOrNull { it -> data == it || input == it.toString().lowercase()
            }
        }
    }
}
