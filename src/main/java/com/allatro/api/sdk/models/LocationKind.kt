/*
 * Lists location kinds, each tied to a wire string: Gson maps JSON through the SerializedName
 * values, and toString returns that same string.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

/**
 * Values: guestRoom,guestArea,publicArea,staffArea,other
 */

enum class LocationKind(val value: String) {
    @SerializedName(value = "guest_room")
    guestRoom("guest_room"),

    @SerializedName(value = "guest_area")
    guestArea("guest_area"),

    @SerializedName(value = "public_area")
    publicArea("public_area"),

    @SerializedName(value = "staff_area")
    staffArea("staff_area"),

    @SerializedName(value = "other")
    other("other");

    override fun toString(): String {
        return value
    }

    companion object {

        /**
         * Returns the wire string only for a LocationKind; any other input, null included, gives
         * null.
         */
        fun encode(data: Any?): String? =
            if (data is LocationKind) data.toString() 
            else null

        /**
         * Checks identity first, then a case-insensitive string match, so guestRoom itself,
         * "guest_room" and "GUEST_ROOM" all give guestRoom, while "guestRoom" lowercases to
         * "guestroom", matches no wire string and gives null.
         */
        fun decode(data: Any?): LocationKind? {
            data ?: return null
        
            val normalizeData = data.toString()
                .lowercase()
        
            val values = values()
            for (it in values) {
                if (data === it) return it
                if (normalizeData == it.toString().lowercase()) return it
            }
            return null
        }
    }
}
