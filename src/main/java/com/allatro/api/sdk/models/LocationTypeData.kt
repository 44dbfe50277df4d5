/*
 * Extends Entity with a LocationType attributes object. When parcelling, Entity writes or reads
 * its own fields first, then the attributes follow.
 */
package com.allatro.api.sdk.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class LocationTypeData : Entity, Parcelable {
        @SerializedName("attributes")
    var attributes: LocationType? = null

    constructor() : super()

    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("LocationTypeData: {\n")
        sb.append("  attributes=\"").append(attributes ?: "null").append("\",\n")
        // Appends the parent's own text after the attributes so that both levels appear.
        sb.append("  @parent = ").append(super.toString()).append("\n}")
        return sb.toString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The parent goes first because the Parcel constructor calls super(source) before it reads
        // the attributes; reversing either side misaligns the stream.
        super.writeToParcel(dest, flags)
        dest.writeParcelable(attributes, flags)
    }

    override fun describeContents() = 0

    constructor(source: Parcel) : super(source) {
        attributes = source.readParcelable(javaClass.classLoader)
    }

    companion object CREATOR : Parcelable.Creator<LocationTypeData> {
        override fun createFromParcel(parcel: Parcel): LocationTypeData = LocationTypeData(parcel)
        override fun newArray(size: Int): Array<LocationTypeData?> = arrayOfNulls(size)
    }
}
