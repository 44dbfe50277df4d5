/*
 * Carries a response's pagination and item count, filled by Gson from the "pagination" and "count"
 * keys, and passes through an Android Parcel. writeToParcel writes pagination and then count, and
 * the Parcel constructor reads them back in that same order.
 */
package com.allatro.api.sdk.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

open class Meta() : Parcelable {
    @SerializedName("pagination")
    var pagination: Pagination? = null

    @SerializedName("count")
    var count: Int? = null

    constructor(parcel: Parcel) : this() {
        pagination = parcel.readParcelable(javaClass.classLoader)
        // readValue returns null when a null count was written, so a missing count stays null
        // after the round trip.
        count = parcel.readValue(javaClass.classLoader) as Int?
    }

    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("Meta: {")
        sb.append("\n  pagination=").append("\"").append(pagination?.toString() ?: "null").append("\",")
        sb.append("\n  count=").append("\"").append(count?.toString()).append("\"")
        sb.append("\n}")
        return sb.toString()
    }


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(pagination, flags)
        parcel.writeValue(count)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this CREATOR to rebuild Meta objects from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<Meta> {
        override fun createFromParcel(parcel: Parcel): Meta {
            return Meta(parcel)
        }

        override fun newArray(size: Int): Array<Meta?> {
            return arrayOfNulls(size)
        }
    }
}
