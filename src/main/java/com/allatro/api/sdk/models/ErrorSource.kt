/*
 * Holds where an API error points, as a nullable pointer and parameter, mapped from JSON by Gson
 * and passed between Android components as a Parcelable. writeToParcel writes pointer and then
 * parameter, and the Parcel constructor reads them back in that same order. Reversing only one of
 * the two orders would swap the values. CREATOR rebuilds instances through that constructor.
 */
package com.allatro.api.sdk.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class ErrorSource() : Parcelable {
    /**
     * A JSON Pointer value associated with the error.
     */
    @SerializedName("pointer")
    var pointer: String? = null
    /**
     * A parameter that is associated with the error.
     */
    @SerializedName("parameter")
    var parameter: String? = null

    constructor(source: Parcel) : this() {
        pointer = source.readString()
        parameter = source.readString()
    }

    /**
     * A null field prints as the text null inside the quotes.
     */
    override fun toString(): String {
        val builder = StringBuilder("ErrorSource: {\n")
        builder.append("  pointer=\"").append(pointer).append("\",\n")
        builder.append("  parameter=\"").append(parameter).append("\"\n")
        builder.append("}")
        return builder.toString()
    }

    // Used to Parcel.
    override fun writeToParcel(dest: Parcel, options: Int) {
        dest.writeString(pointer)
        dest.writeString(parameter)
    }

    override fun describeContents() : Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ErrorSource> {
        override fun createFromParcel(parcel: Parcel) : ErrorSource {
            return ErrorSource(parcel)
        }

        override fun newArray(size: Int) : Array<ErrorSource?> {
            return arrayOfNulls(size)
        }
    }
}
