/*
 * Holds page, pages and count, and passes through an Android Parcel as three ints. Each keeps its
 * default of 0 when Gson finds no key, because the class has a no-argument constructor.
 */
package com.allatro.api.sdk.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class Pagination() : Parcelable {
    @SerializedName("page")
    var page: Int = 0

    @SerializedName("pages")
    var pages: Int = 0

    @SerializedName("count")
    var count: Int = 0

    /**
     * Reads page, pages and count in the order writeToParcel writes them. Swapping the order on
     * either side would mix up the values.
     */
    constructor(parcel: Parcel) : this() {
        page = parcel.readInt()
        pages = parcel.readInt()
        count = parcel.readInt()
    }

    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("Pagination: {")
        sb.append("\n  page=").append("\"").append(page).append("\",")
        sb.append("\n  pages=").append("\"").append(pages).append("\",")
        sb.append("\n  count=").append("\"").append(count).append("\"")
        sb.append("\n}")
        return sb.toString()
    }


    /**
     * Plain writeInt calls are enough here because none of the three fields can be null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(page)
        parcel.writeInt(pages)
        parcel.writeInt(count)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Pagination> {
        override fun createFromParcel(parcel: Parcel): Pagination {
            return Pagination(parcel)
        }

        override fun newArray(size: Int): Array<Pagination?> {
            return arrayOfNulls(size)
        }
    }
}
