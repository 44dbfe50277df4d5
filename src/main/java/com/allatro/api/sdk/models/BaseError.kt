/*
 * Error response body filled by Gson from message and code, which Android can also pass in a
 * Parcel through CREATOR and the Parcel constructor.
 */
package com.allatro.api.sdk.models

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * A model representing base error response.
 */
@Keep
class BaseError() : Parcelable {

    @Keep
    @SerializedName("message")
    var message: String? = null

    @Keep
    @SerializedName("code")
    var code: Int = 0

    override fun toString(): String =
        "Error: {\n" + "  message=\"$message\",\n" + "  code=\"$code\"\n" + "}"

    @Keep
    constructor(source: Parcel) : this() {
        // Reads in the same order writeToParcel writes, string then int; changing only one of the
        // two orders misreads the data.
        message = source.readString()
        code = source.readInt()
    }

    override fun writeToParcel(dest: Parcel, options: Int) {
        dest.writeString(message)
        dest.writeInt(code)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR as Android requires in order to rebuild parcelled instances.
     */
    companion object CREATOR : Parcelable.Creator<BaseError> {
        override fun createFromParcel(parcel: Parcel): BaseError {
            return BaseError(parcel)
        }

        override fun newArray(size: Int): Array<BaseError?> {
            return arrayOfNulls(size)
        }
    }
}
