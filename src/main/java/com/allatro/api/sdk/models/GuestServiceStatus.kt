/*
 * Maps guest service status strings in JSON to enum constants and back. Gson uses the
 * SerializedName names, while encode and decode convert by hand.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

/**
 * Values: not_specified,do_not_disturb,make_up_room
 */
enum class GuestServiceStatus(val value: kotlin.String) {
        @SerializedName("not_specified") notSpecified("not_specified"),
        @SerializedName("do_not_disturb") doNotDisturb("do_not_disturb"),
        @SerializedName("make_up_room") makeUpRoom("make_up_room");
        /**
         * Returns the wire value, which encode relies on.
         */
        override fun toString() : String = value
        companion object {
        fun encode(data: kotlin.Any?): kotlin.String?  = if (data is GuestServiceStatus) "$data" else null
        /**
         * Compares the input itself, or its lowercased string, with each wire value, so
         * "DO_NOT_DISTURB" yields doNotDisturb and unmatched input yields null.
         */
        fun decode(data: kotlin.Any?): GuestServiceStatus?  { val normalizedData = "$data".lowercase() ; return values().firstOrNull { value -> data == value || normalizedData == "$value".lowercase() }}
        }
        }
