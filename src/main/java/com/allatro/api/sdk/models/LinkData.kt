/*
 * Holds a nullable self link that Gson fills from JSON and that Android passes between components
 * as a Parcelable. The parcel constructor and writeToParcel must treat self the same way, and
 * CREATOR rebuilds instances through that constructor.
 */
package com.allatro.api.sdk.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class LinkData() : Parcelable {
    @SerializedName("self")
    var self: SelfData? = null
        constructor(parcel: Parcel) : this () {
        // Reads the nested Parcelable with this class's loader, and a self written as null reads
        // back as null.
        this.self = parcel.readParcelable(javaClass.classLoader)
    }

    override fun toString(): String {
        val buffer: StringBuffer  = StringBuffer()
        buffer.append("LinkData: ")
        buffer.append("{\n")
        buffer.append("  self=\"").append(this.self?.let { self.toString()} ?: "null").append("\"\n")
        buffer.append("}")
        return buffer.toString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(self, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LinkData> {
        override fun createFromParcel(parcel: Parcel): LinkData {
            return LinkData(parcel)
        }

        override fun newArray(size: Int): Array<LinkData?> {
            return arrayOfNulls(size)
        }
    }


}
