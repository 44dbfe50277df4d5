/*
 * Adds an included array of arbitrary Parcelable extras to the reservation list response. Parcel
 * writes go parent first and then included, and the reading constructor mirrors that through
 * super(source), so reordering either side would shift every later read.
 */
package com.allatro.api.sdk.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.util.Arrays

class ReservationListWithGenericInformation : ReservationList, Parcelable {
    @SerializedName("included")
    var included: Array<Parcelable?>? = null

    constructor() : super()

    constructor(source: Parcel) : super(source) {
        val parcelables = source.readParcelableArray(javaClass.classLoader)
        if (parcelables != null) {
            // Elements are copied without a cast into a nullable array, so null entries read from
            // the parcel are kept as null.
            this.included = Array<Parcelable?>(parcelables.size) { i -> parcelables[i] }
        }
    }

    override fun toString(): String {
        // Arrays.toString prints null when included is null.
        return "ReservationListWithGenericInformation: {\n" +
                "  included=\"" + Arrays.toString(this.included) + "\",\n" +
                "  @parent = " + super.toString() + "\n" +
                "}"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeParcelableArray(this.included, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ReservationListWithGenericInformation> {
        override fun createFromParcel(parcel: Parcel): ReservationListWithGenericInformation {
            return ReservationListWithGenericInformation(parcel)
        }

        override fun newArray(size: Int): Array<ReservationListWithGenericInformation?> {
            return arrayOfNulls(size)
        }
    }
}
