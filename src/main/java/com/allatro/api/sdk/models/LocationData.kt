/*
 * Wraps a Location resource as an Entity subclass that adds Location attributes, relationships and
 * meta, read from JSON by Gson and passed between Android components as a Parcelable. Parceling
 * writes the superclass part first and then the three nested objects, and the Parcel constructor
 * reads them back in that same order.
 */
package com.allatro.api.sdk.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class LocationData : Entity, Parcelable {

    @SerializedName("attributes")
    var attributes: Location? = null

    @SerializedName("relationships")
    var relationships: LocationRelations? = null

    @SerializedName("meta")
    var meta: Meta? = null

    constructor() : super()

    /**
     * Fields are read after super(source), in exactly the order writeToParcel writes them, so
     * reordering either side misaligns every later read.
     */
    constructor(source: Parcel) : super(source) {
        attributes = source.readParcelable<Location?>(javaClass.classLoader)
        relationships = source.readParcelable<LocationRelations?>(javaClass.classLoader)
        meta = source.readParcelable<Meta?>(javaClass.classLoader)
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, options: Int) {
        super.writeToParcel(dest, options)
        dest.writeParcelable(attributes, options)
        dest.writeParcelable(relationships, options)
        dest.writeParcelable(meta, options)
    }

    override fun toString(): String = "LocationData: {\n" +
            "  attributes=\"${attributes?.toString() ?: "null"}\",\n" +
            "  relationships=\"${relationships?.toString() ?: "null"}\",\n" +
            "  meta=\"${meta?.toString() ?: "null"}\",\n" +
            "  @parent = ${super.toString()}\n" +
            "}"

    companion object CREATOR : Parcelable.Creator<LocationData> {
        override fun createFromParcel(parcel: Parcel): LocationData = LocationData(parcel)

        override fun newArray(size: Int): Array<LocationData?> = arrayOfNulls(size)
    }
}
