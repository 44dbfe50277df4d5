/*
 * Extends Meta with two optional URLs and five optional Boolean flags about a reservation, which
 * Gson maps from snake_case JSON keys and which are carried through an Android Parcel.
 * writeToParcel writes the parent's fields, then the URLs, then the flags in a fixed order, and
 * the Parcel constructor reads them back in exactly that order after super(source). Any field that
 * is added must be written and read at matching positions.
 */
package com.allatro.api.sdk.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class ReservationMeta : Meta, Parcelable {
    @SerializedName("folio_details_url")
    var folioDetailsUrl: String? = null

    @SerializedName("reservation_details_url")
    var reservationDetailsUrl: String? = null

    @SerializedName("can_check_in")
    var canCheckIn: Boolean? = null

    @SerializedName("can_check_out")
    var canCheckOut: Boolean? = null

    @SerializedName("is_due_in")
    var isDueIn: Boolean? = null

    @SerializedName("is_due_out")
    var isDueOut: Boolean? = null

    @SerializedName("is_assigned")
    var isAssigned: Boolean? = null

    constructor() : super()

    constructor(source: Parcel) : super(source) {
        this.folioDetailsUrl = source.readString()
        this.reservationDetailsUrl = source.readString()
        // readValue is used for the flags because writeValue stores a type tag, so a null flag
        // comes back as null rather than false. For example, a null canCheckIn is written as the
        // null tag and read back as null.
        this.canCheckIn = source.readValue(javaClass.classLoader) as Boolean?
        this.canCheckOut = source.readValue(javaClass.classLoader) as Boolean?
        this.isDueIn = source.readValue(javaClass.classLoader) as Boolean?
        this.isDueOut = source.readValue(javaClass.classLoader) as Boolean?
        this.isAssigned = source.readValue(javaClass.classLoader) as Boolean?
    }

    override fun toString(): String {
        return "ReservationMeta: {\n" +
                "  folioDetailsUrl=\"" + this.folioDetailsUrl + "\",\n" +
                "  reservationDetailsUrl=\"" + this.reservationDetailsUrl + "\",\n" +
                "  canCheckIn=\"" + this.canCheckIn + "\",\n" +
                "  canCheckOut=\"" + this.canCheckOut + "\",\n" +
                "  isDueIn=\"" + this.isDueIn + "\",\n" +
                "  isDueOut=\"" + this.isDueOut + "\",\n" +
                "  isAssigned=\"" + this.isAssigned + "\",\n" +
                "  @parent = " + super.toString() + "\n" +
                "}"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Parent fields go first so that the reading constructor, which calls super(source) before
        // anything else, finds them at the start.
        super.writeToParcel(dest, flags)
        dest.writeString(this.folioDetailsUrl)
        dest.writeString(this.reservationDetailsUrl)
        dest.writeValue(this.canCheckIn)
        dest.writeValue(this.canCheckOut)
        dest.writeValue(this.isDueIn)
        dest.writeValue(this.isDueOut)
        dest.writeValue(this.isAssigned)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ReservationMeta> {
        override fun createFromParcel(parcel: Parcel): ReservationMeta {
            return ReservationMeta(parcel)
        }

        override fun newArray(size: Int): Array<ReservationMeta?> {
            return arrayOfNulls(size)
        }
    }
}
