/*
 * Ticket fields that Gson fills from snake_case JSON keys and Android can pass between components
 * as a Parcelable. writeToParcel writes nine strings and then notify as an int. The Parcel
 * constructor reads them back in that same order, and CREATOR routes unparcelling through that
 * constructor. Any field added or reordered must change both methods together, or later fields
 * will be read from the wrong slots.
 */
package com.allatro.api.sdk.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

open class TicketDetails() : Parcelable {
    @SerializedName("type")
    var type: kotlin.String? = null
    @SerializedName("source")
    var source: kotlin.String? = null
    @SerializedName("affiliate_id")
    var affiliateId: kotlin.String? = null
    @SerializedName("reservation_id")
    var reservationId: kotlin.String? = null
    @SerializedName("confirmation_num")
    var confirmationNum: kotlin.String? = null
    @SerializedName("reservation_state")
    var reservationState: kotlin.String? = null
    @SerializedName("room")
    var room: kotlin.String? = null
    @SerializedName("floor")
    var floor: kotlin.String? = null
    @SerializedName("guest_name")
    var guestName: kotlin.String? = null
    @SerializedName("notify")
    var notify: kotlin.Boolean = false

    
    /**
     * Each read must match the write order in writeToParcel; readString returns null for a null
     * that was written, so nullable fields survive the round trip.
     */
    constructor(source: Parcel) : this() {
        type = source.readString()
        // The parameter named source shadows the property, so the assignment needs the
        // this@TicketDetails qualifier; a null read skips it and leaves the property null.
        source.readString()?.let {
            this@TicketDetails.source = it
        }
        affiliateId = source.readString()
        reservationId = source.readString()
        confirmationNum = source.readString()
        reservationState = source.readString()
        room = source.readString()
        floor = source.readString()
        guestName = source.readString()
        // notify travels as an int: 1 becomes true and any other value becomes false.
        notify = source.readInt() == 1
    }
    
    /**
     * Every value is wrapped in quotes, so a null field prints as "null" inside quotes.
     */
    override fun toString(): String {
        return "TicketDetails: {\n" +
                        "  type=\""+ type +"\",\n" +
                                          "  source=\""+ source +"\",\n" +
                                          "  affiliateId=\""+ affiliateId +"\",\n" +
                                          "  reservationId=\""+ reservationId +"\",\n" +
                                          "  confirmationNum=\""+ confirmationNum +"\",\n" +
                                          "  reservationState=\""+ reservationState +"\",\n" +
                                          "  room=\""+ room +"\",\n" +
                                          "  floor=\""+ floor +"\",\n" +
                                          "  guestName=\""+ guestName +"\",\n" +
                                          "  notify=\""+ notify +"\"\n" +
                                          "}"
    }
    
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type)
        dest.writeString(source)
        dest.writeString(affiliateId)
        dest.writeString(reservationId)
        dest.writeString(confirmationNum)
        dest.writeString(reservationState)
        dest.writeString(room)
        dest.writeString(floor)
        dest.writeString(guestName)
        // Writes 1 for true and 0 for false, matching the check in the Parcel constructor.
        dest.writeInt(if (notify) 1 else 0)
    }
    
    override fun describeContents(): Int {
        return 0
    }
    
    /**
     * Naming the companion CREATOR yields the static CREATOR field that Android looks up to
     * rebuild the object from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<TicketDetails> {
        override fun createFromParcel(parcel: Parcel): TicketDetails {
            return TicketDetails(parcel)
        }
    
        override fun newArray(size: Int): Array<TicketDetails?> {
            return arrayOfNulls(size)
        }
    }

}
