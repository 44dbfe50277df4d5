/*
 * Holds an Affiliate attributes object on top of the Entity base, filled by Gson from the
 * "attributes" key, and lets the whole record travel through Android Parcels. Writing and reading
 * share one field order, Entity's fields first and then attributes, so the Parcel constructor and
 * writeToParcel must change together.
 */
package com.allatro.api.sdk.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class AffiliateData : com.allatro.api.sdk.models.Entity, Parcelable {
    
    @SerializedName("attributes")
    var attributes: Affiliate? = null
    
    constructor() : super()
    
    constructor(parcel: Parcel) : super(parcel) {
        // Resolves the Affiliate creator through this class's loader, and a null attributes
        // written by writeParcelable reads back as null.
        attributes = parcel.readParcelable(javaClass.classLoader)
    }
    
    override fun toString() : String {
        return "AffiliateData: {\n  attributes=\"${attributes?.toString() ?: "null"}\",\n  @parent = ${super.toString()}\n}"
    }
    
    // The parent part first, as the Parcel constructor reads it.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeParcelable(attributes, flags)
    }
    
    override fun describeContents(): Int {
        return 0
    }
    
    companion object CREATOR : Parcelable.Creator<AffiliateData> {
        override fun createFromParcel(parcel: Parcel): AffiliateData {
            return AffiliateData(parcel)
        }
        
        override fun newArray(size: Int): Array<AffiliateData?> {
            return arrayOfNulls(size)
        }
    }
}
