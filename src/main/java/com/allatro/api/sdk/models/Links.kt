/*
 * Stores the optional pagination and related links of a response, which Gson fills from JSON and
 * Android passes between components as a Parcelable. All seven links are private strings, and each
 * may be null. writeToParcel and the parcel constructor move them as a flat sequence of strings,
 * so only their order ties a written value to its field. CREATOR rebuilds instances through that
 * constructor.
 */
package com.allatro.api.sdk.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class Links() : Parcelable {
    @SerializedName("first")
    private var first: String? = null
    @SerializedName("last")
    private var last: String? = null
    @SerializedName("next")
    private var next: String? = null
    @SerializedName("prev")
    private var prev: String? = null
    @SerializedName("self")
    private var self: String? = null
    @SerializedName("related")
    private var related: String? = null
    @SerializedName("about")
    private var about: String? = null
        constructor(parcel: Parcel) : this () {
        // Must read in exactly the order writeToParcel writes: first, last, next, prev, self,
        // related, about. A swapped pair would silently land in the wrong fields.
        this.first = parcel.readString()
        this.last = parcel.readString()
        this.next = parcel.readString()
        this.prev = parcel.readString()
        this.self = parcel.readString()
        this.related = parcel.readString()
        this.about = parcel.readString()
    }

    override fun toString(): String {
        val buffer: StringBuffer  = StringBuffer()
        buffer.append("Links: ")
        buffer.append("{\n")
        // A null link prints as the word null inside quotes, and every entry except about ends
        // with a comma.
        buffer.append("  first=\"").append(this.first?.let { first } ?: "null").append("\",\n")
        buffer.append("  last=\"").append(this.last?.let { last } ?: "null").append("\",\n")
        buffer.append("  next=\"").append(this.next?.let { next } ?: "null").append("\",\n")
        buffer.append("  prev=\"").append(this.prev?.let { prev } ?: "null").append("\",\n")
        buffer.append("  self=\"").append(this.self?.let { self } ?: "null").append("\",\n")
        buffer.append("  related=\"").append(this.related?.let { related } ?: "null").append("\",\n")
        buffer.append("  about=\"").append(this.about?.let { about } ?: "null").append("\"\n")
        buffer.append("}")
        return buffer.toString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(first)
        dest.writeString(last)
        dest.writeString(next)
        dest.writeString(prev)
        dest.writeString(self)
        dest.writeString(related)
        dest.writeString(about)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Links> {
        override fun createFromParcel(parcel: Parcel): Links {
            return Links(parcel)
        }

        override fun newArray(size: Int): Array<Links?> {
            return arrayOfNulls(size)
        }
    }


}
