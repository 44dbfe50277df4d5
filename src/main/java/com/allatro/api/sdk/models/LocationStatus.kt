/*
 * Lists the status tags of a location, each tied to the wire string that Gson and toString use.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

import java.util.Locale

/**
 * Location status tag
 */
enum class LocationStatus(val value: String) {

    @SerializedName("vacant")
    vacant("vacant"),

    @SerializedName("occupied")
    occupied("occupied"),

    @SerializedName("out_of_service")
    outOfService("out_of_service");

    override fun toString(): String = value


    companion object {
        fun encode(data: Any?): String? {
            return data.takeIf { it is LocationStatus }?.toString()
        }
        /**
         * Accepts an enum instance or any value whose text matches a tag in any case, so
         * "Out_Of_Service" gives outOfService; null or no match returns null.
         */
        fun decode(data: Any?): LocationStatus? {
            return data?.let {
                val s = it.toString().lowercase(Locale.ROOT)
                for (u in values()) {
                    if (it == u) return u
                    if (s == u.toString().lowercase(Locale.ROOT)) return u
                }
                return null
            }
        }
    }
}
