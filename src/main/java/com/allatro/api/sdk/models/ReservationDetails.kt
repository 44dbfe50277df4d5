/*
 * Models a response that adds one reservation record to the inherited metadata fields and lets it
 * travel through an Android Parcel. writeToParcel writes the parent's fields and then data, and
 * the Parcel constructor reads them back in the same order by calling super(source) first.
 */
package com.allatro.api.sdk.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

open class ReservationDetails : MetaResponse, Parcelable {
    @SerializedName("data")
    lateinit var data: ReservationData

    constructor() : super()

    constructor(source: Parcel) : super(source) {
        // This read must come after super(source) has consumed the parent's fields, mirroring
        // writeToParcel, and the cast holds only if the writer stored a ReservationData here.
        this.data = source.readParcelable<Parcelable>(javaClass.classLoader) as ReservationData
    }

    override fun toString(): String {
        return "ReservationDetails: {\n" +
                "  data=\"" + this.data + "\",\n" +
                "  @parent = " + super.toString() + "\n" +
                "}"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeParcelable(this.data, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ReservationDetails> {
        override fun createFromParcel(parcel: Parcel): ReservationDetails {
            return ReservationDetails(parcel)
        }

        override fun newArray(size: Int): Array<ReservationDetails?> {
            return arrayOfNulls(size)
        }
    }
}
