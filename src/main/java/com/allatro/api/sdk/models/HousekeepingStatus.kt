/*
 * Maps housekeeping status strings in JSON to enum constants and back. Gson reads the
 * SerializedName names, and encode and decode offer a manual string conversion.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

/**
 * Values: unknown,clean,dirty,needs_inspection,unspecified
 */
enum class HousekeepingStatus(val value: kotlin.String) {
        @SerializedName("unknown") unknown("unknown"),
        @SerializedName("clean") clean("clean"),
        @SerializedName("dirty") dirty("dirty"),
        @SerializedName("needs_inspection") needsInspection("needs_inspection"),
        @SerializedName("unspecified") unspecified("unspecified");
        override fun toString() : String = value
        companion object {
        /**
         * Returns the wire value through toString for a HousekeepingStatus and null for anything
         * else.
         */
        fun encode(data: kotlin.Any?): kotlin.String?  = if (data is HousekeepingStatus) "$data" else null
        /**
         * "Needs_Inspection" lowercases to needs_inspection and matches needsInspection. Null
         * becomes "null", matches nothing and returns null.
         */
        fun decode(data: kotlin.Any?): HousekeepingStatus?  { val normalizedData = "$data".lowercase() ; return values().firstOrNull { value -> data == value || normalizedData == "$value".lowercase() }}
        }
        }
