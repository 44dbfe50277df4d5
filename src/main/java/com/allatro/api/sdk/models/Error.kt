package com.allatro.api.sdk.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class Error() : Parcelable {
    /**
     * The id for this particular error instance, if available. Valid UUID.
     */
    @SerializedName("id")
    var id: String? = null
    /**
     * Links associated with this error, if any.
     */
    @SerializedName("links")
    var links: Links? = null
    /**
     * The HTTP status code of the error instance.
     */
    @SerializedName("status")
    var status: String? = null
    /**
     * The application-specific error code.
     */
    @SerializedName("code")
    var code: String? = null
    /**
     * A short bit of human-readable text.
     */
    @SerializedName("title")
    var title: String? = null
    /**
     * A detailed description of the error instance.
     */
    @SerializedName("detail")
    var detail: String? = null
    /**
     * A particular parameter related to this error.
     */
    @SerializedName("parameter")
    var parameter: String? = null
    /**
     * An entity related to this error.
     */
    @SerializedName("source")
    var source: ErrorSource? = null

    /**
     * Fields are read in exactly the order writeToParcel writes them; changing one order without
     * the other shifts every later field.
     */
    constructor(source: Parcel) : this() {
        id = source.readString()
        // The class loader of Error is passed so the nested Parcelable class can be resolved when
        // unparcelling.
        links = source.readParcelable<Links>(javaClass.classLoader)
        status = source.readString()
        code = source.readString()
        title = source.readString()
        detail = source.readString()
        parameter = source.readString()
        // this.source is needed because the constructor parameter shadows the property.
        this.source = source.readParcelable<ErrorSource>(javaClass.classLoader)
    }

    override fun toString(): String {
        val builder = StringBuilder("Error: {\n")
        builder.append("  id=\"").append(id).append("\",\n")
        builder.append("  links=\"").append((if (links == null) "null" else links.toString())).append("\",\n")
        builder.append("  status=\"").append(status).append("\",\n")
        builder.append("  code=\"").append(code).append("\",\n")
        builder.append("  title=\"").append(title).append("\",\n")
        builder.append("  detail=\"").append(detail).append("\",\n")
        builder.append("  parameter=\"").append(parameter).append("\",\n")
        // this.source refers to the property; inside toString there is no shadowing, but the
        // explicit form matches the constructor.
        builder.append("  source=\"").append((if (this.source == null) "null" else this.source.toString())).append("\"\n")
        builder.append("}")
        return builder.toString()
    }

    // Used to Parcel.
    override fun writeToParcel(dest: Parcel, options: Int) {
        dest.writeString(id)
        // writeParcelable accepts null and records it, so a missing links or source round-trips as
        // null.
        dest.writeParcelable(links, options)
        dest.writeString(status)
        dest.writeString(code)
        dest.writeString(title)
        dest.writeString(detail)
        dest.writeString(parameter)
        dest.writeParcelable(source, options)
    }

    override fun describeContents() : Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Error> {
        override fun createFromParcel(parcel: Parcel) : Error {
            return Error(parcel)
        }

        override fun newArray(size: Int) : Array<Error?> {
            return arrayOfNulls(size)
        }
    }
}
