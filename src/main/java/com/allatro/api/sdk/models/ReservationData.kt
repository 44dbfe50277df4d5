/*
 * Wraps a Reservation as an Entity with its attributes, relationships and optional meta, and
 * parcels them after the Entity fields. The Parcel constructor first lets Entity read its own
 * fields through super(parcel), then reads attributes, relationships and meta in the order
 * writeToParcel wrote them.
 */
package com.allatro.api.sdk.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Reservation resource
 */

class ReservationData : Entity, Parcelable {

    /**
     * The attributes and relationships properties are lateinit, so toString or writeToParcel on an
     * instance where they were never set throws UninitializedPropertyAccessException.
     */
    @SerializedName("attributes")
    lateinit var attributes: Reservation

    @SerializedName("relationships")
    lateinit var relationships: ReservationRelations

    @SerializedName("meta")
    var meta: ReservationMeta? = null

    constructor() : super()

    constructor(parcel: Parcel) : super(parcel) {
        // The !! turns a null attributes or relationships entry in the parcel into a
        // NullPointerException, while meta may legitimately be null.
        attributes = parcel.readParcelable(Reservation::class.java.classLoader)!!
        relationships = parcel.readParcelable(ReservationRelations::class.java.classLoader)!!
        meta = parcel.readParcelable(ReservationMeta::class.java.classLoader)
    }

    override fun toString(): String {
        return "ReservationData: {\n" +
               "  attributes=\"" + attributes + "\",\n" +
               "  relationships=\"" + relationships + "\",\n" +
               "  meta=\"" + meta + "\",\n" +
               "  @parent = " + super.toString() + "\n" +
               "}"
    }

    /**
     * The Entity fields go first, as super(parcel) reads them.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeParcelable(attributes, flags)
        parcel.writeParcelable(relationships, flags)
        // Meta is written last, matching the constructor's final read.
        parcel.writeParcelable(meta, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ReservationData> {
        override fun createFromParcel(parcel: Parcel): ReservationData {
            return ReservationData(parcel)
        }

        override fun newArray(size: Int): Array<ReservationData?> {
            return arrayOfNulls(size)
        }
    }
}
