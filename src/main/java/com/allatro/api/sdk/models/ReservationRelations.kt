/*
 * Holds a reservation's links to related resources: one affiliate and one owner relation, and
 * lists of users, locations, invitations and keys. Gson fills each field from the JSON key named
 * in its annotation. Android can also pass instances between components as a Parcel: writeToParcel
 * writes the six fields, and CREATOR rebuilds them through the Parcel constructor.
 */
package com.allatro.api.sdk.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class ReservationRelations() : Parcelable {
    @SerializedName("affiliate")
    var affiliate: Relation? = null
    @SerializedName("owner")
    var owner: Relation? = null
    @SerializedName("users")
    var users: RelationList? = null
    @SerializedName("locations")
    var locations: RelationList? = null
    @SerializedName("invitations")
    var invitations: RelationList? = null
    @SerializedName("keys")
    var keys: RelationList? = null

    /**
     * Reads the six fields in exactly the order writeToParcel writes them; reordering either side
     * without the other would put parcel data into the wrong fields.
     */
    constructor(source: Parcel) : this() {
        affiliate = source.readParcelable<Relation>(javaClass.classLoader)
        owner = source.readParcelable<Relation>(javaClass.classLoader)
        users = source.readParcelable<RelationList>(javaClass.classLoader)
        locations = source.readParcelable<RelationList>(javaClass.classLoader)
        invitations = source.readParcelable<RelationList>(javaClass.classLoader)
        keys = source.readParcelable<RelationList>(javaClass.classLoader)
    }

    /**
     * An absent relation shows as "null" inside the quotes, because the safe call yields null and
     * string concatenation turns it into that text.
     */
    override fun toString(): String = "ReservationRelations: {\n" +
            "  affiliate=\"" + affiliate?.toString() + "\",\n" +
            "  owner=\"" + owner?.toString() + "\",\n" +
            "  users=\"" + users?.toString() + "\",\n" +
            "  locations=\"" + locations?.toString() + "\",\n" +
            "  invitations=\"" + invitations?.toString() + "\",\n" +
            "  keys=\"" + keys?.toString() + "\"\n" +
            "}"

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeParcelable(affiliate, flags)
        writeParcelable(owner, flags)
        writeParcelable(users, flags)
        writeParcelable(locations, flags)
        writeParcelable(invitations, flags)
        writeParcelable(keys, flags)
    }

    override fun describeContents() = 0

    /**
     * Android looks this object up by the name CREATOR to rebuild instances; newArray returns an
     * all-null array of the requested size.
     */
    companion object CREATOR : Parcelable.Creator<ReservationRelations> {
        override fun createFromParcel(parcel: Parcel): ReservationRelations =
            ReservationRelations(parcel)

        override fun newArray(size: Int): Array<ReservationRelations?> =
            arrayOfNulls(size)
    }
}
