/*
 * Holds a ticket as the API returns it, with Gson filling fields by their serialized names, and
 * lets it cross Android component boundaries as a Parcelable. The parent TicketDetails writes and
 * reads its own part first through the super calls, then this class handles its fields in a fixed
 * order. writeToParcel and the Parcel constructor must list the same fields in the same order with
 * matching types, and CREATOR rebuilds instances through that constructor. The body travels as
 * JSON text, and the status travels as an enum ordinal.
 */
package com.allatro.api.sdk.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

import org.threeten.bp.Instant

// Ticket details as returned by the API.
class TicketDetailsResponse : TicketDetails, Parcelable {
    /** Body. */
    @SerializedName("body")
    var body: JsonElement? = null

    /** Status. */
    @SerializedName("status")
    var status: TicketStatus? = null

    /** Id. */
    @SerializedName("_id", alternate = ["id"])
    var id: String? = null

    /** Severity. */
    @SerializedName("severity")
    var severity: String? = null

    /** Label. */
    @SerializedName("label")
    var label: String? = null

    /** delivery. */
    @SerializedName("delivery")
    var delivery: Instant? = null

    /** is_immediate. */
    @SerializedName("is_immediate")
    var isImmediate: Boolean = false

    /** links. */
    @SerializedName("_links")
    var links: LinkData? = null

    /** Assigned. */
    @SerializedName("assigned")
    var assigned: String? = null

    /** Channel. */
    @SerializedName("channel")
    var channel: String? = null

    /** rating. */
    @SerializedName("rating")
    var rating: Int = 0

    /** timestamp. */
    @SerializedName("timestamp")
    var timestamp: Long = 0

    /** pos_order_id. */
    @SerializedName("pos_order_id")
    var posOrderId: String? = null

    /** External_id. */
    @SerializedName("external_id")
    var externalId: String? = null

    /** Provider Type. */
    @SerializedName("provider_type")
    var providerType: String? = null

    /** Error. */
    @SerializedName("_error")
    var error: BaseError? = null

    /**
     * Leaves every field at its declared default, such as false for isImmediate and 0 for rating
     * and timestamp.
     */
    constructor() : super()

    /**
     * super(source) consumes the parent's portion first, and each read below must match the
     * matching write in writeToParcel, or every later field is read from the wrong position.
     */
    constructor(source: Parcel) : super(source) {
        val str: String? = source.readString()
        // Rebuilds body from the JSON text that writeToParcel produced with Gson.
        this.body = Gson().fromJson(str, JsonElement::class.java)
        val readInt = source.readInt()
        // -1 stands for a null status; any other value indexes values(), so 2 becomes values()[2],
        // and changing the order of the TicketStatus constants changes which status is restored.
        this.status = if (readInt == -1) null else TicketStatus.values()[readInt]
        this.id = source.readString()
        this.severity = source.readString()
        this.label = source.readString()
        // Pairs with writeValue and is cast back to Instant?, so a null delivery survives the
        // round trip.
        this.delivery = source.readValue(javaClass.classLoader) as Instant?
        this.isImmediate = source.readInt() == 1
        // Reads the nested Parcelable with this class's loader, matching writeParcelable for
        // links.
        this.links = source.readParcelable(javaClass.classLoader)
        this.assigned = source.readString()
        this.channel = source.readString()
        this.rating = source.readInt()
        // Read as a Long to match writeLong; an Int read here would misalign the following fields.
        this.timestamp = source.readLong()
        this.posOrderId = source.readString()
        this.externalId = source.readString()
        this.providerType = source.readString()
        this.error = source.readParcelable(javaClass.classLoader)
    }

    override fun toString(): String {
        // Nested objects use their own toString, and the parent's toString is appended as @parent.
        return "TicketDetailsResponse: {\n" +
                "  body=\"${ if (body != null) body.toString() else "null" }\",\n" +
                "  status=\"${status}\",\n" +
                "  id=\"${id}\",\n" +
                "  severity=\"${severity}\",\n" +
                "  label=\"${label}\",\n" +
                "  delivery=\"${delivery}\",\n" +
                "  isImmediate=\"${isImmediate}\",\n" +
                "  links=\"${ if (links != null) links.toString() else "null" }\",\n" +
                "  assigned=\"${assigned}\",\n" +
                "  channel=\"${channel}\",\n" +
                "  rating=\"${rating}\",\n" +
                "  timestamp=\"${timestamp}\",\n" +
                "  posOrderId=\"${posOrderId}\",\n" +
                "  externalId=\"${externalId}\",\n" +
                "  providerType=\"${providerType}\",\n" +
                "  error=\"${ if (error != null) error.toString() else "null" }\",\n" +
                "  @parent = ${super.toString()}\n" +
                "}"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(Gson().toJson(this.body))
        // Writes the ordinal, or -1 when status is null, which the constructor reverses.
        dest.writeInt(this.status?.ordinal ?: -1)
        dest.writeString(this.id)
        dest.writeString(this.severity)
        dest.writeString(this.label)
        dest.writeValue(this.delivery)
        // The Boolean is stored as 1 or 0, and the reader treats only 1 as true.
        dest.writeInt(if (isImmediate) 1 else 0)
        dest.writeParcelable(this.links, flags)
        dest.writeString(this.assigned)
        dest.writeString(this.channel)
        dest.writeInt(this.rating)
        dest.writeLong(this.timestamp)
        dest.writeString(this.posOrderId)
        dest.writeString(this.externalId)
        dest.writeString(this.providerType)
        dest.writeParcelable(this.error, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so that the Android Parcelable machinery can find the creator and rebuild this
     * type.
     */
    companion object CREATOR : Parcelable.Creator<TicketDetailsResponse> {
        override fun createFromParcel(parcel: Parcel): TicketDetailsResponse {
            return TicketDetailsResponse(parcel)
        }

        /**
         * Returns an array of the requested size with every slot null.
         */
        override fun newArray(size: Int): Array<TicketDetailsResponse?> {
            return arrayOfNulls(size)
        }
    }
}
