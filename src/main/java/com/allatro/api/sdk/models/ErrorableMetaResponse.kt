/*
 * Holds an optional array of Error objects from a response, filled by Gson and sent between
 * Android components as a Parcelable. writeToParcel writes the array with writeParcelableArray.
 * The Parcel constructor reads it back as a Parcelable array and casts each element to Error, so
 * every element must have been written as an Error. A null array stays null after the round trip.
 */
package com.allatro.api.sdk.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.util.Arrays

open class ErrorableMetaResponse() : Parcelable {
    /**
     * Errors.
     */
    @SerializedName("errors")
    var errors: Array<Error>? = null

    @Suppress("UNCHECKED_CAST")
    constructor(source: Parcel) : this() {
        // The class loader lets the parcel rebuild each Error element.
        val readErrors = source.readParcelableArray(javaClass.classLoader)
        if (readErrors != null) {
            // The parcel yields a Parcelable[], so copy element by element into an Error[]
            errors = arrayOfNulls<Error>(readErrors.size) as Array<Error>
            val length = readErrors.size
            for (i in 0 until length) {
                errors!![i] = readErrors[i] as Error
            }
        }
    }

    override fun toString(): String {
        val builder = StringBuilder("ErrorableMetaResponse: {\n")
        // deepToString prints each Error through its own toString, so nested links and source
        // values appear as well.
        builder.append("  errors=\"").append((if (errors == null) "null" else Arrays.deepToString(errors))).append("\"\n")
        builder.append("}")
        return builder.toString()
    }

    // Used to Parcel.
    override fun writeToParcel(dest: Parcel, options: Int) {
        dest.writeParcelableArray(errors, options)
    }

    override fun describeContents() : Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ErrorableMetaResponse> {
        override fun createFromParcel(parcel: Parcel) : ErrorableMetaResponse {
            return ErrorableMetaResponse(parcel)
        }

        override fun newArray(size: Int) : Array<ErrorableMetaResponse?> {
            return arrayOfNulls(size)
        }
    }
}
