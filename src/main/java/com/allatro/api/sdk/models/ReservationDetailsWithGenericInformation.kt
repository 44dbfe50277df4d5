/*
 * Extends the single-reservation response with an included array of loosely typed extra records,
 * which are parcelled after everything ReservationDetails writes. Construction from a Parcel runs
 * the parent reads first and then reads the array, so writeToParcel must keep the same order.
 */
package com.allatro.api.sdk.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.util.Arrays

class ReservationDetailsWithGenericInformation : ReservationDetails, Parcelable {
    @SerializedName("included")
    var included: Array<Parcelable>? = null

    constructor() : super()

    constructor(source: Parcel) : super(source) {
        // A null array was written when included was null, and in that case the field keeps its
        // default null instead of becoming empty.
        val parcelables = source.readParcelableArray(javaClass.classLoader)
        if (parcelables != null) {
            // Each entry is cast to a non-null Parcelable element.
            this.included = Array(parcelables.size) { i -> parcelables[i] as Parcelable }
        }
    }

    override fun toString(): String {
        return "ReservationDetailsWithGenericInformation: {\n" +
                "          included=\"" + Arrays.toString(this.included) + "\",\n" +
                "          @parent = " + super.toString() + "\n" +
                "        }"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeParcelableArray(this.included, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ReservationDetailsWithGenericInformation> {
        override fun createFromParcel(parcel: Parcel): ReservationDetailsWithGenericInformation {
            return ReservationDetailsWithGenericInformation(parcel)
        }

        override fun newArray(size: Int): Array<ReservationDetailsWithGenericInformation?> {
            return arrayOfNulls(size)
        }
    }
}
