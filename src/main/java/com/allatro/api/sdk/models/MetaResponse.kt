package com.allatro.api.sdk.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Response of an API Request
 */
open class MetaResponse : ErrorableMetaResponse, Parcelable {
    /**
     * Links to access additional functionality related to the response, or for pagination
     */
    @SerializedName("links")
    var links: Links? = null

    /**
     * This meta object is included only if the response returns a collection of objects   It provides the count, pagination, ETC  info for the response returned
     */
    @SerializedName("meta")
    var meta: Meta? = null

    constructor() : super()

    /**
     * The parent's fields are read first, then links and meta, so the order in writeToParcel must
     * match.
     */
    constructor(parcel: Parcel) : super(parcel) {
        links = parcel.readParcelable(javaClass.classLoader)
        meta = parcel.readParcelable(javaClass.classLoader)
    }

    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("MetaResponse: {")
        sb.append("\n  links=").append("\"").append(links?.toString() ?: "null").append("\",")
        sb.append("\n  meta=").append("\"").append(meta?.toString() ?: "null").append("\",")
        // Appends the parent's own toString output after this class's fields.
        sb.append("\n  @parent = ").append(super.toString())
        sb.append("\n}")
        return sb.toString()
    }


    /**
     * The parent's fields go first, as the Parcel constructor reads them through super(parcel);
     * the two sides must write and read the same sequence of values.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeParcelable(links, flags)
        parcel.writeParcelable(meta, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MetaResponse> {
        override fun createFromParcel(parcel: Parcel): MetaResponse {
            return MetaResponse(parcel)
        }

        override fun newArray(size: Int): Array<MetaResponse?> {
            return arrayOfNulls(size)
        }
    }
}
