/*
 * Holds a link href and a title that Gson fills from JSON, and can travel through an Android
 * Parcel as two strings.
 */
package com.allatro.api.sdk.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class SelfData() : Parcelable {
    @SerializedName("href")
    var href: String? = null
    @SerializedName("title")
    var title: String? = null

    /**
     * Reads href and then title, the order writeToParcel writes them; swapping either side would
     * swap the two values.
     */
    constructor(source: Parcel) : this() {
        href = source.readString()
        title = source.readString()
    }

    /**
     * A null field prints as "null" inside the quotes.
     */
    override fun toString(): String = "SelfData: {\n" +
            "  href=\"" + href + "\",\n" +
            "  title=\"" + title + "\"\n" +
            "}"

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(href)
        writeString(title)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<SelfData> {
        override fun createFromParcel(parcel: Parcel): SelfData = SelfData(parcel)
        override fun newArray(size: Int): Array<SelfData?> = arrayOfNulls(size)
    }
}
