/*
 * Carries the links, meta and entity array of a relationship list between Gson JSON and Android
 * Parcels. The Parcel constructor reads the three fields back in the exact order writeToParcel
 * writes them, and CREATOR builds instances through that constructor.
 */
package com.allatro.api.sdk.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * List of relationship objects associated with the entity
 */

class RelationList() : Parcelable {

    @SerializedName("links")
    var links: Links? = null

    @SerializedName("meta")
    var meta: Meta? = null

    @SerializedName("data")
    var `data`: Array<Entity>? = null

    constructor(parcel: Parcel) : this() {
        links = parcel.readParcelable(Links::class.java.classLoader)
        meta = parcel.readParcelable(Meta::class.java.classLoader)
        // The array comes back as generic Parcelables and each element is cast to Entity. When a
        // null array was written, data stays null.
        val tmpData = parcel.readParcelableArray(Entity::class.java.classLoader)
        if (tmpData != null) {
            `data` = Array(tmpData.size) {
                tmpData[it] as Entity
            }
        }
    }

    override fun toString(): String {
        return "RelationList: {\n" +
               "  links=\"" + (links?.toString() ?: "null") + "\",\n" +
               "  meta=\"" + (meta?.toString() ?: "null") + "\",\n" +
               "  data=\"" + (`data`?.contentDeepToString() ?: "null") + "\"\n" +
               "}"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The order links, meta, data must match the Parcel constructor, because reads are
        // positional.
        parcel.writeParcelable(links, flags)
        parcel.writeParcelable(meta, flags)
        parcel.writeParcelableArray(`data`, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RelationList> {
        override fun createFromParcel(parcel: Parcel): RelationList {
            return RelationList(parcel)
        }

        override fun newArray(size: Int): Array<RelationList?> {
            return arrayOfNulls(size)
        }
    }
}
