package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

/**
 * The state of this reservation.
 *
 *
 *	pending -- Reservation is pending.
 *	reserved -- Reservation is reserved.
 *	pre_checked_in -- Reservation has been pre-checked-in.
 *	checked_in -- Reservation is checked-in.
 *	checked_out -- Reservation is checked-out.
 *	archived -- Reservation is archived.
 *	canceled -- Reservation was canceled.
 *
 */
enum class ReservationState(val value: String) {

    @SerializedName("pending") pending("pending"),

    @SerializedName("reserved") reserved("reserved"),

    @SerializedName("pre_checked_in") preCheckedIn("pre_checked_in"),

    @SerializedName("checked_in") checkedIn("checked_in"),

    @SerializedName("checked_out") checkedOut("checked_out"),

    @SerializedName("archived") archived("archived"),

    @SerializedName("canceled") canceled("canceled");

    /**
     * Returns the wire string so encode and decode round-trip through the same text that Gson
     * uses.
     */
    override fun toString(): String = value

    companion object {
        fun encode(data: Any?): String? =
            if (data is ReservationState) data.toString() else null

        /**
         * Matches either an enum instance directly or any value whose text equals a state name
         * ignoring case, such as "CHECKED_IN" giving checkedIn. Null or an unknown name yields
         * null rather than an exception.
         */
        fun decode(data: Any?): ReservationState? {
            var result: ReservationState? = null

            if (data != null) {
                // Compared against the wire names, not the Kotlin constant names, so
                // "preCheckedIn" does not match but "pre_checked_in" does.
                val value = data.toString().lowercase()
                for (entry in ReservationState.values()) {
                    if (data == entry) {
                        result = entry
                        break
                    } else if (value == entry.toString().lowercase()) {
                        result = entry
                        break
                    }
                }
            }

            return result
        }
    }
}
