/*
 * Holds the related resources of a location, each read by Gson from its JSON key, and carries them
 * through an Android Parcel. writeToParcel and the Parcel constructor handle the five fields in
 * one fixed order, and reading only lines up with writing because that order matches.
 */
package com.allatro.api.sdk.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class LocationRelations() : Parcelable {
//    affiliate - the entity that owns the location
    @SerializedName("affiliate")
    var affiliate: Relation? = null
//    locationType - the type of the location
        @SerializedName("location_type")
    var locationType: Relation? = null
//    keys - keys that can be used to open this location
        @SerializedName("keys")
    var keys: RelationList? = null
//    devices - devices used to unlock or keep track of this location
        @SerializedName("devices")
    var devices: RelationList? = null
//    activeReservations - active reservations for this location
        @SerializedName("active_reservations")
    var activeReservations: RelationList? = null

    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("LocationRelations: {\n")
        sb.append("  affiliate=\"").append(affiliate?: "null").append("\",\n")
        sb.append("  locationType=\"").append(locationType?: "null").append("\",\n")
        sb.append("  keys=\"").append(keys?: "null").append("\",\n")
        sb.append("  devices=\"").append(devices?: "null").append("\",\n")
        sb.append("  activeReservations=\"").append(activeReservations?: "null").append("\"\n")
        sb.append("}")
        return sb.toString()
    }

    /**
     * writeParcelable also records a null, so an unset relation comes back as null. This order
     * must match the Parcel constructor: swapping keys and devices here would put keys into
     * devices on read.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(affiliate, flags)
        dest.writeParcelable(locationType, flags)
        dest.writeParcelable(keys, flags)
        dest.writeParcelable(devices, flags)
        dest.writeParcelable(activeReservations, flags)
    }

    override fun describeContents() = 0

    /**
     * Reads the fields in the order writeToParcel wrote them, using this class's loader to resolve
     * the relation types.
     */
    constructor(source: Parcel) : this() {
        affiliate = source.readParcelable(javaClass.classLoader)
        locationType = source.readParcelable(javaClass.classLoader)
        keys = source.readParcelable(javaClass.classLoader)
        devices = source.readParcelable(javaClass.classLoader)
        activeReservations = source.readParcelable(javaClass.classLoader)
    }

    /**
     * Android looks up the field named CREATOR to rebuild instances; newArray only allocates,
     * leaving every slot null.
     */
    companion object CREATOR : Parcelable.Creator<LocationRelations> {
        override fun createFromParcel(parcel: Parcel): LocationRelations = LocationRelations(parcel)
        override fun newArray(size: Int): Array<LocationRelations?> = arrayOfNulls(size)
    }
}
