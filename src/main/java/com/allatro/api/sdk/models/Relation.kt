/*
 * Gson model of a relationship holding links, meta and a related entity, each of which may be
 * null, and also usable as a Parcelable. writeToParcel writes links, meta and data as nested
 * parcelables in that order. The Parcel constructor reads them back in the same order, so both
 * sides must change together.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

class Relation(
    @SerializedName("links")
    var links: Links? = null,
    @SerializedName("meta")
    var meta: Meta? = null,
    @SerializedName("data")
    var data: Entity? = null
) : android.os.Parcelable {
    /**
     * Each nested read uses Relation's class loader to find the concrete class, and a null written
     * for any field reads back as null.
     */
    constructor(source: android.os.Parcel) : this(
        source.readParcelable<Links>(Relation::class.java.classLoader),
        source.readParcelable<Meta>(Relation::class.java.classLoader),
        source.readParcelable<Entity>(Relation::class.java.classLoader)
    )

    override fun toString(): String = "Relation: {\n" +
            "  links=\"$links\",\n" +
            "  meta=\"$meta\",\n" +
            "  data=\"$data\"\n" +
            "}"

    companion object {
        @JvmField
        val CREATOR = object : android.os.Parcelable.Creator<Relation> {
            override fun createFromParcel(parcel: android.os.Parcel): Relation =
                Relation(parcel)

            override fun newArray(size: Int): Array<Relation?> =
                arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0

    /**
     * The flags are passed on unchanged, so nested objects see the same write context.
     */
    override fun writeToParcel(dest: android.os.Parcel, flags: Int) = dest.run { 
        writeParcelable(links, flags)
        writeParcelable(meta, flags)
        writeParcelable(data, flags)
    }
}
