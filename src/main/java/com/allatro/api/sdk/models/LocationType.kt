/*
 * Describes a location type (kind, code, description and owning entity) as read by Gson. It
 * flattens these into an Android Parcel in a fixed field order that the Parcel constructor reads
 * back.
 */
package com.allatro.api.sdk.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class LocationType() : Parcelable {
    /**
     * Location kind tag
     */
    @SerializedName("kind")
    var kind: LocationKind? = null
    /**
     * Code to identify the location type
     */
    @SerializedName("code")
    var code: String? = null
    /**
     * Description of the location type
     */
    @SerializedName("description")
    var description: String? = null
    /**
     * Entity that the location type belongs to
     */
    @SerializedName("affiliate")
    var affiliate: Entity? = null

    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("LocationType: {\n")
        sb.append("  kind=\"").append(kind) .append("\",\n")
        sb.append("  code=\"").append(code) .append("\",\n")
        sb.append("  description=\"").append(description) .append("\",\n")
        sb.append("  affiliate=\"").append(affiliate?: "null").append("\"\n")
        sb.append("}")
        return sb.toString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // kind is stored as its enum ordinal, with -1 standing for null; for example, the second
        // LocationKind constant is written as 1.
        dest.writeInt(kind?.ordinal?:-1);
        dest.writeString(code)
        dest.writeString(description)
        dest.writeParcelable(affiliate, flags)
    }

    override fun describeContents() = 0

    /**
     * Reads in the same order writeToParcel wrote: kind, code, description, affiliate.
     */
    constructor(source: Parcel) : this() {
        val i = source.readInt()
        // Reverses the ordinal encoding, so writer and reader need the same LocationKind constant
        // order; a stored 1 maps back to values()[1].
        kind = if(i==-1) null else LocationKind.values()[i]
        code = source.readString()
        description = source.readString()
        affiliate = source.readParcelable(javaClass.classLoader)
    }

    companion object CREATOR : Parcelable.Creator<LocationType> {
        override fun createFromParcel(parcel: Parcel): LocationType = LocationType(parcel)
        override fun newArray(size: Int): Array<LocationType?> = arrayOfNulls(size)
    }
}
