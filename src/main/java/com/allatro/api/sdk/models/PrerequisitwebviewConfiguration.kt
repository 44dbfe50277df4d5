/*
 * Gson model of a webview configuration with a main URL, success and failure URLs and an enabled
 * flag, which can also be passed between Android components as a Parcelable. writeToParcel writes
 * successUrl, enabled, failUrl and url in that order, and the Parcel constructor reads them back
 * in the same order. Any null URL survives the round trip as null.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

class PrerequisitwebviewConfiguration(
        @SerializedName("successUrl")
                var successUrl: String? = null,
        @SerializedName("enabled")
                var enabled: Boolean = false,
        @SerializedName("failUrl")
                var failUrl: String? = null,
        @SerializedName("url")
                var url: String? = null
) : android.os.Parcelable {
    /**
     * The enabled flag travels as an int, so only 1 reads as true and every other value, such as
     * 0, reads as false.
     */
    constructor(source: android.os.Parcel) : this(
            source.readString(),
            source.readInt().let {int -> int == 1},
            source.readString(),
            source.readString()
    )
    override fun toString() : String = "PrerequisitwebviewConfiguration: {\n" +
            "  successUrl=\"$successUrl\",\n" +
            "  enabled=\"$enabled\",\n" +
            "  failUrl=\"$failUrl\",\n" +
            "  url=\"$url\"\n" +
            "}"
    companion object {
        @JvmField
        val CREATOR = object : android.os.Parcelable.Creator<PrerequisitwebviewConfiguration> {
            override fun createFromParcel(parcel: android.os.Parcel): PrerequisitwebviewConfiguration =
                    PrerequisitwebviewConfiguration(parcel)

            override fun newArray(size: Int): Array<PrerequisitwebviewConfiguration?> =
                    arrayOfNulls(size)
        }
    }
    override fun describeContents() = 0
    override fun writeToParcel(dest: android.os.Parcel, flags: Int) = dest.run {
        writeString(successUrl)
        // A Parcel has no plain boolean writer here, so true becomes 1 and false becomes 0.
        writeInt((if (enabled) 1 else 0))
        writeString(failUrl)
        writeString(url)
    }
}
