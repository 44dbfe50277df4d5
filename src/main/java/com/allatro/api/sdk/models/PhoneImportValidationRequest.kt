/*
 * Gson request model naming a phone number, a verification channel and a locale, which can also be
 * passed between Android components as a Parcelable. writeToParcel writes the phone string, then
 * each enum's ordinal, with -1 standing for null. The Parcel constructor reads them back in that
 * same order and turns -1 back into null.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

class PhoneImportValidationRequest(
        @SerializedName("phone")
                var phone: String? = null,
        @SerializedName("channel")
                var channel: TwilioVerificationChannel? = null,
        @SerializedName("locale")
                var locale: TwilioVerificationLocale? = null
) : android.os.Parcelable {
    /**
     * Reads must follow writeToParcel's order exactly; an ordinal indexes values(), so 0 yields
     * the first constant, and reordering either enum changes what a stored ordinal decodes to.
     */
    constructor(source: android.os.Parcel) : this(
            source.readString(),
            source.readInt().let {ord -> if(ord != -1) TwilioVerificationChannel.values()[ord] else null},
            source.readInt().let {ord -> if(ord != -1) TwilioVerificationLocale.values()[ord] else null}
    )
    override fun toString() : String = "PhoneImportValidationRequest: {\n" +
            "  phone=\"$phone\",\n" +
            "  channel=\"$channel\",\n" +
            "  locale=\"$locale\"\n" +
            "}"
    companion object {
        @JvmField
        val CREATOR = object : android.os.Parcelable.Creator<PhoneImportValidationRequest> {
            override fun createFromParcel(parcel: android.os.Parcel): PhoneImportValidationRequest =
                    PhoneImportValidationRequest(parcel)

            override fun newArray(size: Int): Array<PhoneImportValidationRequest?> =
                    arrayOfNulls(size)
        }
    }
    override fun describeContents() = 0
    override fun writeToParcel(dest: android.os.Parcel, flags: Int) = dest.run {
        writeString(phone)
        // -1 can never be a real ordinal, so it safely marks a null channel.
        writeInt(channel?.ordinal ?: -1)
        writeInt(locale?.ordinal ?: -1)
    }
}
