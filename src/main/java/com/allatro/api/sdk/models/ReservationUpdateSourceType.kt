package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

/**
 * Indicates how this reservation was last modified.
 *
 *
 *	pms	-- The reservation was created / updated by the PMS.
 *	mobile	-- The reservation was created / updated by the mobile client.
 *	gems	-- The reservation was created / updated via GEMS.
 *	self_provision	-- The reservation was created / updated via self provisioning.
 *	device	-- The reservation was created / updated from the key device.
 *
 */
enum class ReservationUpdateSourceType(val value: String) {

    @SerializedName("pms") pms("pms"),

    @SerializedName("mobile") mobile("mobile"),

    @SerializedName("gems") gems("gems"),

    @SerializedName("self_provision") selfProvision("self_provision"),

    @SerializedName("device") device("device");

    /**
     * Yields the serialized name, keeping encode output equal to the JSON value.
     */
    override fun toString(): String = value

    companion object {
        fun encode(data: Any?): String? =
            if (data is ReservationUpdateSourceType) data.toString() else null

        /**
         * Accepts an instance of this enum or any value whose text matches a wire name ignoring
         * case, so "PMS" gives pms. Null or unmatched input returns null.
         */
        fun decode(data: Any?): ReservationUpdateSourceType? {
            var result: ReservationUpdateSourceType? = null

            if (data != null) {
                // Matching is on wire names, so "self_provision" decodes while "selfProvision"
                // does not.
                val value = data.toString().lowercase()
                for (entry in ReservationUpdateSourceType.values()) {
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
