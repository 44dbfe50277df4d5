/*
 * Carries a type name and an id that Gson maps from JSON and that Android passes between
 * components as a Parcelable. Both fields are lateinit, so Gson or the Parcel constructor must set
 * them before toString or writeToParcel reads them, or access throws. The Parcel constructor reads
 * the two strings in the order writeToParcel writes them, and CREATOR builds instances through
 * that constructor.
 */
package com.allatro.api.sdk.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

open class Entity() : Parcelable {
    /**
     * Type name. Must be registered.
     */
    @SerializedName("type")
    lateinit var type: String
    /**
     * Server generated unique identifier. Must be valid UUID.
     */
    @SerializedName("id")
    lateinit var id: String

    constructor(source: Parcel) : this() {
        // The !! throws if the parcel holds a null string at this position.
        type = source.readString()!!
        id = source.readString()!!
    }

    override fun toString(): String {
        val builder = StringBuilder("Entity: {\n")
        builder.append("  type=\"").append(type).append("\",\n")
        builder.append("  id=\"").append(id).append("\"\n")
        builder.append("}")
        return builder.toString()
    }

    // Used to Parcel.
    override fun writeToParcel(dest: Parcel, options: Int) {
        dest.writeString(type)
        dest.writeString(id)
    }

    override fun describeContents() : Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Entity> {
        override fun createFromParcel(parcel: Parcel) : Entity {
            return Entity(parcel)
        }

        override fun newArray(size: Int) : Array<Entity?> {
            return arrayOfNulls(size)
        }
    }
}
