/*
 * One labelled key/value entry of ticket details that Gson reads from JSON and Android can send as
 * a Parcelable. key and label travel as strings, and value travels through the Parcel's generic
 * value methods. The Parcel constructor reads fields in the same order writeToParcel writes them.
 */
package com.allatro.api.sdk.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.allatro.api.sdk.infrastructure.DefaultValue

class TicketDetailsPart() : Parcelable {
    @SerializedName("key")
    var key: kotlin.String? = null
    @SerializedName("label")
    var label: kotlin.String? = null
    @SerializedName("value")
    var value: com.allatro.api.sdk.infrastructure.DefaultValue? = null

    
    /**
     * Reads key, label, then value, the exact order writeToParcel uses.
     */
    constructor(source: Parcel) : this() {
        source.readString()?.let {
            this@TicketDetailsPart.key = it
        }
        source.readString()?.let {
            this@TicketDetailsPart.label = it
        }
        // readValue needs a class loader to rebuild a Parcelable or Serializable value; the cast
        // fails if the stored object is not a DefaultValue.
        value = source.readValue(TicketDetailsPart::class.java.classLoader) as DefaultValue?
    }
    
    override fun toString(): String {
        return "TicketDetailsPart: {\n" +
                    "  key=\""+ key +"\",\n" +
                    "  label=\""+ label +"\",\n" +
                    "  value=\""+ value +"\"\n" +
                "}"
    }
    
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(key)
        dest.writeString(label)
        // writeValue accepts only types Parcel supports, such as null, Parcelable or Serializable,
        // and throws at runtime for others.
        dest.writeValue(value)
    }
    
    override fun describeContents(): Int {
        return 0
    }
    
    companion object CREATOR : Parcelable.Creator<TicketDetailsPart> {
        override fun createFromParcel(parcel: Parcel): TicketDetailsPart {
            return TicketDetailsPart(parcel)
        }
    
        override fun newArray(size: Int): Array<TicketDetailsPart?> {
            return arrayOfNulls(size)
        }
    }
}
