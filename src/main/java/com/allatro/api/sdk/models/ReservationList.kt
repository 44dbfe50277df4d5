/*
 * Models a response carrying an array of reservation records on top of the inherited metadata. It
 * moves through an Android Parcel with the parent's fields first and the array after them, and the
 * reading constructor follows that same order.
 */
package com.allatro.api.sdk.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

open class ReservationList : MetaResponse, Parcelable {
    @SerializedName("data")
    lateinit var data: Array<ReservationData>

    constructor() : super()

    constructor(source: Parcel) : super(source) {
        val parcelables = source.readParcelableArray(javaClass.classLoader)
        if (parcelables != null) {
            // Copies the Parcelable array returned by the read into a typed array by casting each
            // element to ReservationData.
            this.data = Array(parcelables.size) { i -> parcelables[i] as ReservationData }
        }
    }

    override fun toString(): String {
        // contentDeepToString prints each element's own toString instead of the array's identity.
        return "ReservationList: {\n" +
                "  data=\"" + this.data.contentDeepToString() + "\",\n" +
                "  @parent = " + super.toString() + "\n" +
                "}"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeParcelableArray(this.data, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ReservationList> {
        override fun createFromParcel(parcel: Parcel): ReservationList {
            return ReservationList(parcel)
        }

        override fun newArray(size: Int): Array<ReservationList?> {
            return arrayOfNulls(size)
        }
    }
}
